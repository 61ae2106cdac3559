/*
 * A settings and diagnostics screen that changes the device's reported model and region, manages a
 * package list held in MiShowProvider, and runs network checks. onCreate wires every control and
 * then reads process-wide state (MiConfig and MiHomeManagerService static fields) to choose the
 * package names. It writes them to the provider only when Wi-Fi is on and the PKG_INFO_EXIST
 * preference is not yet set. Both region/model entry paths (the text fields and the deep-link
 * dialog from initIntent) update Device and Preference, reset MiHomeManagerService.sVersion to 0,
 * blank the cached "info_data" and "main_tab_local_data" preferences, and then start
 * MiHomeManagerService. Diagnostics (DHCP info, ping and the sync request) all write to one shared
 * TextView, mATracerouteTv, and a later run replaces or appends to what an earlier one left.
 */
package com.xiaomi.mihomemanager.ui;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.DhcpInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.stealthcopter.networktools.Ping;
import com.stealthcopter.networktools.ping.PingResult;
import com.stealthcopter.networktools.ping.PingStats;
import com.xiaomi.mihomelib.network.NetworkService;
import com.xiaomi.mihomelib.network.model.BaseResult;
import com.xiaomi.mihomelib.network.utils.GsonUtils;
import com.xiaomi.mihomemanager.MiHomeApp;
import com.xiaomi.mihomemanager.R;
import com.xiaomi.mihomemanager.adapter.SetSettingsAdapter;
import com.xiaomi.mihomemanager.adapter.pad.PadSettingAdapter;
import com.xiaomi.mihomemanager.log.WriteLogManager;
import com.xiaomi.mihomemanager.model.SyncInfo;
import com.xiaomi.mihomemanager.model.model4.DepartmentData;
import com.xiaomi.mihomemanager.network.MiShowApi;
import com.xiaomi.mihomemanager.network.SimpleObserver;
import com.xiaomi.mihomemanager.provider.MiShowProvider;
import com.xiaomi.mihomemanager.provider.SettingsProvider;
import com.xiaomi.mihomemanager.service.MiHomeManagerService;
import com.xiaomi.mihomemanager.utils.ClockingUtils;
import com.xiaomi.mihomemanager.utils.Constant;
import com.xiaomi.mihomemanager.utils.DataParserManager;
import com.xiaomi.mihomemanager.utils.Device;
import com.xiaomi.mihomemanager.utils.FileUtils;
import com.xiaomi.mihomemanager.utils.LoginManager;
import com.xiaomi.mihomemanager.utils.MiConfig;
import com.xiaomi.mihomemanager.utils.MihomeActivityManager;
import com.xiaomi.mihomemanager.utils.Preference;
import com.xiaomi.mihomemanager.utils.StringUtils;
import com.xiaomi.mihomemanager.utils.SystemPropertiesProxy;
import com.xiaomi.mihomemanager.utils.ToastUtils;
import com.xiaomi.mihomemanager.utils.WifiUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Retrofit;

public class SettingsActivity extends AppCompatActivity implements View.OnClickListener {

    private static String TAG = SettingsActivity.class.getSimpleName();

    /**
     * Public preference keys. Of these, only SMART_PRODUCT_MODEL is read in this class, by
     * diagnoseNetWork, where a non-empty stored value replaces Device.MODEL in the request.
     */
    public static String SMART_PRODUCT_NAME = "smart_product_name";
    public static String SMART_PRODUCT_TYPE = "smart_product_type";
    public static String SMART_PRODUCT_MODEL = "smart_product_model";
    public static String SMART_PRODUCT_DESC = "smart_product_id";

    private Button mInsertPkgBtn, mClearPkgBtn;

    private TextView mATracerouteTv;

    private Spinner mPingSpinner;

    /**
     * Entries for the ping spinner. The adapter is built on this same array, so a spinner position
     * indexes it directly.
     */
    private static final String[] REMOTE_SERVER = {"api.vendor.example", "vendor.example"};

    private ArrayAdapter<String> mPingAdapter;

    /**
     * Set only by the spinner's selection callback, and stays null until the spinner reports a
     * selection.
     */
    private String mPingUrl;

    private EditText mRegionText;

    private EditText mModelText;

