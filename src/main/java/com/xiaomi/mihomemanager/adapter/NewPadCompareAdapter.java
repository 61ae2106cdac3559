/*
 * Binds the four kinds of row in a two-sided tablet comparison list: pictures with colour pickers,
 * prices, parameters and a statement. The constructor maps view types 0 to 3 to layouts, and
 * convert switches on the holder's view type and casts the item to the matching data class. The
 * colour pickers' adapters, grid managers, decorations and RecyclerViews live in fields, so later
 * binds reuse them while the holder's RecyclerView stays the same. The parameter row flattens the
 * left and right lists into a title, left value, right value sequence for
 * NewPadCompareParmAdapter.
 */
package com.xiaomi.mihomemanager.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.xiaomi.mihomemanager.widget.RecyclerDividerDecoration;
import com.xiaomi.mihomemanager.R;
import com.xiaomi.mihomemanager.model.model3.NewPadCompareData;
import com.xiaomi.mihomemanager.utils.DensityUtil;
import com.xiaomi.mihomemanager.widget.GridRecyclerView;
import com.xiaomi.mihomemanager.widget.GridSpacingItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class NewPadCompareAdapter extends BaseMultiItemQuickAdapter<NewPadCompareData.BaseData, BaseViewHolder> {

    /**
     * Used to build layout managers and child adapters during binds.
     */
    private Context context;
    /**
     * Only one adapter per side exists at a time; the if-tests in convert replace it when the row
     * lands on a different view holder.
     */
    private NewPadCompareColorAdapter leftColorListAdapter;
    private NewPadCompareColorAdapter rightColorListAdapter;

    /**
     * Kept so a later bind to the same holder can change the span count in place.
     */
    private GridLayoutManager leftLayoutM;
    private GridLayoutManager rightLayoutM;

    /**
     * Kept so the exact instance can be removed before a decoration for the new span count is
     * added.
     */
    private GridSpacingItemDecoration leftDecoration;
    private GridSpacingItemDecoration rightDecoration;

    /**
     * Compared with the holder's view on each bind to decide between full setup and an in-place
     * update.
     */
    private GridRecyclerView leftColorRv;
    private GridRecyclerView rightColorRv;

    /**
     * Set when a price list is first set up; convert passes data to the adapter read back from the
     * RecyclerView, not to this field.
     */
    private NewPadComparePriceAdapter priceAdapter;

    /**
     * Each item's type number selects the layout here, and convert casts by that number, so a type
     * and its data class must agree or the cast throws ClassCastException.
     */
    public NewPadCompareAdapter(Context context, List<NewPadCompareData.BaseData> datas) {
        super(datas);
        this.context = context;
        addItemType(0, R.layout.new_pad_compare_img);
        addItemType(1, R.layout.new_pad_compare_price);
        addItemType(2, R.layout.new_pad_compare_parm);
        addItemType(3, R.layout.common_statement);
    }

    @Override
    protected void convert(@NotNull BaseViewHolder holder, NewPadCompareData.BaseData item) {
        switch (holder.getItemViewType()) {
            case 0:
                NewPadCompareData.TitleData dataC = (NewPadCompareData.TitleData) item;
                // The first colour is shown at once, so the list needs at least one entry; an
                // empty list throws IndexOutOfBoundsException at get(0).
                List<NewPadCompareData.PhoneColorData> colorData1 = dataC.leftPhoneData.colorList;
                SimpleDraweeView leftIV = holder.getView(R.id.left_sv);
                leftIV.setImageURI(colorData1.get(0).bodyUri);
                TextView leftColorNameTv = holder.findView(R.id.left_color_name_tv);
                leftColorNameTv.setText(colorData1.get(0).name);

                // Caps columns at four: 6 colours give 4 columns and two rows, 2 colours give 2
                // columns.
                int leftColorRvNum = Math.min(colorData1.size(), 4);

                // The grid, adapter, decoration and RecyclerView are created on the first bind
                // and again whenever the row is bound to a new view holder. The click callback
                // keeps the image and name views from that bind.
                if (leftColorListAdapter == null || leftColorRv != holder.getView(R.id.left_color_rv)) {
                    leftLayoutM = new GridLayoutManager(context, leftColorRvNum);
                    leftColorListAdapter = new NewPadCompareColorAdapter(context);
                    // The callback marks the tapped colour and shows its name and picture in the
                    // views captured from this bind.
                    leftColorListAdapter.setOnItemClickCallback(new NewPadCompareColorAdapter.OnItemClickCallback() {
                        @Override
                        public void onItemClick(int position, String name, String bodyUrl) {
                            leftColorListAdapter.setSelectedIndex(position);
                            leftColorNameTv.setText(name);
                            leftIV.setImageURI(bodyUrl);
                        }
                    });
                    leftDecoration = new GridSpacingItemDecoration(leftColorRvNum, DensityUtil.dip2px(42), false);
                    leftColorRv = holder.getView(R.id.left_color_rv);
                    // A holder bound before may still carry the decoration of that bind.
                    while (leftColorRv.getItemDecorationCount() > 0) {
                        leftColorRv.removeItemDecorationAt(0);
                    }
                    leftColorRv.setLayoutManager(leftLayoutM);
                    leftColorRv.addItemDecoration(leftDecoration);
                    leftColorRv.setAdapter(leftColorListAdapter);
                } else {
                    // Same RecyclerView: RecyclerView adds up the offsets of every decoration, so
                    // the old spacing is removed before the one for the new column count is added.
                    leftColorRv.removeItemDecoration(leftDecoration);
                    leftDecoration = new GridSpacingItemDecoration(leftColorRvNum, DensityUtil.dip2px(42), false);
                    leftColorRv.addItemDecoration(leftDecoration);
                    leftLayoutM.setSpanCount(leftColorRvNum);
                }

                // setDatas keeps references to these colour objects, so setSelectedIndex(0) sets
                // their selected flags and marks the first colour, which matches the picture and
                // name set above.
                leftColorListAdapter.setDatas(colorData1);
                leftColorListAdapter.setSelectedIndex(0);


                // The right side repeats the left-side steps with its own fields.
                List<NewPadCompareData.PhoneColorData> colorData2 = dataC.rightPhoneData.colorList;
                SimpleDraweeView rightIV = holder.getView(R.id.right_sv);
                rightIV.setImageURI(colorData2.get(0).bodyUri);
                TextView rightColorNameTv = holder.findView(R.id.right_color_name_tv);
                rightColorNameTv.setText(colorData2.get(0).name);

                int rightColorRvNum = Math.min(colorData2.size(), 4);

                if (rightColorListAdapter == null || rightColorRv != holder.getView(R.id.right_color_rv)) {
                    rightLayoutM = new GridLayoutManager(context, rightColorRvNum);
                    rightColorListAdapter = new NewPadCompareColorAdapter(context);
                    rightColorListAdapter.setOnItemClickCallback(new NewPadCompareColorAdapter.OnItemClickCallback() {
                        @Override
                        public void onItemClick(int position, String name, String bodyUrl) {
                            rightColorListAdapter.setSelectedIndex(position);
                            rightColorNameTv.setText(name);
                            rightIV.setImageURI(bodyUrl);
                        }
                    });
                    rightDecoration = new GridSpacingItemDecoration(rightColorRvNum, DensityUtil.dip2px(42), false);
                    rightColorRv = holder.getView(R.id.right_color_rv);
                    // A holder bound before may still carry the decoration of that bind.
                    while (rightColorRv.getItemDecorationCount() > 0) {
                        rightColorRv.removeItemDecorationAt(0);
                    }
                    rightColorRv.setLayoutManager(rightLayoutM);
                    rightColorRv.addItemDecoration(rightDecoration);
                    rightColorRv.setAdapter(rightColorListAdapter);
                } else {
                    rightColorRv.removeItemDecoration(rightDecoration);
                    rightDecoration = new GridSpacingItemDecoration(rightColorRvNum, DensityUtil.dip2px(42), false);
                    rightColorRv.addItemDecoration(rightDecoration);
                    rightLayoutM.setSpanCount(rightColorRvNum);
                }

                rightColorListAdapter.setDatas(colorData2);
                rightColorListAdapter.setSelectedIndex(0);
                break;

            case 1:
                NewPadCompareData.VersionDataList vD = (NewPadCompareData.VersionDataList) item;
                // The price list is set up once per view holder, so its divider decoration is
                // added only once. Later binds to the same holder only replace the rows.
                RecyclerView priceRv = holder.getView(R.id.compare_price_lt);
                if (priceRv.getAdapter() == null) {
                    LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                    priceAdapter = new NewPadComparePriceAdapter(context);
                    priceRv.setLayoutManager(layoutManager);
                    priceRv.addItemDecoration(new RecyclerDividerDecoration(1, Integer.MIN_VALUE, DensityUtil.dip2px(27)));
                    priceRv.setAdapter(priceAdapter);
                }
                ((NewPadComparePriceAdapter) priceRv.getAdapter()).setDatas(vD.listData);

                break;

            case 2:
                NewPadCompareData.ParmListData pD = (NewPadCompareData.ParmListData) item;
                // Rebuilt on every bind. Only titles found on both sides are kept, in left-list
                // order. Example: left Screen "11in,2560x1600" and right Screen "12.4in" give
                // title "Screen", then "11in\n2560x1600", then "12.4in".
                List<NewPadCompareData.BaseData> parmDatas = new ArrayList<>();
                for (NewPadCompareData.ParmData leftParmData : pD.leftListData) {
                    NewPadCompareData.ParmData rightParmData = findParmDataByTitle(leftParmData.title, pD.rightListData);
                    if (rightParmData != null) {
                        NewPadCompareData.ParmTitleData titleData = new NewPadCompareData.ParmTitleData();
                        titleData.title = leftParmData.title;
                        parmDatas.add(titleData);
                        NewPadCompareData.ParmContentData lContentData = new NewPadCompareData.ParmContentData();
                        // Commas become line breaks so each comma-separated part shows on its own
                        // line.
                        lContentData.content = leftParmData.value.replace(",", "\n");
                        parmDatas.add(lContentData);
                        NewPadCompareData.ParmContentData rContentData = new NewPadCompareData.ParmContentData();
                        rContentData.content = rightParmData.value.replace(",", "\n");
                        parmDatas.add(rContentData);
                    }

                }

                RecyclerView parmRv = holder.getView(R.id.compare_parm_rv);
                // The manager must be in place before setAdapter, because NewPadCompareParmAdapter
                // installs its span lookup only if a GridLayoutManager is already attached.
                if (parmRv.getLayoutManager() == null) {
                    // Two spans: a title fills the row and the two values share the next row.
                    parmRv.setLayoutManager(new GridLayoutManager(context, 2));
                }
                if (parmRv.getAdapter() == null) {
                    parmRv.setAdapter(new NewPadCompareParmAdapter(context, parmDatas));
                } else {
                    NewPadCompareParmAdapter adapter = (NewPadCompareParmAdapter) parmRv.getAdapter();
                    // Replaces the rows of the adapter already on this holder.
                    adapter.setList(parmDatas);
                }


                break;
            case 3:
                NewPadCompareData.StatementData sD = (NewPadCompareData.StatementData) item;
                ConstraintLayout statementLayout = holder.findView(R.id.statement_layout);
                // Dimensions are given in dp and converted to pixels: 256 left, 133 right, 27
                // bottom, no top padding.
                statementLayout.setPadding(DensityUtil.dip2px(256), 0, DensityUtil.dip2px(133), DensityUtil.dip2px(27));
                TextView titleTv = holder.getView(R.id.statement_title_tv);
                titleTv.setText(sD.title);
                titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f);

                TextView contentTv = holder.getView(R.id.statement_content_tv);
                contentTv.setText(sD.content);
                contentTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f);
                break;
        }
    }

    /**
     * Linear scan that returns the first entry with an equal title, or null if none matches; a
     * null title in the list throws NullPointerException.
     */
    private NewPadCompareData.ParmData findParmDataByTitle(String title, List<NewPadCompareData.ParmData> datas) {
        for (NewPadCompareData.ParmData data : datas) {
            if (data.title.equals(title)) {
                return data;
            }
        }
        return null;
    }
}
