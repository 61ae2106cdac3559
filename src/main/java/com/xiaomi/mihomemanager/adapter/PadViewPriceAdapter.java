/*
 * Binds the price page list. Each item's view type (0 to 3) picks one of four layouts registered
 * in the constructor, and convert casts the item to the matching PadViewPriceData subtype and
 * fills that layout. Types 0, 1 and 2 each host a nested RecyclerView; a fresh adapter for it is
 * created on every bind and fed the item's list. Type 3 fills a statement text block. In the title
 * section the color list and the large product image share the clicked position, so picking a
 * color swaps the image to that color's body picture.
 */
package com.xiaomi.mihomemanager.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.xiaomi.mihomemanager.widget.RecyclerDividerDecoration;
import com.xiaomi.mihomemanager.R;
import com.xiaomi.mihomemanager.model.PadViewPriceData;
import com.xiaomi.mihomemanager.utils.DensityUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class PadViewPriceAdapter extends BaseMultiItemQuickAdapter<PadViewPriceData.BaseData, BaseViewHolder> {
    private Context context;

    public PadViewPriceAdapter(Context context, List<PadViewPriceData.BaseData> datas) {
        super(datas);
        this.context = context;

        // These numbers must match the view type each data item reports. convert casts by the same
        // numbers, so a mismatch throws ClassCastException.
        addItemType(0, R.layout.pad_view_price_image_title);
        addItemType(1, R.layout.pad_view_price_accessory_list);
        addItemType(2, R.layout.pad_view_price_service);
        addItemType(3, R.layout.common_statement);
    }

    @Override
    protected void convert(@NotNull BaseViewHolder helper, PadViewPriceData.BaseData item) {
        // Views are recycled between items of the same type, so every bind re-creates the nested
        // adapters and listeners rather than keeping state in the holder.
        switch (helper.getItemViewType()) {
            case 0:
                PadViewPriceData.TitleData titleData = (PadViewPriceData.TitleData) item;
                SimpleDraweeView titleSdv = helper.getView(R.id.view_price_title_img);
                titleSdv.setImageURI(titleData.titleImgUrl);

                SimpleDraweeView productSdv = helper.getView(R.id.view_price_product_img);
                // The first color is shown at first, which matches setSelectedIndex(0) below. An
                // empty productColorDataList makes get(0) throw.
                productSdv.setImageURI(titleData.productColorDataList.get(0).bodyUri);

                LinearLayoutManager colorLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                PadViewPriceColorListAdapter colorListAdapter = new PadViewPriceColorListAdapter(context);
                colorListAdapter.setDatas(titleData.productColorDataList);
                colorListAdapter.setSelectedIndex(0);
                // The tap updates both the selection highlight and the large image from the same
                // position, which keeps them in step.
                colorListAdapter.setOnItemClickCallback(new PadViewPriceColorListAdapter.OnItemClickCallback() {
                    @Override
                    public void onItemClick(int position) {
                        colorListAdapter.setSelectedIndex(position);
                        productSdv.setImageURI(titleData.productColorDataList.get(position).bodyUri);
                    }
                });
                RecyclerView colorRV = helper.getView(R.id.view_price_color_rv);
                colorRV.setLayoutManager(colorLayoutManager);
                // Recycled views keep their decorations, so one is added only when none exists
                // yet; otherwise every rebind would stack another divider.
                if (colorRV.getItemDecorationCount() == 0) colorRV.addItemDecoration(new RecyclerDividerDecoration(RecyclerView.HORIZONTAL, Integer.MIN_VALUE, DensityUtil.dip2px(52)));
                colorRV.setAdapter(colorListAdapter);

                LinearLayoutManager machineLayoutManager = new LinearLayoutManager(context);
                PadViewPriceMachineListAdapter machineListAdapter = new PadViewPriceMachineListAdapter(context);
                machineListAdapter.setDatas(titleData.versionDataList);
                RecyclerView machineRV = helper.getView(R.id.view_price_machine_rv);
                machineRV.setLayoutManager(machineLayoutManager);
                // Same guard as for the color row, so the vertical spacing is added once per view.
                if (machineRV.getItemDecorationCount() == 0) machineRV.addItemDecoration(new RecyclerDividerDecoration(RecyclerView.VERTICAL, Integer.MIN_VALUE, DensityUtil.dip2px(21)));
                machineRV.setAdapter(machineListAdapter);
                break;
            case 1:
                PadViewPriceData.AccessoryDataList list = (PadViewPriceData.AccessoryDataList) item;
                LinearLayoutManager accessoryLayoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
                PadViewPriceAccessoryListAdapter accessoryListAdapter = new PadViewPriceAccessoryListAdapter(context);
                RecyclerView accessoryRV = helper.getView(R.id.pad_view_price_accessory_rv);
                accessoryListAdapter.setDatas(list.listData);
                accessoryRV.setLayoutManager(accessoryLayoutManager);
                if (accessoryRV.getItemDecorationCount() == 0) accessoryRV.addItemDecoration(new RecyclerDividerDecoration(RecyclerView.HORIZONTAL, Integer.MIN_VALUE, DensityUtil.dip2px(9)));
                accessoryRV.setAdapter(accessoryListAdapter);


                final LinearSnapHelper linearSnapHelper = new LinearSnapHelper();
                // attachToRecyclerView throws IllegalStateException if a fling listener is already
                // set. A recycled view that was bound before already has one, so it is cleared
                // first.
                accessoryRV.setOnFlingListener(null);
                linearSnapHelper.attachToRecyclerView(accessoryRV);

                final int size = list.listData.size();
                final ImageView leftBtn = helper.getView(R.id.accessory_left_btn);
                final ImageView rightBtn = helper.getView(R.id.accessory_right_btn);
                // The arrows appear only with more than three accessories. For example, 3 items
                // hide both arrows and 4 items show both.
                leftBtn.setVisibility(size > 3 ? View.VISIBLE : View.GONE);
                rightBtn.setVisibility(size > 3 ? View.VISIBLE : View.GONE);

                leftBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This scrolls one item back from the first visible one. At index 0, or -1
                        // when nothing is laid out, it does nothing.
                        int index = accessoryLayoutManager.findFirstVisibleItemPosition();
                        if (index > 0) {
                            accessoryRV.smoothScrollToPosition(index - 1);
                        }
                    }
                });

                rightBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This scrolls one item past the last visible one, using the item count
                        // captured at bind time.
                        int index = accessoryLayoutManager.findLastVisibleItemPosition();
                        if (index < size) {
                            accessoryRV.smoothScrollToPosition(index + 1);
                        }
                    }
                });
                break;
            case 2:
                PadViewPriceData.ServiceDataList serviceList = (PadViewPriceData.ServiceDataList) item;
                PadViewPriceServiceAdapter serviceAdapter = new PadViewPriceServiceAdapter(context);
                serviceAdapter.setDatas(serviceList.listData);
                LinearLayoutManager serviceLayoutManager = new LinearLayoutManager(context);
                RecyclerView serviceRV = helper.getView(R.id.view_price_service_rv);
                serviceRV.setLayoutManager(serviceLayoutManager);
                serviceRV.addItemDecoration(new RecyclerDividerDecoration(RecyclerView.VERTICAL, Integer.MIN_VALUE, DensityUtil.dip2px(0)));
                serviceRV.setAdapter(serviceAdapter);
                break;
            case 3:
                PadViewPriceData.StatementData statement = (PadViewPriceData.StatementData) item;
                ConstraintLayout statementLayout = helper.findView(R.id.statement_layout);
                // The statement block gets its own insets and 11sp text on each bind, since the
                // shared common_statement layout is reused here.
                statementLayout.setPadding(DensityUtil.dip2px(256), 0, DensityUtil.dip2px(133), DensityUtil.dip2px(27));

                TextView statementTitleTv = helper.getView(R.id.statement_title_tv);
                statementTitleTv.setText(statement.title);
                statementTitleTv.setTextSize( TypedValue.COMPLEX_UNIT_SP , 11 );

                TextView statementContentTv = helper.getView(R.id.statement_content_tv);
                statementContentTv.setText(statement.content);
                statementContentTv.setTextSize( TypedValue.COMPLEX_UNIT_SP , 11 );
                break;
        }
    }
}