    private RecyclerView recyclerView;

    private PadSettingAdapter padSettingAdapter;

    /**
     * Null until getDepartmentList succeeds, and then it is the same list object the adapter
     * displays. The item click handler changes its entries in place.
     */
    private List<DepartmentData.Department> departments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        ButterKnife.bind(this);

        mInsertPkgBtn = findViewById(R.id.insert_pkg_btn);
        mInsertPkgBtn.setOnClickListener(SettingsActivity.this);
        mClearPkgBtn = findViewById(R.id.clear_pkg_btn);
        mClearPkgBtn.setOnClickListener(SettingsActivity.this);
        mDepartmentBtn = findViewById(R.id.department_list);
        mDepartmentBtn.setOnClickListener(SettingsActivity.this);
        recyclerView = findViewById(R.id.rv_department_list);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
        recyclerView.setLayoutManager(gridLayoutManager);
        // departments is still null here, so the grid starts empty and is filled by setList in
        // getDepartmentList's success callback.
        padSettingAdapter = new PadSettingAdapter(this,departments);
        recyclerView.setAdapter(padSettingAdapter);
        padSettingAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> baseQuickAdapter, @NonNull View view, int i) {
                // Every department tap clears "show_region", whether the tap selects or deselects
                // an item.
                Preference.setStringPref(MiHomeApp.getContext(), "show_region", "");
                DepartmentData.Department department =   (DepartmentData.Department)baseQuickAdapter.getItem(i);
                // Single-select toggle: the tapped item flips isChecked and sets "oversea_channel"
                // to its areaCode, or to "" when it is unchecked, while every other item is
                // unchecked. Example: A is checked and B is tapped, so A becomes false, B becomes
                // true and the channel becomes B.areaCode; tapping B again leaves nothing checked
                // and the channel "".
                for(int j =0;j<departments.size();j++){
                    if(j==i){
                        if(department.isChecked){
                            department.isChecked = false;
                            Preference.setStringPref(MiHomeApp.getContext(), "oversea_channel", "");
                        }else{
                            department.isChecked = true;
                            Preference.setStringPref(MiHomeApp.getContext(), "oversea_channel", department.areaCode);
                        }
                        // Writes back the same object reference, so the list's contents do not
                        // change identity; only the flags change.
                        departments.set(i, department);
                    }else{
                        departments.get(j).isChecked = false;
                        departments.set(j,departments.get(j));
                    }
                }
                // The adapter gets the same list back and then a full refresh, so every cell
                // redraws its checked state.
                padSettingAdapter.setNewInstance(departments);
                padSettingAdapter.notifyDataSetChanged();
            }
        });
        findViewById(R.id.network_diagnose_btn).setOnClickListener(SettingsActivity.this);
        findViewById(R.id.ping_btn).setOnClickListener(SettingsActivity.this);
        findViewById(R.id.interface_diagnose_btn).setOnClickListener(SettingsActivity.this);

        Button mPrivilegeManagementBtn = findViewById(R.id.backstage_setting_btn);
        mPrivilegeManagementBtn.setOnClickListener(v -> startActivity(new Intent(SettingsActivity.this, PrivilegeManagementActivity.class)));

        // The logout button shows only for the "padpackage" channel. loginOutBtn is injected by
        // ButterKnife.bind above, which must run before this line or the field would be null.
        if (TextUtils.equals("padpackage", Device.CHANNEL_ID)) {
            loginOutBtn.setVisibility(View.VISIBLE);
        } else {
            loginOutBtn.setVisibility(View.GONE);
        }

        // The package source depends on MiConfig.sIsNewVersion. If the chosen holder is null the
        // empty list remains, but the holder's own list field can still be null, which is why the
        // loop below also checks for null.
        List<String> packages = new ArrayList<String>();

        if (MiConfig.sIsNewVersion) {
            if (MiConfig.sMiPhoneInfo != null) {
                packages = MiConfig.sMiPhoneInfo.packages;
            }
        } else {
            if (MiHomeManagerService.sSettingInfo != null) {
                packages = MiHomeManagerService.sSettingInfo.packageList;
            }
        }

        // Wi-Fi being on is treated as the "packages installed" state. When it is on, the package
        // rows are written at most once across launches, guarded by PKG_INFO_EXIST, and the insert
        // button is disabled; when it is off, the button states are reversed.
        boolean mIsWifiState = WifiUtils.getWifiAdmin().getWifiState();
        if (mIsWifiState) {

            boolean exist = Preference.getBooleanPref(getApplicationContext(), DataParserManager.PKG_INFO_EXIST, false);
            if (!exist && packages != null) {
                for (int i = 0; i < packages.size(); i++) {
                    insertPkg(packages.get(i));
                }
                // The flag is set after the loop, so even an empty package list marks the data as
                // present here.
                Preference.setBooleanPref(getApplicationContext(), DataParserManager.PKG_INFO_EXIST, true);
            }
            WifiUtils.getWifiAdmin().ifConnectWifi();
            mInsertPkgBtn.setEnabled(false);
            mClearPkgBtn.setEnabled(true);
        } else {
            mInsertPkgBtn.setEnabled(true);
            mClearPkgBtn.setEnabled(false);
        }

        Button getListBtn = (Button) findViewById(R.id.select_content_btn);
        getListBtn.setOnClickListener(v -> startActivity(new Intent(SettingsActivity.this, SwitchContentActivity.class)));


        mPingSpinner = findViewById(R.id.remote_server_spinner);
        mPingAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, REMOTE_SERVER);
        mPingAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mPingSpinner.setAdapter(mPingAdapter);
        mPingSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i maps straight into REMOTE_SERVER because mPingAdapter was built from
                // that array.
                mPingUrl = REMOTE_SERVER[i];
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        mATracerouteTv = findViewById(R.id.traceroute);

        mRegionText = findViewById(R.id.tv_phone_region);
        Button mSetRegionBtn = findViewById(R.id.btn_region_save);
        mSetRegionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The region is lowercased and trimmed, so " IN " becomes "in". Blank input does
                // nothing at all, with no toast and no service restart.
                String country = mRegionText.getText().toString().toLowerCase().trim();
                if (!TextUtils.isEmpty(country)) {
                    Device.setRegion(country);
                    Preference.setStringPref(MiHomeApp.getContext(), "show_region", country);
                    // Besides the cache reset also done for the model, typing a region clears any
                    // department channel chosen in the grid.
                    Preference.setStringPref(MiHomeApp.getContext(), "oversea_channel", "");
                    // This reset sequence (zero sVersion, blank the two cached preferences, start
                    // the service) is repeated in the model handler and in showChangeDialog; keep
                    // all three in step when changing it.
                    MiHomeManagerService.sVersion = 0;
                    Preference.setStringPref(MiHomeApp.getContext(), "info_data", "");
                    Preference.setStringPref(MiHomeApp.getContext(), "main_tab_local_data", "");
                    Intent intent = new Intent(SettingsActivity.this, MiHomeManagerService.class);
                    startService(intent);
                    ToastUtils.show(SettingsActivity.this, MiHomeApp.getContext().getString(R.string.region_set_success), Toast.LENGTH_SHORT);
                }
            }
        });

        mModelText = findViewById(R.id.tv_phone_model);
        mModelText.setHint(Device.MODEL);
        Button mSetModelBtn = findViewById(R.id.btn_model_save);
        mSetModelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The model is only trimmed, not lowercased, unlike the region. Unlike the region
                // path, it leaves "oversea_channel" untouched.
                String model = mModelText.getText().toString().trim();
                if (!TextUtils.isEmpty(model)) {
                    Device.setMODEL(model);
                    MiHomeManagerService.sVersion = 0;
                    Preference.setStringPref(MiHomeApp.getContext(), "show_model", model);
                    Preference.setStringPref(MiHomeApp.getContext(), "info_data", "");
                    Preference.setStringPref(MiHomeApp.getContext(), "main_tab_local_data", "");
                    Intent intent = new Intent(SettingsActivity.this, MiHomeManagerService.class);
                    startService(intent);
                    ToastUtils.show(SettingsActivity.this, MiHomeApp.getContext().getString(R.string.model_set_success), Toast.LENGTH_SHORT);
                }
            }
        });
        // When permissions are already granted the dialog opens at once. Otherwise
        // isStoragePermissionGranted starts a request, and onRequestPermissionsResult opens the
        // dialog if the request is granted.
        findViewById(R.id.btn_log).setOnClickListener(v -> {
            if (isStoragePermissionGranted()) {
                openLogDialog();
            }
        });
        CheckBox displayActivity = findViewById(R.id.display_activity_cb);
        displayActivity.setChecked(Preference.getBooleanPref(getApplicationContext(), "extra_display_activity", false));
        displayActivity.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The box writes its state straight to the "extra_display_activity" preference on
                // every toggle; nothing in this class reads it back except the initial setChecked
                // above.
                Preference.setBooleanPref(getApplicationContext(), "extra_display_activity", isChecked);
            }
        });
        initIntent();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Checks only grantResults[0], which is READ_EXTERNAL_STORAGE for the request made in
        // isStoragePermissionGranted. requestCode is not compared.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openLogDialog();
        }
    }

    private void openLogDialog() {
        // Items line up by index with isCheckedArray: the first four mirror the current
        // WriteLogManager flags. The fifth is an action, always starts unchecked, and deletes the
        // log files when confirmed.
        final String[] items = {"开启定时开关机日志", "开启铃声/多媒体音量日志", "开启预装日志", "开启充电日志", "【清除】全部日志文件"};
        final boolean[] isCheckedArray = new boolean[]{WriteLogManager.getSpLogPowerOn(),
                WriteLogManager.getSpLogVoiceOn(),
                WriteLogManager.getSpLogInstallOn(),
                WriteLogManager.getSpLogBatteryOn(), false};
        new AlertDialog.Builder(this)
                .setIcon(R.mipmap.icon)
                .setTitle("日志目录：/mishow/日期/xx.db")
                .setMultiChoiceItems(items, isCheckedArray, (dialog, which, isChecked) -> isCheckedArray[which] = isChecked)
                .setNegativeButton("cancel", (dialog, which) -> {
                    dialog.dismiss();  //销毁对话框
                })
                .setPositiveButton("ok", (dialog, which) -> {
                    WriteLogManager.setSpLogPowerOn(isCheckedArray[0]);
                    WriteLogManager.setSpLogVoiceOn(isCheckedArray[1]);
                    WriteLogManager.setSpLogInstallOn(isCheckedArray[2]);
                    WriteLogManager.setSpLogBatteryOn(isCheckedArray[3]);
                    // Deletion runs after the four flags are saved, and only when the fifth item
                    // was ticked for this confirmation.
                    if (isCheckedArray[4]) {
                        FileUtils.delLogInfo();
                    }
                    dialog.dismiss();  //销毁对话框
                })
                .create()
                .show();
    }

    /**
     * Returns true below API 23 or when both read and write are granted. Otherwise it starts the
     * request with code 1 and returns false, and the outcome arrives asynchronously in
     * onRequestPermissionsResult.
     */
    public boolean isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Context context = getApplicationContext();
            int check_read = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
            int check_write = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (check_read == PackageManager.PERMISSION_GRANTED && check_write == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                int REQUEST_EXTERNAL_STORAGE = 1;
                String[] PERMISSIONS_STORAGE = {
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                };
                ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            return true;
        }
    }

    /**
     * Reads a deep-link URI. Both "model" and "region" query parameters must be non-empty, and the
     * dialog appears only if at least one differs from the current value. Example:
     * ?model=X&region=in on a device already set to X and "in" shows nothing. The comparison uses
     * the untrimmed values, while the dialog receives trimmed ones.
     */
    private void initIntent() {
        Uri uri = getIntent().getData();
        if (uri != null) {
            String model = uri.getQueryParameter("model");
            String region = uri.getQueryParameter("region");
            if (!TextUtils.isEmpty(model) && !TextUtils.isEmpty(region)) {
                if (!model.equals(Device.MODEL) || !region.equals(Device.getRegion())) {
                    showChangeDialog(model.trim(), region.trim());
                }
            }
        }
    }

    private void showChangeDialog(final String model, final String region) {
        final String[] items = {"Change model to [" + model + "]", "Change region to [" + region + "]"};
        // Both changes start ticked, so pressing "ok" straight away applies both.
        final boolean[] isCheckedArray = new boolean[]{true, true};
        new AlertDialog.Builder(this)
                .setIcon(R.mipmap.icon)
                .setTitle("Are you sure you want to change the country and model?")
                .setMultiChoiceItems(items, isCheckedArray, (dialog, which, isChecked) -> isCheckedArray[which] = isChecked)
                .setNegativeButton("cancel", (dialog, which) -> {
                    dialog.dismiss();  //销毁对话框
                })
                .setPositiveButton("ok", (dialog, which) -> {
                    // Each ticked option updates Device, its preference and the matching text
                    // field, so the screen shows the new value without a reload.
                    if (isCheckedArray[0]) {
                        Device.setMODEL(model);
                        Preference.setStringPref(MiHomeApp.getContext(), "show_model", model);
                        mModelText.setText(model);
                        ToastUtils.show(SettingsActivity.this, MiHomeApp.getContext().getString(R.string.model_set_success), Toast.LENGTH_SHORT);
                    }
                    if (isCheckedArray[1]) {
                        Device.setRegion(region);
                        Preference.setStringPref(MiHomeApp.getContext(), "show_region", region);
                        Preference.setStringPref(MiHomeApp.getContext(), "oversea_channel", "");
                        mRegionText.setText(region);
                        ToastUtils.show(SettingsActivity.this, MiHomeApp.getContext().getString(R.string.region_set_success), Toast.LENGTH_SHORT);
                    }
                    // The cache reset and service start run once, and only if at least one option
                    // stayed ticked; unticking both makes "ok" behave like "cancel".
                    if (isCheckedArray[0] || isCheckedArray[1]) {
                        MiHomeManagerService.sVersion = 0;
                        Preference.setStringPref(MiHomeApp.getContext(), "info_data", "");
                        Preference.setStringPref(MiHomeApp.getContext(), "main_tab_local_data", "");
                        Intent intent = new Intent(SettingsActivity.this, MiHomeManagerService.class);
                        startService(intent);
                    }
                    dialog.dismiss();  //销毁对话框
                })
                .create()
                .show();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Inserts one row with its "name" column set. There is no duplicate check here; the callers
     * rely on PKG_INFO_EXIST to avoid inserting the list twice.
     */
    private void insertPkg(String pkgName) {
        ContentResolver resolver = getContentResolver();
        Uri uri = MiShowProvider.CONTENT_URI;
        ContentValues values = new ContentValues();
        values.put("name", pkgName);
        resolver.insert(uri, values);
    }

    /**
     * A null selection passed to delete targets every row in the provider.
     */
    private void clearPkg() {
        ContentResolver resolver = getContentResolver();
        Uri uri = MiShowProvider.CONTENT_URI;
        resolver.delete(uri, null, null);
    }

    /**
     * Builds a newline-separated list from column index 1 of every row, so "a" and "b" give
     * "a\nb\n".
     */
    private StringBuilder getPkgList() {
        StringBuilder content = new StringBuilder();
        ContentResolver resolver = getContentResolver();
        Uri uri = MiShowProvider.CONTENT_URI;
        Cursor cursor = resolver.query(uri, null, null, null, null);
        while (cursor.moveToNext()) {
            content.append(cursor.getString(1));
            content.append("\n");
        }
        return content;
    }

    /**
     * Inserts one row into SettingsProvider with "name" set to str; op plays no part in the row
     * written.
     */
    public void insertSettings(String str, int op) {
        ContentResolver contentResolver = getContentResolver();
        Uri uri = SettingsProvider.CONTENT_URI;
        ContentValues values = new ContentValues();
        values.put("name", str);
        contentResolver.insert(uri, values);
    }

    private void clearSettings() {
        ContentResolver resolver = getContentResolver();
        Uri uri = SettingsProvider.CONTENT_URI;
        resolver.delete(uri, null, null);
    }

    /**
     * Removes only the rows whose "name" equals str, using a bound argument rather than string
     * concatenation.
     */
    public void clearSettings(String str) {
        ContentResolver resolver = getContentResolver();
        Uri uri = SettingsProvider.CONTENT_URI;
        resolver.delete(uri, "name=?", new String[]{str});
    }

    /**
     * Same shape as getPkgList, but reads SettingsProvider: column index 1 of each row, one per
     * line.
     */
    private StringBuilder getSettingsList() {
        StringBuilder content = new StringBuilder();
        ContentResolver resolver = getContentResolver();
        Uri uri = SettingsProvider.CONTENT_URI;
        Cursor cursor = resolver.query(uri, null, null, null, null);
        while (cursor.moveToNext()) {
            content.append(cursor.getString(1));
            content.append("\n");
        }
        return content;
    }

    @Override
    public void onClick(View v) {
        // Runs before the switch, so every button routed here, including the diagnostic ones,
        // first force-stops the package named in this call.
        MihomeActivityManager.getInstance().forceStopPackage("com.miui.home");
        switch (v.getId()) {
            case R.id.clear_pkg_btn:
                Preference.setBooleanPref(MiHomeApp.getContext(), "set_unload", false);
                // Logging the property before and after the set shows in the log whether the write
                // took effect.
                Log.d("system_activate", SystemPropertiesProxy.get(this, "persist.sys.ent_activated"));
                SystemPropertiesProxy.set("persist.sys.ent_activated", "false");
                Log.d("system_activate", SystemPropertiesProxy.get(this, "persist.sys.ent_activated"));
                // The key is "pkg_" plus the int from String.hashCode of this app's package name,
                // which can be negative. The clear path stores 0 and the insert path stores 4.
                MihomeActivityManager.getInstance().putIntForUser("pkg_" + getPackageName().hashCode(), 0, 0);
                WifiUtils.getWifiAdmin().changeWifiState(false);
                clearPkg();
                // Resetting the flag is what lets the next insert, or the next onCreate with Wi-Fi
                // on, write the package rows again.
                Preference.setBooleanPref(getApplicationContext(), DataParserManager.PKG_INFO_EXIST, false);
                mInsertPkgBtn.setEnabled(true);
                mClearPkgBtn.setEnabled(false);
                break;

            case R.id.department_list:
                getDepartmentList();
                break;

            case R.id.insert_pkg_btn:
                Preference.setBooleanPref(MiHomeApp.getContext(), "set_unload", false);
                SystemPropertiesProxy.set("persist.sys.ent_activated", "true");
                MihomeActivityManager.getInstance().putIntForUser("pkg_" + getPackageName().hashCode(), 4, 0);
                WifiUtils.getWifiAdmin().changeWifiState(true);
                List<String> packages = new ArrayList<String>();
                if (MiConfig.sIsNewVersion) {
                    if (MiConfig.sMiPhoneInfo != null) {
                        packages = MiConfig.sMiPhoneInfo.packages;
                    }
                } else {
                    if (MiHomeManagerService.sSettingInfo != null) {
                        packages = MiHomeManagerService.sSettingInfo.packageList;
                    }
                }
                boolean exist = Preference.getBooleanPref(getApplicationContext(), DataParserManager.PKG_INFO_EXIST, false);
                if (!exist && packages != null) {
                    for (int i = 0; i < packages.size(); i++) {
                        insertPkg(packages.get(i));
                        // Here the flag is set inside the loop, so an empty list leaves it false,
                        // unlike onCreate, which sets it even for zero packages.
                        Preference.setBooleanPref(getApplicationContext(), DataParserManager.PKG_INFO_EXIST, true);
                    }
                }
                WifiUtils.getWifiAdmin().ifConnectWifi();
                mInsertPkgBtn.setEnabled(false);
                mClearPkgBtn.setEnabled(true);
                break;

            case R.id.network_diagnose_btn:
                mATracerouteTv.setText("");
                // DhcpInfo holds addresses as ints; WifiUtils.intToIp turns each into text for the
                // six labelled lines.
                DhcpInfo host = WifiUtils.getWifiAdmin().getDhcpInfo();
                String displayHost = "ipAddress：" + WifiUtils.intToIp(host.ipAddress);
                displayHost = displayHost + "\nnetmask：" + WifiUtils.intToIp(host.netmask);
                displayHost = displayHost + "\ngateway：" + WifiUtils.intToIp(host.gateway);
                displayHost = displayHost + "\nserverAddress：" + WifiUtils.intToIp(host.serverAddress);
                displayHost = displayHost + "\ndns1：" + WifiUtils.intToIp(host.dns1);
                displayHost = displayHost + "\ndns2：" + WifiUtils.intToIp(host.dns2);
                mATracerouteTv.setText(displayHost);
                break;

            case R.id.ping_btn:
                // Passes whatever the spinner last selected; see mPingUrl for the case where
                // nothing has been reported yet.
                pingURL(mPingUrl);
                break;

            case R.id.interface_diagnose_btn:
                mATracerouteTv.setText("");
                diagnoseNetWork();
                break;

            default:
                break;
        }
    }

    /**
     * Sizes a ListView to fit all rows: each row is measured with measure(0, 0), which is
     * unspecified in both directions, the heights are summed, and count-1 dividers are added.
     * Example: 3 rows of 40px with a 2px divider give 120 + 4 = 124. The adapter must be a
     * SetSettingsAdapter, or the cast throws.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {

        if (listView == null) return;

        SetSettingsAdapter listAdapter = (SetSettingsAdapter) listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    private void pingURL(final String url) {

        mATracerouteTv.setText("");

        // Sets a permit-all StrictMode policy on the calling thread, which is the UI thread for a
        // click, before the ping starts.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();

        StrictMode.setThreadPolicy(policy);

        // Sends 4 pings with a 1000 ms timeout. Each result replaces the TextView text, so only
        // the latest reply stays visible; the summary stats only go to the log, and errors produce
        // no output.
        Ping.onAddress(url).setTimeOutMillis(1000).setTimes(4).doPing(new Ping.PingListener() {
            @Override
            public void onResult(PingResult pingResult) {
                final PingResult finalPingResult = pingResult;
                // The result is copied to a final local and posted with runOnUiThread, so the view
                // is updated on the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mATracerouteTv.setText(finalPingResult.fullString);
                    }
                });

            }

            @Override
            public void onFinished(PingStats pingStats) {
                Log.d(TAG, pingStats.toString());
            }

            @Override
            public void onError(Exception e) {

            }
        });
    }

    /**
     * A plain holder for a setting's display name and fragment name. It is a non-static inner
     * class, so each instance keeps a reference to its enclosing activity; selected starts false.
     */
    public class SettingData {
        public String settingName;
        public String fragmentName;
        public boolean selected;

        public SettingData(String settingName, String fragmentName) {
            this.settingName = settingName;
            this.fragmentName = fragmentName;
        }
    }

    /**
     * Builds the sync request parameters, prints them and a display URL into mATracerouteTv, and
     * then performs the request. The caller clears the view first, so the output here is appended
     * in order: parameters, URL, then the response.
     */
    public void diagnoseNetWork() {
        long experienceTime = Preference.getLongPref(MiHomeApp.getContext(), "experience_time", 0L);
        Map<String, String> params = new HashMap<>();
        params.put("app_version", Device.PACKAGE_VERSION_STRING);
        params.put("version_code", Device.PACKAGE_VERSION + "");
        params.put("miui_version", Device.SYSTEM_VERSION);
        String model = Preference.getStringPref(MiHomeApp.getContext(), SettingsActivity.SMART_PRODUCT_MODEL, "");
        params.put("model", StringUtils.isEmpty(model) ? Device.MODEL : model);
        params.put("compare_last_modify", MiHomeManagerService.sCompareVersion + "");
        params.put("setting_last_modify", MiHomeManagerService.sSettingVersion + "");
        String imei = Device.IMEI;
        // The "imei" value is chosen in this order: the stored DEVICE_IMEI preference, then
        // Device.IMEI, then "SN" plus Device.SN. Example: with no stored or device IMEI and SN
        // "123", it sends "SN123".
        String deviceimei = Preference.getStringPref(MiHomeApp.getContext(), DataParserManager.DEVICE_IMEI, "");
        if(!TextUtils.isEmpty(deviceimei)){
            params.put("imei", Preference.getStringPref(MiHomeApp.getContext(), DataParserManager.DEVICE_IMEI, ""));
        }else {
            if (!TextUtils.isEmpty(imei)) {
                params.put("imei", imei);
            } else {
                params.put("imei", "SN" + Device.SN);
            }
        }
        params.put("experience_time", experienceTime + "");
        params.put("store_ip", Device.getLocalIpAddress());
        params.put("pickedup_count", ClockingUtils.picupCount + "");
        params.put("isSecret","false");
        mATracerouteTv.append("request params:\n");
        // The map is serialised with Gson and then pretty-printed by json(); if that fails to
        // parse, "Invalid Json" is shown instead.
        mATracerouteTv.append(json(GsonUtils.GsonString(params)) + "\n\n");
        String countryCode = Device.getRegion();
        // This URL is built from the region only for display. The request below goes to
        // Constant.MISHOW_BASE_API + "app/syncmobile", which is computed separately.
        String mishowStatisticsUrl = "https://api.vendor.example/" + countryCode.toLowerCase() + "/app/syncmobile";
        mATracerouteTv.append("request url:\n");
        mATracerouteTv.append(mishowStatisticsUrl + "\n\n");
        String url = Constant.MISHOW_BASE_API + "app/syncmobile";
        Retrofit retrofit = NetworkService.getInstance().getRetrofit();
        MiShowApi miShowApi = retrofit.create(MiShowApi.class);
        // The call runs on the io scheduler and delivers to the main thread, so the callbacks can
        // touch mATracerouteTv directly.
        miShowApi.getSyncInfo(url, params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleObserver<BaseResult<SyncInfo>, SyncInfo>("app/syncmobile") {
                    @Override
                    public void onSuccess(SyncInfo response) {
                        mATracerouteTv.append("response data:\n");
                        // Success appends below the printed parameters. The failure and error
                        // callbacks use setText, which replaces everything, including those
                        // parameters.
                        mATracerouteTv.append("status:200\ncontent:" +  GsonUtils.GsonString(response.contentJson)+"\n");
                    }

                    @Override
                    public void onFailure(String msg) {
                        mATracerouteTv.setText(msg);
                    }

                    @Override
                    public void onError(String msg) {
                        mATracerouteTv.setText(msg);
                    }
                });
    }

    private Button mDepartmentBtn;


    private void getDepartmentList() {
        // The host is picked by MiConfig.sIsOverSea and the path by MiConfig.sIsPad. The same path
        // string is also passed to SimpleObserver's constructor.
        String baseurl = MiConfig.sIsOverSea ? Constant.OVERSEAS_MISHOW_BASE_NEW_API : Constant.MISHOW_BASE_NEW_API;
        String url = baseurl + (MiConfig.sIsPad ? "pad/department/list" : "phone/department/list");
        Retrofit retrofit = NetworkService.getInstance().getRetrofit();
        MiShowApi miShowApi = retrofit.create(MiShowApi.class);
        miShowApi.getDepartmentList(url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleObserver<BaseResult<List<DepartmentData.Department>>, List<DepartmentData.Department>>(MiConfig.sIsPad ? "pad/department/list" : "phone/department/list") {
                    @Override
                    public void onSuccess(List<DepartmentData.Department> response) {
                        // Replaces the field with the response list and hands the same list to the
                        // adapter, so later item clicks change what the grid displays.
                        departments = response;
                        padSettingAdapter.setList(departments);
                        padSettingAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(String msg) {
                        Log.d(TAG,msg);
                    }

                    @Override
                    public void onError(String msg) {
                        Log.d(TAG,msg);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Removes the account, then after 1000 ms kills this process and exits. The Handler is created
     * on the clicking thread, so the delayed kill runs on the main looper.
     */
    @OnClick(R.id.login_out_btn)
    public void onViewClicked() {
        LoginManager.getInstance().removeAccount();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }
        }, 1000);
    }

    @BindView(R.id.login_out_btn)
    Button loginOutBtn;

    /**
     * Pretty-prints JSON with a 4-space indent, so {"a":1} becomes a multi-line object. Text that
     * does not start with { or [ after trimming, or that fails to parse, returns "Invalid Json".
     */
    private String json(String str) {
        try {
            str = str.trim();
            if (str.startsWith("{")) {
                JSONObject jsonObject = new JSONObject(str);
                return jsonObject.toString(4);
            }
            if (str.startsWith("[")) {
                JSONArray jsonArray = new JSONArray(str);
                return jsonArray.toString(4);
            }
        } catch (JSONException e) {
        }
        return "Invalid Json";
    }
}
