/*
 * Builds one drawer section: a header row with an icon and a title above a vertical list of text
 * rows, from one DataItem and its child list. The constructors inflate the layout into this view.
 * refreshData fills the header, clears old rows, filters the list, then adds one row per child.
 * Header clicks report the current section item and row clicks report that row's child; nothing
 * happens if no listener is set.
 */
package com.xiaomi.mihomemanager.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.xiaomi.mihomemanager.R;
import com.xiaomi.mihomemanager.model.model3.DataItem;
import com.xiaomi.mihomemanager.utils.Preference;

import java.util.List;

public class DrawerMenuLayout extends RelativeLayout {
    private View rootView = null;
    private Context context;
    private LinearLayout title_container_ll;
    private SimpleDraweeView title_icon_iv;
    private OxygenTextView title_content_tv;
    private LinearLayout container_item_ll;
    private DataItem dataItem;

    public interface OnDrawerItemClickListener {
        void onTitleClick(DataItem dataItem);
        void onDrawerItemClick(DataItem dataItem);
    }

    private OnDrawerItemClickListener drawerItemClickListener;

    public void setOnDrawerItemClickListener(OnDrawerItemClickListener drawerItemClickListener) {
        this.drawerItemClickListener = drawerItemClickListener;
    }

    public DrawerMenuLayout(Context context) {
        this(context, null);
    }

    public DrawerMenuLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DrawerMenuLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as the root attaches the layout's views to this view and returns
        // this view, so rootView is this.
        rootView = inflater.inflate(R.layout.layout_drawer_menu, this);
        title_container_ll = rootView.findViewById(R.id.title_container_ll);
        title_icon_iv = rootView.findViewById(R.id.title_icon_iv);
        title_content_tv = rootView.findViewById(R.id.title_content_tv);
        container_item_ll = rootView.findViewById(R.id.container_item_ll);

        title_container_ll.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != drawerItemClickListener) {
                    // Reads the field at click time, so it reports the item from the latest
                    // refreshData call, which may be null.
                    drawerItemClickListener.onTitleClick(dataItem);
                }
            }
        });
    }


    /**
     * A null argument is stored, but the previous header and rows stay on screen.
     */
    public void refreshData(DataItem dataItem) {
        this.dataItem = dataItem;
        if (null != dataItem) {
            String title_icon_url = dataItem.icon;
            String title_text = dataItem.title;

            title_icon_iv.setImageURI(title_icon_url);
            title_content_tv.setText(title_text);

            if (container_item_ll.getChildCount() > 0) {
                container_item_ll.removeAllViews();
            }

            // Runs before the rows are built so the filtered item gets no row. It removes from the
            // DataItem's own list, so the model is changed in place.
            displayActivity(dataItem.dataItemList);

            List<DataItem> dataItemList = dataItem.dataItemList;
            if (null != dataItemList) {
                int size = dataItemList.size();
                for (int i = 0; i < size; i++) {
                    // Inflated with no parent, so the row's XML layout params are not applied;
                    // addView gives it default LinearLayout params.
                    OxygenTextView child = (OxygenTextView) LayoutInflater.from(context).inflate(R.layout.drawer_list_item, null);
                    String content = dataItemList.get(i).title;
                    child.setText(content);

                    // A final copy per row lets each listener report its own child.
                    final DataItem item = dataItemList.get(i);
                    child.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (null != drawerItemClickListener) {
                                drawerItemClickListener.onDrawerItemClick(item);
                            }
                        }
                    });

                    container_item_ll.addView(child);

                }
            }
        }
    }

    /**
     * Unless the "extra_display_activity" preference is true, removes the first child whose type
     * is "10". Only one such item goes per call, so a second one survives until the next call on
     * the same list.
     */
    private void displayActivity(List<DataItem> dataItems) {
        if (null == dataItems) {
            return;
        }
        boolean extra_displayActivity = Preference.getBooleanPref(context.getApplicationContext(), "extra_display_activity", false);
        if (!extra_displayActivity) {
            DataItem dataItem = null;
            for (DataItem temp : dataItems) {
                // TextUtils.equals handles null, so children with a null type never match.
                if (TextUtils.equals(temp.type, "10")) {
                    dataItem = temp;
                    break;
                }
            }
            if (null != dataItem)
                dataItems.remove(dataItem);
        }
    }
}
