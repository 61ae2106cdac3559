/*
 * Shows one product tab's pictures as a list. The comma-separated URL string given to newInstance
 * is kept in the arguments, split in onCreateView and handed to ModelAdapter. A floating button,
 * hidden at first and attached to the list, jumps back to the first row, and tapping any row
 * reveals it.
 */
package com.xiaomi.mihome.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.xiaomi.mihome.adapter.ModelAdapter;
import com.xiaomi.mihome.widget.FloatingActionButton;
import com.xiaomi.mihomemanager.R;

import java.util.ArrayList;
import java.util.List;

public class ModelFragment extends Fragment {

    private ListView mListview;
    private ModelAdapter mAdapter;
    private FloatingActionButton mTotopBtn;

    /**
     * Passing the URLs through the arguments Bundle lets the platform restore them when it
     * recreates the fragment.
     */
    public static ModelFragment newInstance(String picUrls) {
        ModelFragment fragment = new ModelFragment();

        Bundle bundle = new Bundle();
        bundle.putString("picUrls", picUrls);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.model_fragment, container, false);
        mListview = (ListView)view.findViewById(R.id.model_list);
        List<String> mPicList = new ArrayList<String>();

        String str = getArguments().getString("picUrls");
        if (!TextUtils.isEmpty(str)) {
            // Empty pieces are dropped: "a.jpg,,b.jpg" yields two entries, and a null or empty
            // argument gives an empty list.
            String[] imgUrls = str.split(",");
            for (int i=0; i<imgUrls.length; i++) {
                if (!TextUtils.isEmpty(imgUrls[i]))
                    mPicList.add(imgUrls[i]);
            }
        }
        mAdapter = new ModelAdapter(getActivity(), R.layout.model_item, mPicList);
        mListview.setAdapter(mAdapter);
        mTotopBtn = (FloatingActionButton)view.findViewById(R.id.model_to_top_btn);
        mTotopBtn.setShadow(false);
        mTotopBtn.hide();
        mTotopBtn.attachToListView(mListview);
        mTotopBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Jumps straight to the first row without a smooth scroll.
                mListview.setSelection(0);
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mTotopBtn.show();
            }
        });
    }
}
