/*
 * Shows a shopping cart that arrives as a serialized CartData extra and keeps it in sync with the
 * server. Each row tap, delete, select-all or submit sends a Retrofit/RxJava request carrying the
 * static sCartId. A successful cart response replaces mCartData, and updateDataList rebuilds the
 * list, totals and select-all box from it. isDataUpdating is true while an update, delete or
 * select request is in flight, and row taps are ignored during that time. Every request logs its
 * duration through UploadUtil and posts a delayed check that logs a timeout entry if no callback
 * has run by then.
 */
package com.xiaomi.mihomemanager.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.NumberKeyListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.google.gson.JsonObject;
import com.xiaomi.mihomelib.network.NetworkService;
import com.xiaomi.mihomelib.network.model.BaseResult;
import com.xiaomi.mihomelib.network.utils.GsonUtils;
import com.xiaomi.mihomemanager.MiHomeApp;
import com.xiaomi.mihomemanager.R;
import com.xiaomi.mihomemanager.adapter.ShoppingcartAdapter;
import com.xiaomi.mihomemanager.model.CartData;
import com.xiaomi.mihomemanager.model.CartInfoModel.CartProductModel;
import com.xiaomi.mihomemanager.model.CartInfoModel.PackagePartModel;
import com.xiaomi.mihomemanager.model.CartSubmitModel.CustomerInfo;
import com.xiaomi.mihomemanager.model.CartSubmitModel.OrderInfo;
import com.xiaomi.mihomemanager.model.UpdateCartModel;
import com.xiaomi.mihomemanager.network.MiShowApi;
import com.xiaomi.mihomemanager.network.SimpleObserver;
import com.xiaomi.mihomemanager.utils.LoginManager;
import com.xiaomi.mihomemanager.utils.ToastUtils;
import com.xiaomi.mihomemanager.utils.UploadUtil;
import com.xiaomi.mihomemanager.widget.MaterialDialog;
import com.xiaomi.mihomemanager.widget.OxygenTextView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 购物车页面
 */
public class ShoppingCartActivity extends BasePadShopingActivity {
    private final static String TAG = "ShoppingCartActivity";

    /**
     * Read as cartId by every request here and emptied by clearCartInfo; nothing in this class
     * assigns it a non-empty value, so it must be set before the page sends any request.
     */
    public static String sCartId;
    /**
     * These views are filled by ButterKnife.bind in onCreate, so no method that touches them may
     * run before that call.
     */
    @BindView(R.id.shoppingcart_title_tv)
    OxygenTextView mTitleTv;
    @BindView(R.id.shoppingcart_detail_tv)
    OxygenTextView mDetailTv;
    @BindView(R.id.shoppingcart_recyclerview)
    RecyclerView mRecyclerview;
    @BindView(R.id.shoppingcart_ship_acount_text)
    OxygenTextView mShipAcountText;
    @BindView(R.id.shoppingcart_allselect_cb)
    AppCompatCheckBox mAllselectCb;
    @BindView(R.id.shoppingcart_total_count_tv)
    OxygenTextView mTotalCountTv;
    @BindView(R.id.shoppingcart_total_price_tv)
    OxygenTextView mTotalPriceTv;
    @BindView(R.id.shoppingcart_submit_tv)
    OxygenTextView mSubmitTv;

    /**
     * Built in initView but not started there: onResume and every touch-up start it, and onPause
     * and every other touch action cancel it.
     */
    private CountDownTimer mCountDownTimer;
    private ShoppingcartAdapter mAdapter;
    /**
     * The cart last known to this page. It starts as the intent extra and is replaced by each
     * successful update, delete, select or info response; null makes updateDataList show an empty
     * list.
     */
    private CartData mCartData;
    /**
     * One list instance shared with the adapter: updateDataList clears and refills it in place,
     * and the row click handler changes its items briefly before each update request.
     */
    private List<CartProductModel> mDataList = new ArrayList<>();
    /**
     * Set true right after an update, delete, select or info request is subscribed, and set false
     * in each of their callbacks. The flush and submit requests leave it untouched.
     */
    private boolean isDataUpdating = false;

