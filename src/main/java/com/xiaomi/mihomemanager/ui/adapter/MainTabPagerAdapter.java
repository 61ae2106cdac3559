/*
 * Backs a ViewPager whose pages are each built from one DataItem: instantiateItem inflates a page,
 * setupItem fills its subtitle and image and wires taps to Router.startActivity, and destroyItem
 * removes the page again. getTabView builds a matching tab header with the item's title and icon
 * for the same position. The adapter keeps the list reference it is given, so tab positions and
 * page positions index the same list.
 */
package com.xiaomi.mihomemanager.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.facebook.drawee.view.SimpleDraweeView;
import com.xiaomi.mihomemanager.R;
import com.xiaomi.mihomemanager.model.model3.DataItem;
import com.xiaomi.mihomemanager.utils.Router;
import com.xiaomi.mihomemanager.widget.OxygenTextView;

import java.util.List;

public class MainTabPagerAdapter extends PagerAdapter {
    private List<DataItem> mDataItems;
    private Context mContext;
    private LayoutInflater mLayoutInflater;

    public MainTabPagerAdapter(Context context, List<DataItem> dataItems) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        this.mDataItems = dataItems;
    }

    /**
     * Inflated with a null parent, so the root layout params from custom_tab are dropped and the
     * caller attaches the returned view. The position must lie within the list.
     */
    public View getTabView(Context context, int position) {
        View tab = LayoutInflater.from(context).inflate(R.layout.custom_tab, null);
        OxygenTextView tv = (OxygenTextView) tab.findViewById(R.id.title);
        SimpleDraweeView iv = tab.findViewById(R.id.icon);
        tv.setText(mDataItems.get(position).title);
        iv.setImageURI(mDataItems.get(position).icon);
        return tab;
    }

    @Override
    public int getCount() {
        if (mDataItems != null) {
            return mDataItems.size();
        }
        return 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = mLayoutInflater.inflate(R.layout.main_page, container, false);
        setupItem(itemView, mDataItems.get(position));
        container.addView(itemView);
        return itemView;
    }

    public void setupItem(View itemView, final DataItem sellingPoint) {
        TextView mDescView = (TextView) itemView.findViewById(R.id.txt_desc);
        mDescView.setText(sellingPoint.subTitle);
        SimpleDraweeView mIconView = (SimpleDraweeView) itemView.findViewById(R.id.img_item);
        mIconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mIconView.setImageURI(sellingPoint.source);
        // The image and the view_detail control both open the same target for this item.
        mIconView.setOnClickListener((v) -> {
            Router.startActivity(mContext, sellingPoint);
        });
        itemView.findViewById(R.id.view_detail).setOnClickListener((v) -> {
            Router.startActivity(mContext, sellingPoint);
        });
    }

    /**
     * instantiateItem returns the view itself as the page object, so a page matches only its own
     * view.
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * POSITION_NONE makes the pager treat every page as gone after notifyDataSetChanged. All pages
     * are then destroyed and rebuilt from the current list.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
