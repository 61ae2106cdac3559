/*
 * Renders a side-by-side comparison of two phones as a list with three row kinds. Type 0 shows
 * each phone's picture, color name and a grid of color swatches, type 1 shows one parameter with
 * the two phones' values paired row by row in a nested list, and type 2 shows a title and
 * statement text. convert casts each item to the data class that matches its view type, so an
 * item's reported type must agree with its class or the cast throws. The swatch grids are driven
 * by NewPhoneCompareColorAdapter, whose click callback swaps the picture and name above its grid,
 * and the parameter rows by NewPhoneCompareParmChildAdapter.
 */
package com.xiaomi.mihomemanager.adapter;

import android.content.Context;
import android.widget.ImageView;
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
import com.xiaomi.mihomemanager.model.model3.NewPhoneCompareData;
import com.xiaomi.mihomemanager.utils.DensityUtil;
import com.xiaomi.mihomemanager.widget.GridRecyclerView;
import com.xiaomi.mihomemanager.widget.GridSpacingItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class NewPhoneCompareAdapter extends BaseMultiItemQuickAdapter<NewPhoneCompareData.BaseData, BaseViewHolder> {

    private Context context;
    /**
     * The color grids for both sides are built on the first bind of a type 0 row, and again when
     * the row is bound to a new view holder, and kept on the adapter. Later binds reuse them and
     * only change the span count and spacing.
     */
    private GridLayoutManager leftLayoutM,rightLayoutM;
    private GridSpacingItemDecoration leftDecoration,rightDecoration;
    private NewPhoneCompareColorAdapter leftColorListAdapter,rightColorListAdapter;
    private GridRecyclerView leftColorRv,rightColorRv;

    /**
     * The base adapter inflates a layout by the item type each item reports, so the type ids 0, 1
     * and 2 registered here must match the ones the data classes return.
     */
    public NewPhoneCompareAdapter(Context context, List<NewPhoneCompareData.BaseData> datas) {
        super(datas);
        this.context = context;
        addItemType(0, R.layout.new_compare_img);
        addItemType(1, R.layout.new_compare_parm_item);
        addItemType(2, R.layout.common_statement);
    }

    @Override
    protected void convert(@NotNull BaseViewHolder holder, NewPhoneCompareData.BaseData base) {
        switch (holder.getItemViewType()) {
            case 0:
                // Each color list must hold at least one entry, because its first color supplies
                // the picture and name shown before any tap; an empty list throws at get(0).
                NewPhoneCompareData.TitleData titleData = (NewPhoneCompareData.TitleData) base;
                List<NewPhoneCompareData.PhoneColorData> leftColorList = titleData.leftPhoneData.colorList;
                SimpleDraweeView leftIV = holder.getView(R.id.left_sv);
                leftIV.setScaleType(ImageView.ScaleType.CENTER_CROP);
                leftIV.setImageURI(leftColorList.get(0).icon);
                TextView leftColorNameTv = holder.findView(R.id.left_color_name_tv);
                leftColorNameTv.setText(leftColorList.get(0).name);
                // The grid has one column per color, up to four; for example 6 colors give 4
                // columns in two rows, and 3 colors give 3 columns in one row.
                int leftSize = Math.min(leftColorList.size(), 4);
                // A full setup runs on the first bind, or when this row has landed in a different
                // holder, which is detected by comparing the cached view with the holder's. The
                // click callback created here captures this holder's picture and name views, and
                // those stay correct because the else branch only runs for the same RecyclerView.
                if (leftColorListAdapter == null || leftColorRv != holder.getView(R.id.left_color_rv)) {
                    leftLayoutM = new GridLayoutManager(context, leftSize);
                    leftColorListAdapter = new NewPhoneCompareColorAdapter(context);
                    leftColorListAdapter.setOnItemClickCallback(new NewPhoneCompareColorAdapter.OnItemClickCallback() {
                        @Override
                        public void onItemClick(int pos, String name, String icon) {
                            leftColorListAdapter.setSelectedIndex(pos);
                            leftColorNameTv.setText(name);
                            leftIV.setImageURI(icon);
                        }
                    });
                    leftDecoration = new GridSpacingItemDecoration(leftSize, DensityUtil.dip2px(16f), false);
                    leftColorRv = holder.getView(R.id.left_color_rv);
                    // A holder bound before may still carry the decoration of that bind.
                    while (leftColorRv.getItemDecorationCount() > 0) {
                        leftColorRv.removeItemDecorationAt(0);
                    }
                    leftColorRv.setLayoutManager(leftLayoutM);
                    leftColorRv.addItemDecoration(leftDecoration);
                    leftColorRv.setAdapter(leftColorListAdapter);
                } else {
                    // For the same view, only the spacing decoration is replaced, because it was
                    // built for the old span count, and the span count is then updated to match
                    // the new number of colors.
                    leftColorRv.removeItemDecoration(leftDecoration);
                    leftDecoration = new GridSpacingItemDecoration(leftSize, DensityUtil.dip2px(16f), false);
                    leftColorRv.addItemDecoration(leftDecoration);
                    leftLayoutM.setSpanCount(leftSize);
                }
                // setDatas keeps the same PhoneColorData objects, so setSelectedIndex(0) marks the
                // first object itself as selected. This matches the picture and name set above and
                // clears any selection left by an earlier tap.
                leftColorListAdapter.setDatas(leftColorList);
                leftColorListAdapter.setSelectedIndex(0);

                // The right side repeats the left-side steps with its own cached grid, decoration,
                // adapter and views.
                List<NewPhoneCompareData.PhoneColorData> rightColorList = titleData.rightPhoneData.colorList;
                SimpleDraweeView rightIV = holder.getView(R.id.right_sv);
                rightIV.setScaleType(ImageView.ScaleType.CENTER_CROP);
                rightIV.setImageURI(rightColorList.get(0).icon);
                TextView rightColorNameTv = holder.findView(R.id.right_color_name_tv);
                rightColorNameTv.setText(rightColorList.get(0).name);

                int rightSize = Math.min(rightColorList.size(), 4);
                if (rightColorListAdapter == null || rightColorRv != holder.getView(R.id.right_color_rv)) {
                    rightLayoutM = new GridLayoutManager(context, rightSize);
                    rightColorListAdapter = new NewPhoneCompareColorAdapter(context);
                    rightColorListAdapter.setOnItemClickCallback(new NewPhoneCompareColorAdapter.OnItemClickCallback() {
                        @Override
                        public void onItemClick(int pos, String name, String icon) {
                            rightColorListAdapter.setSelectedIndex(pos);
                            rightColorNameTv.setText(name);
                            rightIV.setImageURI(icon);
                        }
                    });
                    rightDecoration = new GridSpacingItemDecoration(rightSize, DensityUtil.dip2px(16f), false);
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
                    rightDecoration = new GridSpacingItemDecoration(rightSize, DensityUtil.dip2px(16f), false);
                    rightColorRv.addItemDecoration(rightDecoration);
                    rightLayoutM.setSpanCount(rightSize);
                }
                rightColorListAdapter.setDatas(rightColorList);
                rightColorListAdapter.setSelectedIndex(0);

                break;
            case 1:
                // Only the left title is shown. The right data may be null, and in that case the
                // nested list is emptied.
                NewPhoneCompareData.ParmListData listData = (NewPhoneCompareData.ParmListData) base;
                NewPhoneCompareData.ParmData leftData = listData.leftData;
                NewPhoneCompareData.ParmData rightData = listData.rightData;
                TextView parmItemTitleTv = holder.getView(R.id.parm_item_title_tv);
                parmItemTitleTv.setText(leftData.title);
                RecyclerView parmRv = holder.getView(R.id.parm_rv);
                // The layout manager, adapter and divider are attached once per nested
                // RecyclerView, so a recycled holder keeps them and only its rows are replaced.
                // Adding the divider only together with a new adapter keeps dividers from piling
                // up across rebinds.
                if (parmRv.getLayoutManager() == null) {
                    parmRv.setLayoutManager(new LinearLayoutManager(context));
                }
                if (parmRv.getAdapter() == null) {
                    NewPhoneCompareParmChildAdapter adapter = new NewPhoneCompareParmChildAdapter(context);
                    parmRv.addItemDecoration(new RecyclerDividerDecoration(1, Integer.MIN_VALUE, DensityUtil.dip2px(10)));
                    parmRv.setAdapter(adapter);
                }
                // Rows are rebuilt only when both phones have a value and the left title contains
                // the right title. Otherwise the nested list is emptied.
                if (rightData != null
                        && leftData.title.contains(rightData.title)
                        && leftData.value != null
                        && rightData.value != null) {
                    // Pair the comma-separated values of both phones row by row, padding the shorter side
                    List<List<String>> datas = new ArrayList<>();
                    String leftDatas[] = leftData.value.split(",");
                    String rightDatas[] = rightData.value.split(",");
                    // For example, left "8GB,12GB,16GB" and right "8GB,12GB" give size 3 and the
                    // rows [8GB, 8GB], [12GB, 12GB] and [16GB, ""]. split drops trailing empty
                    // pieces, so "A,B," counts as two values.
                    int size = Math.max(leftDatas.length, rightDatas.length);
                    for (int i = 0; i < size; i++) {
                        List<String> data = new ArrayList<>();
                        String leftStr = i < leftDatas.length ? leftDatas[i] : "";
                        String rightStr = i < rightDatas.length ? rightDatas[i] : "";
                        data.add(leftStr);
                        data.add(rightStr);
                        datas.add(data);
                    }
                    ((NewPhoneCompareParmChildAdapter) parmRv.getAdapter()).setDatas(datas);
                } else {
                    ((NewPhoneCompareParmChildAdapter) parmRv.getAdapter()).setDatas(new ArrayList<List<String>>());
                }

                break;

            case 2:
                NewPhoneCompareData.StatementData statementData = (NewPhoneCompareData.StatementData) base;

                // setPadding replaces all four sides, so the layout's own left, top and right
                // padding become zero and only a 25dp bottom padding remains.
                ConstraintLayout statementLayout = holder.findView(R.id.statement_layout);
                statementLayout.setPadding(0, 0, 0, DensityUtil.dip2px(25));

                TextView statementTitleTv = holder.getView(R.id.statement_title_tv);
                statementTitleTv.setText(statementData.title);
                TextView statementContentTv = holder.getView(R.id.statement_content_tv);
                statementContentTv.setText(statementData.content);
                break;

        }
    }

}
