/*
 * Builds a price page from a mixed list of ViewPriceData.BaseData, giving each row one of three
 * layouts: a title section with a product image and colour picker, a list of machine versions, or
 * a list of service images. The base adapter takes each row's view type from its item, and that
 * type picks a layout registered in the constructor. convert then casts the item to the matching
 * subclass. Each section holds a nested RecyclerView, and every bind builds a new inner adapter
 * and layout manager for it.
 */
package com.xiaomi.mihomemanager.adapter;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.xiaomi.mihomemanager.widget.RecyclerDividerDecoration;
import com.xiaomi.mihomemanager.R;
import com.xiaomi.mihomemanager.model.ViewPriceData;
import com.xiaomi.mihomemanager.utils.DensityUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ViewPriceAdapter extends BaseMultiItemQuickAdapter<ViewPriceData.BaseData, BaseViewHolder> {

    private Context context;


    public ViewPriceAdapter(Context context, List<ViewPriceData.BaseData> datas) {
        super(datas);
        this.context = context;
        // Type 0 maps to the title layout, 1 to the machine list and 2 to the service list. The
        // casts in convert need items of each type to be the matching subclass, or a
        // ClassCastException follows.
        addItemType(0, R.layout.view_price_image_title);
        addItemType(1, R.layout.view_price_machine_list);
        addItemType(2, R.layout.view_price_service);
    }


    @Override
    protected void convert(@NotNull BaseViewHolder holder, final ViewPriceData.BaseData item) {
        switch (holder.getItemViewType()) {
            case 0:
                final ViewPriceData.TitleData titleData = (ViewPriceData.TitleData) item;
                SimpleDraweeView titleImgSV = holder.getView(R.id.view_price_title_img);
                titleImgSV.setImageURI(titleData.titleImgUrl);

                final SimpleDraweeView productIV = holder.getView(R.id.view_price_product_img);
                // The product image starts as the first colour's body image, so
                // productColorDataList must hold at least one entry.
                productIV.setImageURI(titleData.productColorDataList.get(0).bodyUri);

                LinearLayoutManager colorLlm = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
                final ViewPriceColorListAdapter colorListAdapter = new ViewPriceColorListAdapter(context);
                colorListAdapter.setDatas(titleData.productColorDataList);
                // Selecting index 0 keeps the marked colour in line with the image shown above.
                colorListAdapter.setSelectedIndex(0);
                colorListAdapter.setOnItemClickCallback(new ViewPriceColorListAdapter.OnItemClickCallback() {

                    @Override
                    public void onItemClick(int position) {
                        // A tap marks that colour and swaps the product image to its body image.
                        // The listener closes over this bind's productIV and list.
                        colorListAdapter.setSelectedIndex(position);
                        productIV.setImageURI(titleData.productColorDataList.get(position).bodyUri);
                    }
                });
                RecyclerView colorRV = holder.getView(R.id.view_price_color_rv);
                colorRV.setLayoutManager(colorLlm);
                RecyclerDividerDecoration colorItemDecoration =
                        new RecyclerDividerDecoration(RecyclerView.HORIZONTAL, Integer.MIN_VALUE, DensityUtil.dip2px(52));
                // Item decorations stay on a recycled RecyclerView, so one is added only while
                // none is present. This stops spacing from piling up on rebinds.
                if (colorRV.getItemDecorationCount() == 0) {
                    colorRV.addItemDecoration(colorItemDecoration);
                }
                colorRV.setAdapter(colorListAdapter);
                break;
            case 1:
                final ViewPriceData.VersionDataList dataList = (ViewPriceData.VersionDataList) item;
                LinearLayoutManager llm = new LinearLayoutManager(context);
                ViewPriceMachineListAdapter adapter = new ViewPriceMachineListAdapter(context);
                // setDatas ignores null, so a null listData leaves the fresh adapter empty.
                adapter.setDatas(dataList.listData);
                RecyclerView listRV = holder.getView(R.id.view_price_machine_rv);
                listRV.setLayoutManager(llm);
                RecyclerDividerDecoration listItemDecoration =
                        new RecyclerDividerDecoration(RecyclerView.VERTICAL, Integer.MIN_VALUE, DensityUtil.dip2px(16));
                // Same guard as the colour list: add the divider only on the first bind of this
                // inner list.
                if (listRV.getItemDecorationCount() == 0) {
                    listRV.addItemDecoration(listItemDecoration);
                }
                listRV.setAdapter(adapter);
                break;
            case 2:
                final ViewPriceData.ServiceDataList serviceData = (ViewPriceData.ServiceDataList) item;
                ViewPriceServiceAdapter serviceAdapter = new ViewPriceServiceAdapter(context);
                serviceAdapter.setDatas(serviceData.listData);
                LinearLayoutManager servicellm = new LinearLayoutManager(context);
                RecyclerView serviceRV = holder.getView(R.id.view_price_service_rv);
                serviceRV.setLayoutManager(servicellm);
                RecyclerDividerDecoration serviceItemDecoration =
                        new RecyclerDividerDecoration(RecyclerView.VERTICAL, Integer.MIN_VALUE, DensityUtil.dip2px(0));
                serviceRV.addItemDecoration(serviceItemDecoration);
                serviceRV.setAdapter(serviceAdapter);
                break;
        }
    }
}
