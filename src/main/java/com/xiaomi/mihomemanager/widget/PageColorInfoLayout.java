/*
 * A RelativeLayout that inflates the page-info layout and shows one image, loaded from a
 * DataItem's source URL, with two title views. The titles use bold and light fonts from assets.
 * setData loads the image, and setListener stores an OnVPItemClickListener.
 */
package com.xiaomi.mihomemanager.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.facebook.drawee.view.SimpleDraweeView;
import com.xiaomi.mihomemanager.R;
import com.xiaomi.mihomemanager.model.model3.DataItem;

public class PageColorInfoLayout extends RelativeLayout {

    private View rootView;
    private SimpleDraweeView pageInfoIv;
    private OnVPItemClickListener listener;

    private Context context;

    private OxygenTextView title;
    private OxygenTextView secondTitle;

    public void setListener(OnVPItemClickListener listener) {
        this.listener = listener;
    }

    public PageColorInfoLayout(Context context) {
        this(context, null);
    }

    public PageColorInfoLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageColorInfoLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With this as root, the layout is attached under this view, and rootView is this view
        // itself.
        rootView = inflater.inflate(R.layout.layout_page_info, this);
        pageInfoIv = rootView.findViewById(R.id.page_info_iv);
        title = rootView.findViewById(R.id.colorTitle);
        secondTitle = rootView.findViewById(R.id.colorSecondTitle);
        // The bold font goes to the title and the light font to the second title. Both are read
        // from assets each time an instance is built.
        Typeface tf1 = Typeface.createFromAsset(context.getAssets(), "fonts/CamphorProForXiaoMi-Bold.otf");
        title.setTypeface(tf1);

        tf1 = Typeface.createFromAsset(context.getAssets(), "fonts/CamphorProForXiaoMi-Light.otf");
        secondTitle.setTypeface(tf1);

        pageInfoIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    public void setData(DataItem mData) {
        // Null data leaves whatever image was shown before.
        if (mData == null) return;
        String imgUrl = mData.source;
        // The String is parsed as a Uri and loaded through Fresco.
        pageInfoIv.setImageURI(imgUrl);
    }

    public interface OnVPItemClickListener {
        void onClick();
    }
}