    /**
     * ButterKnife.bind has to come before initView, because initView writes the bound title,
     * detail and list views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        setBackViewVisible(View.VISIBLE);
        setBackText(MiHomeApp.getContext().getString(R.string.select_other_package));
        initView();
    }

    /**
     * Inflated with no parent, so any layout params on the layout's root element are not applied
     * here.
     */
    @Override
    protected View setCustomContentView() {
        return LayoutInflater.from(this).inflate(R.layout.activity_shopping_cart, null);
    }


    /**
     * Missing series extras only leave the title texts null. A missing cart extra leaves mCartData
     * null, and updateDataList then shows an empty list.
     */
    private void initView() {
        Intent intent = getIntent();
        String seriesName = intent.getStringExtra("extra_data_series_name");
        String seriesDetailName = intent.getStringExtra("extra_data_series_detail_name");
        mCartData = (CartData) intent.getSerializableExtra("extra_data_series_detail_info");

        mTitleTv.setText(seriesName);
        mDetailTv.setText(seriesDetailName);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerview.setLayoutManager(layoutManager);

        mAdapter = new ShoppingcartAdapter(R.layout.shoppingcart_item, mDataList);
        // Only the child views listed here reach onItemChildClick; any other view in a row gives
        // no callback.
        mAdapter.addChildClickViewIds(R.id.product_add_btn, R.id.product_remove_btn, R.id.shoppingcart_item_cb);
        mAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Drops taps while a request is pending, so two updates built from the same stale
                // row cannot overlap.
                if (isDataUpdating)
                    return;
                // position indexes mDataList directly, which works because mDataList is the
                // adapter's own data list.
                CartProductModel item = mDataList.get(position);
                switch (view.getId()) {
                    case R.id.shoppingcart_item_cb:
                        // Sends the flipped flag, then restores the local flag. The cart in the
                        // server's response then replaces the whole list.
                        item.isSelected = (item.isSelected == 1) ? 0 : 1;
                        updateCartInfo(item);
                        item.isSelected = (item.isSelected == 1) ? 0 : 1;
                        break;
                    case R.id.product_add_btn:
                        // A purchaseLimit of 0 means no limit. With limit 3 and quantity 2, the
                        // request sends 3; with quantity 3, only the limit toast appears. The
                        // local count goes back at once, and the row shows the new value only
                        // after the server cart replaces the list.
                        if (item.purchaseLimit == 0 || item.goodsQuantity < item.purchaseLimit) {
                            item.goodsQuantity += 1;
                            updateCartInfo(item);
                            item.goodsQuantity -= 1;
                        } else {
                            ToastUtils.show(ShoppingCartActivity.this, MiHomeApp.getContext().getString(R.string.purchase_limit_number) + item.purchaseLimit, Toast.LENGTH_SHORT);
                        }
                        break;
                    case R.id.product_remove_btn:
                        // With quantity 3 the request sends 2. With quantity 1 the delete dialog
                        // opens instead of sending 0. A quantity of 0 or less does nothing.
                        if (item.goodsQuantity - 1 > 0) {
                            item.goodsQuantity -= 1;
                            updateCartInfo(item);
                            item.goodsQuantity += 1;
                        } else if (item.goodsQuantity == 1) {
                            showDeleteDialog(item);
                        }
                        break;
                }

            }
        });
        mRecyclerview.setAdapter(mAdapter);

        // First fill comes from the intent cart, with no server request.
        updateDataList();

        // 90 秒无操作后返回主页
        mCountDownTimer = new CountDownTimer(90 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // Opens the main screen on timeout; this activity is not finished here.
                startActivity(new Intent(ShoppingCartActivity.this, PadShopMainActivity.class));
            }
        };
    }

    /**
     * start is posted rather than called directly, so it runs in a later main-thread message after
     * onResume has returned.
     */
    @Override
    protected void onResume() {
        super.onResume();
        new Handler(getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mCountDownTimer.start();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the countdown while the page is not in front, so it cannot fire and open the main
        // screen from the background.
        mCountDownTimer.cancel();
    }

    @Override
    protected void onDestroy() {
        // Runs before super.onDestroy, emptying the shared sCartId and resetting the totals while
        // the views are still bound.
        clearCartInfo();
        super.onDestroy();
    }

    /**
     * Down, move, cancel and any other action except up stop the countdown, and lifting a finger
     * restarts it from the full length. The countdown therefore only runs down while the screen is
     * untouched. The event is always passed on to super.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() != MotionEvent.ACTION_UP) {
            mCountDownTimer.cancel();
        } else {
            mCountDownTimer.start();
        }
        return super.dispatchTouchEvent(ev);
    }

    private void updateDataList() {
        // A non-null mCartData must carry a non-null mCartInfo and cartProductMap, because both
        // are dereferenced below without checks.
        if (null != mCartData) {
            mDataList.clear();
            for (Map.Entry<String, CartProductModel> entry : mCartData.mCartInfo.cartProductMap.entrySet()) {
                CartProductModel product = entry.getValue();
                mDataList.add(product);
            }
            // Rows follow the iteration order of cartProductMap.
            mAdapter.replaceData(mDataList);
            // 更新购物车信息
            mTotalCountTv.setText(getResources().getString(R.string.shoppingcart_selected_product, mCartData.mCartInfo.totalQuantity));
            mTotalPriceTv.setText(getResources().getString(R.string.CNY_Price, mCartData.mCartInfo.totalPrice));
            // The shipping line is hidden only when totalShipmentPrice is exactly the string
            // "0.00". Any other value, such as "10.00", "0" or null, shows it.
            if (!TextUtils.equals(mCartData.mCartInfo.totalShipmentPrice, "0.00")) {
                mShipAcountText.setVisibility(View.VISIBLE);
                mShipAcountText.setText(getResources().getString(R.string.ship_acount_text, mCartData.mCartInfo.totalShipmentPrice));
            } else {
                mShipAcountText.setVisibility(View.GONE);
            }
            // Combines the flags with bitwise AND: rows flagged 1,1,1 give 1 and check the box,
            // while 1,0,1 give 0 and uncheck it. This relies on flags being 0 or 1, since for
            // example 1 & 2 gives 0.
            if (mDataList.size() > 0) {
                int allSelect = 1;
                for (CartProductModel product : mDataList) {
                    allSelect &= product.isSelected;
                }
                if (allSelect == 1)
                    mAllselectCb.setChecked(true);
                else
                    mAllselectCb.setChecked(false);
            } else {
                // An empty cart always leaves the select-all box unchecked.
                mAllselectCb.setChecked(false);
            }
        } else {
            // With no cart only the list is emptied; the totals, shipping line and select-all box
            // keep their old values.
            mDataList.clear();
            mAdapter.replaceData(mDataList);
        }
    }

    /**
     * 获取购物车信息
     */
    private void getCartInfo() {
        // The one-element arrays exist because the anonymous callbacks cannot assign captured
        // locals; the array references stay final while their contents change.
        final long time = System.currentTimeMillis();
        final long[] duration = new long[1];
        final boolean[] isTimeOut = {true};
        NetworkService.getInstance().getRetrofit()
                .create(MiShowApi.class)
                .getCartInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleObserver<BaseResult<CartData>, CartData>("cart/info") {
                    @Override
                    public void onSuccess(CartData s) {
                        isTimeOut[0] = false;
                        duration[0] = System.currentTimeMillis() - time;
                        UploadUtil.saveRequestTime(ShoppingCartActivity.this, "cart/info", duration[0], time);

                        isDataUpdating = false;
                        mRecyclerview.setVisibility(View.VISIBLE);
                        mCartData = s;
                        updateDataList();
                    }

                    @Override
                    public void onFailure(String error) {
                        isTimeOut[0] = false;
                        duration[0] = System.currentTimeMillis() - time;
                        UploadUtil.saveRequestTime(ShoppingCartActivity.this, "cart/info", duration[0], time);

                        isDataUpdating = false;
                        clearCartInfo();
                    }

                    @Override
                    public void onError(String msg) {
                        isTimeOut[0] = false;
                        duration[0] = System.currentTimeMillis() - time;
                        UploadUtil.saveRequestTime(ShoppingCartActivity.this, "cart/info", duration[0], time);
                        isDataUpdating = false;
                    }
                });
        // Setting the flag after subscribe still comes before any callback clears it, because
        // observeOn(mainThread) delivers results in a later main-thread message.
        isDataUpdating = true;
        // new Handler() binds to the calling main thread. If no callback has run within
        // UploadUtil.TIME_OUT, a timeout entry is logged; a response that arrives later still logs
        // its real duration, giving two entries for that request.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isTimeOut[0]) {
                    UploadUtil.saveRequestTime(ShoppingCartActivity.this, "cart/info", UploadUtil.TIME_OUT, time);
                }
            }
        }, UploadUtil.TIME_OUT);
    }

    /**
     * 更新商品购物车信息
     */
    private void updateCartInfo(CartProductModel item) {
        UpdateCartModel model;
        // For each part group it sends the first part whose isSelect is 1. For example, a group
        // whose parts are flagged 0,1,1 sends the second part. A group with no selected part is
        // left out of the map.
        if (null != item.packageParts) {
            HashMap<String, PackagePartModel> map = new HashMap<>();
            for (Map.Entry<String, List<PackagePartModel>> entry : item.packageParts.entrySet()) {
                List<PackagePartModel> list = entry.getValue();
                for (PackagePartModel model1 : list) {
                    if (model1.isSelect == 1) {
                        map.put(entry.getKey(), model1);
                        break;
                    }
                }
            }
            model = new UpdateCartModel.Builder()
                    .goodsId(item.goodsId)
                    .isPreSale(item.isPreSale)
                    .isSelected(item.isSelected)
                    .goodsQuantity(item.goodsQuantity)
                    .insuranceId(item.insuranceId)
                    .itemId(item.itemId)
                    .shipmentType(item.shipmentType)
                    .packageParts(map)
                    .pickingType(item.pickingType)
                    .build();
        } else {
            // Rows without package parts build the same model with no packageParts value.
            model = new UpdateCartModel.Builder()
                    .goodsId(item.goodsId)
                    .isPreSale(item.isPreSale)
                    .isSelected(item.isSelected)
                    .goodsQuantity(item.goodsQuantity)
                    .insuranceId(item.insuranceId)
                    .itemId(item.itemId)
                    .shipmentType(item.shipmentType)
                    .pickingType(item.pickingType)
                    .build();
        }
        Map<String, String> map = new HashMap<>();
        map.put("cartId", sCartId);
        // The whole update model goes as one JSON string form field next to the cart id.
        map.put("updateInfo", GsonUtils.GsonString(model));
        final long time = System.currentTimeMillis();
        final long[] duration = new long[1];
        final boolean[] isTimeOut = {true};

        NetworkService.getInstance().getRetrofit()
                .create(MiShowApi.class)
                .cartUpdate(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleObserver<BaseResult<CartData>, CartData>("cart/update") {
                    @Override
                    public void onSuccess(CartData t) {
                        isTimeOut[0] = false;
                        duration[0] = System.currentTimeMillis() - time;
                        UploadUtil.saveRequestTime(ShoppingCartActivity.this, "cart/update", duration[0], time);
                        isDataUpdating = false;
                        mCartData = t;
                        updateDataList();
                    }

                    @Override
                    public void onFailure(String m) {
                        isTimeOut[0] = false;
                        duration[0] = System.currentTimeMillis() - time;
                        UploadUtil.saveRequestTime(ShoppingCartActivity.this, "cart/update", duration[0], time);
                        isDataUpdating = false;
                        // The click handler has already restored the row, so this redraw shows the
                        // values from before the tap, and the toast then shows the server's
                        // message.
                        mAdapter.notifyDataSetChanged();
                        ToastUtils.show(ShoppingCartActivity.this, m, Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onError(String e) {
                        isTimeOut[0] = false;
                        duration[0] = System.currentTimeMillis() - time;
                        UploadUtil.saveRequestTime(ShoppingCartActivity.this, "cart/update", duration[0], time);
                        isDataUpdating = false;
                        mAdapter.notifyDataSetChanged();
                        ToastUtils.show(ShoppingCartActivity.this, e, Toast.LENGTH_SHORT);
                    }
                });

        isDataUpdating = true;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isTimeOut[0]) {
                    UploadUtil.saveRequestTime(ShoppingCartActivity.this, "cart/update", UploadUtil.TIME_OUT, time);
                }
            }
        }, UploadUtil.TIME_OUT);
    }

    /**
     * 显示删除弹窗
     *
     * @param item 要删除的商品
     */
    private void showDeleteDialog(CartProductModel item) {
        MaterialDialog dialog = new MaterialDialog(this);
        OxygenTextView textView = new OxygenTextView(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textView.setPadding(32, 48, 32, 48);
        textView.setLayoutParams(layoutParams);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(getColor(R.color.pad_shopping_main_color));
        textView.setTextSize(18);
        textView.setText(MiHomeApp.getContext().getString(R.string.ensure_delete_this_product));

        dialog.setView(textView)
                .setCanceledOnTouchOutside(true)
                .setPositiveButton(MiHomeApp.getContext().getString(R.string.ensure_ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteCartItem(item);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(MiHomeApp.getContext().getString(R.string.ensure_no), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

    /**
     * 删除某项产品
     */
    private void deleteCartItem(final CartProductModel item) {
        Map<String, String> map = new HashMap<>();
        map.put("cartId", sCartId);
        map.put("itemId", item.itemId);
        final long time = System.currentTimeMillis();
        final long[] duration = new long[1];
        final boolean[] isTimeOut = {true};

        NetworkService.getInstance().getRetrofit()
                .create(MiShowApi.class)
                .cartDelete(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleObserver<BaseResult<CartData>, CartData>("cart/delete") {
                    @Override
                    public void onSuccess(CartData t) {
                        isTimeOut[0] = false;
                        duration[0] = System.currentTimeMillis() - time;
                        UploadUtil.saveRequestTime(ShoppingCartActivity.this, "cart/delete", duration[0], time);

                        isDataUpdating = false;
                        mCartData = t;
                        updateDataList();
                    }

                    @Override
                    public void onFailure(String m) {
                        isTimeOut[0] = false;
                        duration[0] = System.currentTimeMillis() - time;
                        UploadUtil.saveRequestTime(ShoppingCartActivity.this, "cart/delete", duration[0], time);
                        isDataUpdating = false;
                        ToastUtils.show(ShoppingCartActivity.this, m, Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onError(String e) {
                        isTimeOut[0] = false;
                        duration[0] = System.currentTimeMillis() - time;
                        UploadUtil.saveRequestTime(ShoppingCartActivity.this, "cart/delete", duration[0], time);
                        isDataUpdating = false;
                        ToastUtils.show(ShoppingCartActivity.this, e, Toast.LENGTH_SHORT);
                    }
                });
        isDataUpdating = true;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isTimeOut[0]) {
                    UploadUtil.saveRequestTime(ShoppingCartActivity.this, "cart/delete", UploadUtil.TIME_OUT, time);
                }
            }
        }, UploadUtil.TIME_OUT);
    }

    /**
     * 清空购物车
     */
    private void clearCart() {
        Map<String, String> map = new HashMap<>();
        map.put("cartId", sCartId);
        final long time = System.currentTimeMillis();
        final long[] duration = new long[1];
        final boolean[] isTimeOut = {true};

        NetworkService.getInstance().getRetrofit()
                .create(MiShowApi.class)
                .cartFlush(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleObserver<BaseResult<JsonObject>, JsonObject>("cart/flush") {
                    @Override
                    public void onSuccess(JsonObject object) {
                        isTimeOut[0] = false;
                        duration[0] = System.currentTimeMillis() - time;
                        UploadUtil.saveRequestTime(ShoppingCartActivity.this, "cart/flush", duration[0], time);

                        if (object.getAsBoolean()) {
                            clearCartInfo();
                            mDataList.clear();
                            mAdapter.replaceData(mDataList);
                            mCartData = new CartData();
                        }
                    }

                    @Override
                    public void onFailure(String m) {
                        isTimeOut[0] = false;
                        duration[0] = System.currentTimeMillis() - time;
                        UploadUtil.saveRequestTime(ShoppingCartActivity.this, "cart/flush", duration[0], time);
                        ToastUtils.show(ShoppingCartActivity.this, m, Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onError(String e) {
                        isTimeOut[0] = false;
                        duration[0] = System.currentTimeMillis() - time;
                        UploadUtil.saveRequestTime(ShoppingCartActivity.this, "cart/flush", duration[0], time);
                        ToastUtils.show(ShoppingCartActivity.this, e, Toast.LENGTH_SHORT);
                    }
                });
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isTimeOut[0]) {
                    UploadUtil.saveRequestTime(ShoppingCartActivity.this, "cart/flush", UploadUtil.TIME_OUT, time);
                }
            }
        }, UploadUtil.TIME_OUT);
    }

    /**
     * After this, any further request sends an empty cartId. Only the count (shown as 0) and the
     * price text are reset; the rows, the shipping line and the select-all box are left as they
     * are.
     */
    private void clearCartInfo() {
        sCartId = "";

        mTotalCountTv.setText(getResources().getString(R.string.shoppingcart_selected_product, 0));
        mTotalPriceTv.setText("");
    }

    /**
     * 更新全选状态
     *
     * @param isSelect 是否选中
     */
    private void updateSelectedData(boolean isSelect) {
        final List<String> list = new ArrayList<>();
        for (CartProductModel product : mDataList) {
            list.add(product.itemId);
        }
        String json = GsonUtils.GsonString(list);

        Map<String, String> map = new HashMap<>();
        map.put("cartId", sCartId);
        map.put("itemIdList", json);
        map.put("action", "" + (isSelect ? 1 : 0));
        final long time = System.currentTimeMillis();
        final long[] duration = new long[1];
        final boolean[] isTimeOut = {true};

        NetworkService.getInstance().getRetrofit()
                .create(MiShowApi.class)
                .cartSelect(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleObserver<BaseResult<CartData>, CartData>("cart/select") {
                    @Override
                    public void onSuccess(CartData s) {
                        isTimeOut[0] = false;
                        duration[0] = System.currentTimeMillis() - time;
                        UploadUtil.saveRequestTime(ShoppingCartActivity.this, "cart/select", duration[0], time);
                        isDataUpdating = false;
                        mCartData = s;
                        updateDataList();
                    }

                    @Override
                    public void onFailure(String m) {
                        isTimeOut[0] = false;
                        duration[0] = System.currentTimeMillis() - time;
                        UploadUtil.saveRequestTime(ShoppingCartActivity.this, "cart/select", duration[0], time);
                        isDataUpdating = false;
                        ToastUtils.show(ShoppingCartActivity.this, m, Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onError(String e) {
                        isTimeOut[0] = false;
                        duration[0] = System.currentTimeMillis() - time;
                        UploadUtil.saveRequestTime(ShoppingCartActivity.this, "cart/select", duration[0], time);
                        isDataUpdating = false;
                        ToastUtils.show(ShoppingCartActivity.this, e, Toast.LENGTH_SHORT);
                    }
                });

        isDataUpdating = true;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isTimeOut[0]) {
                    UploadUtil.saveRequestTime(ShoppingCartActivity.this, "cart/select", UploadUtil.TIME_OUT, time);
                }
            }
        }, UploadUtil.TIME_OUT);
    }

    /**
     * 判断列表是否都未选中
     *
     * @return true ：全都未被选中 false：存在被选中项
     */
    private boolean isNullSelected() {
        int count = 0;
        for (CartProductModel product : mDataList) {
            if (product.isSelected == 1) {
                count++;
            }
        }
        return count < 1;
    }

    /**
     * 显示提交商品信息弹窗
     */
    private void showSubmitDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.shopping_customer_info_layout, null);
        EditText nameEt = (EditText) view.findViewById(R.id.customer_name_et);
        final EditText telEt = (EditText) view.findViewById(R.id.customer_tel_et);
        // Only digits, '+' and space can be typed, and the phone keypad is requested.
        telEt.setKeyListener(new NumberKeyListener() {
            @NonNull
            @Override
            protected char[] getAcceptedChars() {
                return new char[]{'1', '2', '3', '4', '5', '6', '7', '8', '9', '0', '+', ' '};
            }

            @Override
            public int getInputType() {
                return InputType.TYPE_CLASS_PHONE;
            }
        });
        telEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A number starting with '+' may have up to 100 characters. Any other number is
                // capped at 13, which is 11 digits plus the two spaces added below.
                if (TextUtils.isEmpty(s)) {
                    return;
                }
                InputFilter[] filters = new InputFilter[1];
                if (s.toString().startsWith("+")) {
                    filters[0] = new InputFilter.LengthFilter(100);
                    telEt.setFilters(filters);
                } else {
                    filters[0] = new InputFilter.LengthFilter(13);
                    telEt.setFilters(filters);
                    // 按 3-4-4 位自动插入空格
                    if (count == 1) {
                        int length = s.toString().length();
                        if (length == 3 || length == 8) {
                            telEt.setText(s + " ");
                            telEt.setSelection(telEt.getText().length());
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        MaterialDialog dialog = new MaterialDialog(this);
        dialog.setTitle(MiHomeApp.getContext().getString(R.string.personal_info))
                .setContentView(view)
                .setCanceledOnTouchOutside(true)
                .setPositiveButton(MiHomeApp.getContext().getString(R.string.ensure_ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Either field empty shows a toast and keeps the dialog open. A name made
                        // only of spaces counts as non-empty.
                        String name = nameEt.getText().toString();
                        String tel = telEt.getText().toString();
                        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(tel)) {
                            ToastUtils.show(ShoppingCartActivity.this, MiHomeApp.getContext().getString(R.string.input_complete_info));
                            return;
                        }
                        // The dialog closes as soon as the request is sent, whatever its result;
                        // failures appear only as a toast.
                        submitCartInfo(name, tel);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(MiHomeApp.getContext().getString(R.string.ensure_no), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

    /**
     * Saves the customer name and phone, with the order's employee id (the signed-in user),
     * against the current cart. On success it opens the
     * confirmation page and closes this one.
     */
    private void submitCartInfo(String name, String tel) {
        CustomerInfo customerInfo = new CustomerInfo();
        // Removes the spaces added by the formatter, so "138 1234 5678" is sent as "13812345678";
        // a leading '+' is kept.
        customerInfo.tel = tel.replaceAll(" ", "");
        customerInfo.name = name;
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("cartId", sCartId);
        paramsMap.put("customerInfo", GsonUtils.GsonString(customerInfo));
        paramsMap.put("shipmentInfo", GsonUtils.GsonString(""));
        paramsMap.put("orderInfo", GsonUtils.GsonString(buildOrderMap()));
        paramsMap.put("source", "mipad");
        final long time = System.currentTimeMillis();
        final long[] duration = new long[1];
        final boolean[] isTimeOut = {true};

        NetworkService.getInstance().getRetrofit()
                .create(MiShowApi.class)
                .cartSaveCustomer(paramsMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleObserver<BaseResult<JsonObject>, JsonObject>("cart/saveCustomer") {
                    @Override
                    public void onSuccess(JsonObject s) {
                        isTimeOut[0] = false;
                        duration[0] = System.currentTimeMillis() - time;
                        UploadUtil.saveRequestTime(ShoppingCartActivity.this, "cart/saveCustomer", duration[0], time);
                        // The cart id has to be put into the intent before clearCartInfo empties
                        // the static field two lines below.
                        Intent intent = new Intent(ShoppingCartActivity.this, SubmitSuccessActivity.class);
                        intent.putExtra("extra_pad_cart_id", sCartId);
                        startActivity(intent);
                        clearCartInfo();
                        finish();
                    }

                    @Override
                    public void onFailure(String m) {
                        isTimeOut[0] = false;
                        duration[0] = System.currentTimeMillis() - time;
                        UploadUtil.saveRequestTime(ShoppingCartActivity.this, "cart/saveCustomer", duration[0], time);
                        ToastUtils.show(ShoppingCartActivity.this, m, Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onError(String e) {
                        isTimeOut[0] = false;
                        duration[0] = System.currentTimeMillis() - time;
                        UploadUtil.saveRequestTime(ShoppingCartActivity.this, "cart/saveCustomer", duration[0], time);
                        ToastUtils.show(ShoppingCartActivity.this, e, Toast.LENGTH_SHORT);
                    }
                });
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isTimeOut[0]) {
                    UploadUtil.saveRequestTime(ShoppingCartActivity.this, "cart/saveCustomer", UploadUtil.TIME_OUT, time);
                }
            }
        }, UploadUtil.TIME_OUT);
    }

    /**
     * employeeId comes from the signed-in user held by LoginManager; orgId is a fixed literal.
     */
    private OrderInfo buildOrderMap() {
        OrderInfo orderInfo = new OrderInfo();
        orderInfo.employeeId = LoginManager.getInstance().getUserId();
        orderInfo.orgId = "MI0102";
        return orderInfo;
    }

    /**
     * The box's checked state has already flipped by the time this click handler runs, so the new
     * state is what gets sent. Neither click checks isDataUpdating. Submit needs at least one
     * selected row.
     */
    @OnClick({R.id.shoppingcart_allselect_cb, R.id.shoppingcart_submit_tv})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.shoppingcart_allselect_cb:
                updateSelectedData(mAllselectCb.isChecked());
                break;
            case R.id.shoppingcart_submit_tv:
                if (isNullSelected()) {
                    ToastUtils.show(this, MiHomeApp.getContext().getString(R.string.no_select_product), Toast.LENGTH_SHORT);
                } else {
                    showSubmitDialog();
                }
                break;
        }
    }
}
