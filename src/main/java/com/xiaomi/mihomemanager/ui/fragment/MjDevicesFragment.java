/*
 * Lists Miot devices for one category, or for all categories with an "other devices" row appended
 * when the category id is 0, and lets the user bind a tapped row to a product found by SKU. A tap
 * records the row position and opens a bottom dialog. Typing at least four characters into its SKU
 * field schedules a product lookup 500 ms after the last keystroke, and a match enables the
 * positive button. Confirming stores the row's did in the fragment and the adapter, posts a
 * ChangeMjDeviceEvent and saves the binding to preferences. An UnBindMjDeviceEvent, received while
 * registered on EventBus from onCreate to onDestroy, replaces the current did.
 */
package com.xiaomi.mihomemanager.ui.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.xiaomi.mihomelib.network.NetworkService;
import com.xiaomi.mihomelib.network.model.BaseResult;
import com.xiaomi.mihomemanager.MiHomeApp;
import com.xiaomi.mihomemanager.R;
import com.xiaomi.mihomemanager.model.ChangeMjDeviceEvent;
import com.xiaomi.mihomemanager.model.UnBindMjDeviceEvent;
import com.xiaomi.mihomemanager.model.miot.MiotDevice;
import com.xiaomi.mihomemanager.model.miot.MiotProductSimple;
import com.xiaomi.mihomemanager.network.MiShowApi;
import com.xiaomi.mihomemanager.network.SimpleObserver;
import com.xiaomi.mihomemanager.utils.Device;
import com.xiaomi.mihomemanager.utils.Preference;
import com.xiaomi.mihomemanager.utils.ToastUtils;
import com.xiaomi.mihomemanager.widget.MaterialDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MjDevicesFragment extends Fragment implements MiotItemAdapter.OnDeviceItemClickListener {
    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    private static final String CATEPORY_ID = "category_id";
    private static final String CURRENT_DID = "current_did";

    /**
     * Category id; 0 makes onViewCreated request every device instead of one category.
     */
    private int mId;
    /**
     * Did of the bound device, handed to the adapter and replaced by a bind here or by an unbind
     * event.
     */
    private String mDid;
    private EditText mSkuEditText;
    private TextView mSkuNameTv;
    private MaterialDialog mBindDialog;
    /**
     * Product matched to the current SKU text. Every edit resets it to null, so the positive
     * button does nothing until a lookup for the exact current text succeeds.
     */
    private MiotProductSimple mBindProduct;

    /**
     * Row position set by onDeviceItemClick and read by the positive button to pick the device
     * being bound.
     */
    private int mPositon;
    private MiotItemAdapter mAdapter;
    /**
     * Backing list handed to the adapter. The fetch callbacks replace the reference with the
     * server's list, while notifyDataChanged copies into it in place.
     */
    private List<MiotDevice> miotDeviceList = new ArrayList<>();
    /**
     * Main-looper handler used only to delay SKU lookups; its queue is emptied on each edit and in
     * onDestroyView.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Puts the category id and did in the arguments so the framework can restore them when it
     * re-creates the fragment.
     */
    public static MjDevicesFragment newInstance(int catepory_id, String did) {
        MjDevicesFragment fragment = new MjDevicesFragment();
        Bundle args = new Bundle();
        args.putInt(CATEPORY_ID, catepory_id);
        args.putString(CURRENT_DID, did);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The registration lasts until onDestroy, so unbind events can arrive while no view
        // exists; onEvent therefore checks the adapter for null.
        EventBus.getDefault().register(this);
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            mId = bundle.getInt(CATEPORY_ID);
            // The pager re-adds this same instance after destroying its page; a did set since by a
            // bind or an unbind is kept.
            if (mDid == null) {
                mDid = bundle.getString(CURRENT_DID);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_mj_devices_list, container, false);

        // Set the adapter
        final RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.mj_device_list);
        final Context context = view.getContext();
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // A rebuilt view gets an adapter holding the latest did, including one set by a bind or an
        // unbind while the view was gone.
        mAdapter = new MiotItemAdapter(miotDeviceList, mDid);
        mAdapter.setOnDeviceClickListener(this);
        recyclerView.setAdapter(mAdapter);
        // The dialog is rebuilt with each view, so the edit field, label and button refer to the
        // current context.
        initBindDialog(context);
        return view;
    }

    private void initBindDialog(Context context) {
        View bindDeviceView = LayoutInflater.from(context).inflate(R.layout.dialog_bind_device, null);
        mSkuEditText = (EditText) bindDeviceView.findViewById(R.id.device_sku_et);
        mSkuNameTv = (TextView) bindDeviceView.findViewById(R.id.device_sku_name_tv);
        mSkuEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String sku = charSequence.toString().trim();
                // Any edit drops the previous match and cancels a pending lookup. Text shorter
                // than four characters clears the label; otherwise the lookup runs 500 ms after
                // the last change. For example, typing "ab12" and then "3" within 500 ms sends one
                // request, for "ab123".
                mBindProduct = null;
                mHandler.removeCallbacksAndMessages(null);
                if (TextUtils.isEmpty(sku) || sku.length() < 4) {
                    mSkuNameTv.setText("");
                } else {
                    mHandler.postDelayed(() -> {
                        checkSkuName(sku);
                    }, 500);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        mBindDialog = new MaterialDialog(context)
                .setCanceledOnTouchOutside(true)
                .setBackgroundResource(R.drawable.white_corner_bg)
                .setContentView(bindDeviceView)
                .setNegativeButton(R.string.ensure_no, v -> {
                    mBindDialog.dismiss();
                })
                .setPositiveButton(R.string.ensure_ok, v -> {
                    // Without a match for the current text the click is ignored and the dialog
                    // stays open.
                    if (mBindProduct != null) {
                        MiotDevice device = miotDeviceList.get(mPositon);
                        mDid = device.did;
                        mAdapter.updateDid(device.did);
                        String sku = mSkuEditText.getText().toString().trim();

                        // Subscribers receive the product name, image and typed SKU of the new
                        // binding.
                        EventBus.getDefault().post(new ChangeMjDeviceEvent(mBindProduct.name, mBindProduct.img, sku));

                        // Saves the binding under fixed keys: the SKU as typed, the name and image
                        // from the lookup, and the did and model from the tapped row.
                        Preference.setStringPref(MiHomeApp.getContext(), "pref_show_mj_device_sku", sku);
                        Preference.setStringPref(MiHomeApp.getContext(), "pref_show_mj_device_name", mBindProduct.name);
                        Preference.setStringPref(MiHomeApp.getContext(), "pref_show_mj_device_img", mBindProduct.img);
                        Preference.setStringPref(MiHomeApp.getContext(), "pref_show_mj_device_did", device.did);
                        Preference.setStringPref(MiHomeApp.getContext(), "pref_show_mj_device_model", device.model);
                        mBindDialog.dismiss();
                    }
                });
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Category 0 selects the request without an id.
        if (mId == 0) {
            getAllMiotDevices();
        } else {
            getMiotDevices();
        }

    }

    private void getMiotDevices() {
        Map<String, String> requestMap = new HashMap<>();
        requestMap.put("store_ip", Device.getLocalIpAddress());
        requestMap.put("id", String.valueOf(mId));
        NetworkService
                .getInstance()
                .getRetrofit()
                .create(MiShowApi.class)
                .getMiotDevices(requestMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleObserver<BaseResult<List<MiotDevice>>, List<MiotDevice>>("miot/devicelist") {
                    @Override
                    public void onSuccess(List<MiotDevice> result) {
                        // A null or empty result leaves the shown list and the adapter as they
                        // were.
                        if (result != null && result.size() > 0) {
                            if (mAdapter != null) {
                                mAdapter.updateData(result);
                            }
                            // Keeps the fragment's list in step with the new data so later taps
                            // index into it by position.
                            miotDeviceList = result;
                        }
                    }

                    @Override
                    public void onFailure(String message) {
                        ToastUtils.show(getActivity(), message);
                    }

                    @Override
                    public void onError(String message) {
                        ToastUtils.show(getActivity(), message);
                    }
                });
    }

    private void getAllMiotDevices() {
        Map<String, String> requestMap = new HashMap<>();
        requestMap.put("store_ip", Device.getLocalIpAddress());
        NetworkService
                .getInstance()
                .getRetrofit()
                .create(MiShowApi.class)
                .getAllMiotDevices(requestMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleObserver<BaseResult<List<MiotDevice>>, List<MiotDevice>>("miot/devices") {
                    @Override
                    public void onSuccess(List<MiotDevice> result) {
                        // Unlike the category request, an empty result is accepted. The appended
                        // entry has an empty did and model, so an empty response still shows one
                        // "other devices" row.
                        if (result != null) {
                            result.add(new MiotDevice("", "", MiHomeApp.getContext().getString(R.string.other_devices)));
                            if (mAdapter != null) {
                                mAdapter.updateData(result);
                            }
                            miotDeviceList = result;
                        }
                    }

                    @Override
                    public void onFailure(String message) {
                        ToastUtils.show(getActivity(), message);
                    }

                    @Override
                    public void onError(String message) {
                        ToastUtils.show(getActivity(), message);
                    }
                });
    }

    /**
     * Looks up the product for a SKU and shows its name under the field, or an error in red.
     */
    private void checkSkuName(String sku) {
        Map<String, String> requestMap = new HashMap<>();
        requestMap.put("sku", sku);
        NetworkService
                .getInstance()
                .getRetrofit()
                .create(MiShowApi.class)
                .getMiotProductSimple(requestMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleObserver<BaseResult<MiotProductSimple>, MiotProductSimple>("miot/productsimple") {
                    @Override
                    public void onSuccess(MiotProductSimple result) {
                        // The result is dropped if the field has changed since the request was
                        // sent, so a slow response cannot set a product for text the user has
                        // already replaced.
                        if (result != null && sku.equals(mSkuEditText.getText().toString().trim())) {
                            mBindDialog.getPositiveButton().setEnabled(true);
                            mBindProduct = result;
                            mSkuNameTv.setText(result.name);
                            mSkuNameTv.setTextColor(getResources().getColor(R.color.grey_color, null));
                        }
                    }

                    @Override
                    public void onFailure(String message) {
                        // Failure shows a fixed tip and error shows the reported message, both in
                        // red. mBindProduct stays null from the edit, so confirming still does
                        // nothing.
                        mSkuNameTv.setText(R.string.bind_sku_failed_tip);
                        mSkuNameTv.setTextColor(Color.RED);
                    }

                    @Override
                    public void onError(String message) {
                        mSkuNameTv.setText(message);
                        mSkuNameTv.setTextColor(Color.RED);
                    }
                });
    }

    /**
     * Replaces the contents of the shared list in place; a null or empty list is ignored.
     */
    public void notifyDataChanged(List<MiotDevice> list) {
        if (list != null && list.size() > 0) {
            miotDeviceList.clear();
            miotDeviceList.addAll(list);
            if (mAdapter != null) {
                mAdapter.updateData(list);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pending lookups would touch views of the destroyed dialog, so they are removed. The
        // adapter is dropped because the fetch callbacks check it for null and onCreateView builds
        // a new one.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (mAdapter != null) {
            mAdapter = null;
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onDeviceItemClick(int i) {
        mPositon = i;
        mSkuNameTv.setText("");
        mSkuEditText.setText("");
        mBindDialog.show();
        mBindDialog.getPositiveButton().setEnabled(false);
        mBindDialog.setGravity(Gravity.BOTTOM);
    }

    @Subscribe
    public void onEvent(UnBindMjDeviceEvent event) {
        if (event != null) {
            mDid = event.getDid();
            if (mAdapter != null) {
                mAdapter.updateDid(event.getDid());
            }
        }
    }
}
