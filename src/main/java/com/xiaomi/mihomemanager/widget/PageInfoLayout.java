/*
 * A RelativeLayout that inflates the page-info layout, shows the image from a DataItem's source
 * URL, and passes taps on the image to the OnVPItemClickListener set through setListener.
 */
package com.xiaomi.mihomemanager.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.facebook.drawee.view.SimpleDraweeView;
import com.xiaomi.mihomemanager.R;
import com.xiaomi.mihomemanager.model.model3.DataItem;

public class PageInfoLayout extends RelativeLayout {

    private View rootView;
    private SimpleDraweeView pageInfoIv;
    /**
     * Null until setListener runs. It is read at click time, so it can be set or replaced at any
     * point.
     */
    private OnVPItemClickListener listener;

    private Context context;

    public void setListener(OnVPItemClickListener listener) {
        this.listener = listener;
    }

    public PageInfoLayout(Context context) {
        this(context, null);
    }

    public PageInfoLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageInfoLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.layout_page_info, this);
        pageInfoIv = rootView.findViewById(R.id.page_info_iv);
        pageInfoIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps before any listener is set, or after it is set to null, are ignored.
                if (listener != null) {
                    listener.onClick();
                }
            }
        });
    }

    public void setData(DataItem mData) {
        // Null data leaves the current image unchanged.
        if (mData == null) return;
        String imgUrl = mData.source;
        pageInfoIv.setImageURI(imgUrl);
    }

    /**
     * The callback gets no position or data, so the owner must keep track of which page this view
     * shows.
     */
    public interface OnVPItemClickListener {
        void onClick();
    }
}
