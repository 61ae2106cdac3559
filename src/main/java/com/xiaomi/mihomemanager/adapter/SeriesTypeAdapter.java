/*
 * Binds series type items into a single row layout supplied by the caller, loading imgUrl into the
 * image view and putting name into the text view.
 */
package com.xiaomi.mihomemanager.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.xiaomi.mihomemanager.R;
import com.xiaomi.mihomemanager.model.SeriesTypeModel;

import java.util.List;

public class SeriesTypeAdapter extends BaseQuickAdapter<SeriesTypeModel, BaseViewHolder> {
   /**
    * The given layout must contain series_type2_image and series_type2_tv, which convert fetches
    * for every row.
    */
   public SeriesTypeAdapter(int layoutResId, List<SeriesTypeModel> data) {
       super(layoutResId, data);
   }

    @Override
    protected void convert(BaseViewHolder helper, SeriesTypeModel item) {
        SimpleDraweeView seriesDetailImg = helper.getView(R.id.series_type2_image);
        seriesDetailImg.setImageURI(item.imgUrl);
        helper.setText(R.id.series_type2_tv, item.name);
    }
}
