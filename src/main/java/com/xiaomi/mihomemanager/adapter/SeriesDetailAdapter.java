/*
 * Binds each series detail item into the layout given to the constructor, setting its image from
 * imgUrl and its label from name.
 */
package com.xiaomi.mihomemanager.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.xiaomi.mihomemanager.R;
import com.xiaomi.mihomemanager.model.SeriesDetailModel;

import java.util.List;

public class SeriesDetailAdapter extends BaseQuickAdapter<SeriesDetailModel.DetailInfo, BaseViewHolder> {
    /**
     * The layout passed in must contain series_detail_image and series_detail_tv, since convert
     * looks both up for every row.
     */
    public SeriesDetailAdapter(int layoutResId, List<SeriesDetailModel.DetailInfo> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, SeriesDetailModel.DetailInfo item) {
        SimpleDraweeView seriesDetailImg = helper.getView(R.id.series_detail_image);
        seriesDetailImg.setImageURI(item.imgUrl);
        helper.setText(R.id.series_detail_tv, item.name);
    }
}
