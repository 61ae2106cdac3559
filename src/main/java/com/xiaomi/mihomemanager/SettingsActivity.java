/*
 * Builds a settings screen that toggles a set of package names tied to the Wi-Fi state, lets the
 * user pick a smart product, and lists system settings pages marked as selected. onCreate wires
 * two buttons and fills the spinner from MiHomeManagerService.sSettingInfo, or else from a
 * Base64-encoded JSON preference. It also fills the list from the static mDataList. Choosing a
 * different product stores its model, name and position in preferences, clears the service's
 * static cache and restarts MiHomeManagerService. The insert button turns Wi-Fi on and writes
 * package names into MiShowProvider once, guarded by the PKG_INFO_EXIST flag; the clear button
 * turns Wi-Fi off, deletes every row and resets that flag.
 */
package com.xiaomi.mihomemanager;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;

import com.alibaba.fastjson.JSON;
import com.xiaomi.mihome.adapter.SetSettingsAdapter;
import com.xiaomi.mihome.background.MiHomeManagerService;
import com.xiaomi.mihome.model.SettingInfo;
import com.xiaomi.mihome.provider.MiShowProvider;
import com.xiaomi.mihome.provider.SettingsProvider;
import com.xiaomi.utils.MiShowLog;
import com.xiaomi.utils.MihomeActivityManager;
import com.xiaomi.utils.Preference;
import com.xiaomi.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.codec.binary.Base64;

public class SettingsActivity extends Activity implements View.OnClickListener {

	private Button mInsertPkgBtn;
	private Button mClearPkgBtn;

	/**
	 * Preference keys shared with other code: SMART_PRODUCT holds the chosen model,
	 * SMART_PRODUCT_NAME its description and SMART_PRODUCT_ID its spinner position.
	 */
	public static String SMART_PRODUCT = "smart_product";
	public static String SMART_PRODUCT_NAME = "smart_product_name";
	public static String SMART_PRODUCT_ID = "smart_product_id";
	private ListView mListView;
	private ArrayAdapter<String> mAdapter;
	private Spinner mSmartHomeSpinner;
	/**
	 * Index 0 is the phone entry with an empty model; the remaining entries come from the setting
	 * info, in its order, so saved positions match only while that order is unchanged.
	 */
	private ArrayList<SettingInfo.SmartProductItem> mSmartHomeProductsList = new ArrayList<SettingInfo.SmartProductItem>();
	/**
	 * Static, so it outlives this activity; addListData fills it only when it is empty, and
	 * selected flags from the first fill stay in place.
	 */
	private static List<SettingData> mDataList = new ArrayList<SettingData>();
	private SetSettingsAdapter setting_mAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		
		StringBuilder sb = getSettingsList();

		mInsertPkgBtn = (Button) findViewById(R.id.insert_pkg_btn);
		mInsertPkgBtn.setOnClickListener(this);

		mClearPkgBtn = (Button) findViewById(R.id.clear_pkg_btn);
		mClearPkgBtn.setOnClickListener(this);

		    // Wi-Fi already on at start means the inserted state: packages are written once, then
		    // insert is disabled and clear enabled. The flag is set inside the loop, so an empty
		    // packageList leaves it false.
		    if (MiHomeApp.getWifiAdmin().getWifiState()) {
            if (!Preference.getBooleanPref(getApplicationContext(), MiHomeManagerService.PKG_INFO_EXIST, false) &&
                    (MiHomeManagerService.sSettingInfo != null)) {
                for (int i = 0; i < MiHomeManagerService.sSettingInfo.packageList.size(); i++) {
                    insertPkg(MiHomeManagerService.sSettingInfo.packageList.get(i));
                    Preference.setBooleanPref(getApplicationContext(), MiHomeManagerService.PKG_INFO_EXIST, true);
                }
            }
            MiHomeApp.getWifiAdmin().ifConnectWifi();
            mInsertPkgBtn.setEnabled(false);
            mClearPkgBtn.setEnabled(true);
        }else {
            mInsertPkgBtn.setEnabled(true);
            mClearPkgBtn.setEnabled(false);
        }

		mSmartHomeSpinner = (Spinner) findViewById(R.id.smart_home_spinner);
			
		// Its empty model equals the preference default "", so picking it while nothing is stored
		// hits the early return in onItemSelected.
		mSmartHomeProductsList.add(0, new SettingInfo.SmartProductItem(getString(R.string.mi_phone), ""));
			if (MiHomeManagerService.sSettingInfo != null) {
				mSmartHomeProductsList.addAll(MiHomeManagerService.sSettingInfo.smartProductList);
			} else {
				// Fallback when the service has no info: the preference holds SettingInfo as JSON
				// bytes encoded in Base64, decoded and parsed here; with no stored value only the
				// phone entry remains.
				String setting_info_string = Preference.getStringPref(MiHomeApp.getContext(),
		    			MiHomeManagerService.SETTING_DATA, "");
		    	if (!"".equals(setting_info_string) && !TextUtils.isEmpty(setting_info_string)) {
		    		byte[] setting_info_byte = Base64.decodeBase64(setting_info_string.getBytes());
		    		SettingInfo setting_info = JSON.parseObject(setting_info_byte, SettingInfo.class);
		     		mSmartHomeProductsList.addAll(setting_info.smartProductList);
		    	} else{
		    		ToastUtils.show(this,getString(R.string.no_data));
		    	}
			} 
			 
		
		ArrayList<String> productList = new ArrayList<String>(); 
		for (int i = 0; i < mSmartHomeProductsList.size(); i++) {
			productList.add(mSmartHomeProductsList.get(i).desc);
		}

		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
				productList);
		mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSmartHomeSpinner.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
		mSmartHomeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						// The spinner also reports a selection on first layout and after
						// setSelection below; when the model equals the stored one, nothing is
						// restarted. Example: nothing stored, position 0 has model "", which
						// equals "", so it returns.
						if (TextUtils.equals(mSmartHomeProductsList.get(position).model,
								Preference.getStringPref(MiHomeApp.getContext(), SMART_PRODUCT, ""))) {
							return;
						}
						Preference.setStringPref(MiHomeApp.getContext(),
								SMART_PRODUCT, mSmartHomeProductsList.get(position).model);
						Preference.setStringPref(MiHomeApp.getContext(),
								SMART_PRODUCT_NAME, mSmartHomeProductsList.get(position).desc);
						Preference.setIntPref(MiHomeApp.getContext(),  SMART_PRODUCT_ID, position);
						MiShowLog.e("SettingsActivity", " set model = " + mSmartHomeProductsList.get(position).model);
						// Zeroing the cached info and the three version counters, and cancelling
						// requests tagged "MiHomeManagerService", means the restarted service
						// starts without data from the previous model.
						MiHomeManagerService.sInfo = null;
						MiHomeManagerService.sVersion = 0;
						MiHomeManagerService.sSettingVersion = 0;
						MiHomeManagerService.sCompareVersion = 0;
						MiHomeApp.getInstance().cancelPendingRequests("MiHomeManagerService");
						startService(new Intent(SettingsActivity.this, MiHomeManagerService.class));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// The saved position is restored only when a model is stored; the resulting callback then
		// matches the stored model and returns early.
		String productName = Preference.getStringPref(MiHomeApp.getContext(),  SMART_PRODUCT, "");
		if (!TextUtils.isEmpty(productName)) {
			int position = Preference.getIntPref(this, SMART_PRODUCT_ID, 0);

			mSmartHomeSpinner.setSelection(position);
		}

		mListView = (ListView) findViewById(R.id.setting_content_list);
		addListData();
		setting_mAdapter = new SetSettingsAdapter(this, R.layout.set_settings_item,
				mDataList);
		mListView.setAdapter(setting_mAdapter);
		// Sizes the list to all its rows so it shows every entry without scrolling inside its
		// parent.
		setListViewHeightBasedOnChildren(mListView);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Adds one row whose "name" column holds the package name.
	 */
	private void insertPkg(String name) {
		ContentResolver cr = getContentResolver();
		Uri query_uri = MiShowProvider.CONTENT_URI;
		ContentValues values = new ContentValues();
		values.put("name", name);
		cr.insert(query_uri, values);
	}

	/**
	 * A null selection deletes every row the provider holds.
	 */
	private void clearPkg() {
		ContentResolver cr = getContentResolver();
		Uri query_uri = MiShowProvider.CONTENT_URI;
		String where = null;
		String[] selectionArgs = null;
		cr.delete(query_uri, where, selectionArgs);
	}

	/**
	 * Reads column index 1 of every row and joins the values with a newline after each one.
	 */
	private StringBuilder getPkgList() {
		StringBuilder sb = new StringBuilder();

		ContentResolver cr = getContentResolver();
		Cursor cursor = cr.query(MiShowProvider.CONTENT_URI, null, null, null, null);
		while (cursor.moveToNext()) {
			String name = cursor.getString(1);
			sb.append(name).append("\n");
		}
		return sb;
	}
	
	/**
	 * Stores only the name in SettingsProvider; fragment_id is not written.
	 */
	public void insertSettings(String name, int fragment_id) {
		ContentResolver cr = getContentResolver();
		Uri query_uri = SettingsProvider.CONTENT_URI;
		ContentValues values = new ContentValues();
		values.put("name", name);
		cr.insert(query_uri, values);
	}

	private void clearSettings() {
		ContentResolver cr = getContentResolver();
		Uri query_uri = SettingsProvider.CONTENT_URI;
		String where = null;
		String[] selectionArgs = null;
		cr.delete(query_uri, where, selectionArgs);
	}
	
	/**
	 * Deletes only the rows whose name column equals the argument.
	 */
	public void clearSettings(String name) {
		ContentResolver cr = getContentResolver();
		Uri query_uri = SettingsProvider.CONTENT_URI;
		String where = "name=?";
		String[] selectionArgs = {name};
		cr.delete(query_uri, where, selectionArgs);
	}
	
	/**
	 * Same format as getPkgList, read from SettingsProvider instead.
	 */
	private StringBuilder getSettingsList() {
		StringBuilder sb = new StringBuilder();

		ContentResolver cr = getContentResolver();
		Cursor cursor = cr.query(SettingsProvider.CONTENT_URI, null, null, null, null);
		while (cursor.moveToNext()) {
			String name = cursor.getString(1);
			sb.append(name).append("\n");
		}
		return sb;
	}

	/**
	 * setting data class
	 */
	public class SettingData {
		public String settingName;// setting name
		public String fragmentName;// setting fragment name
		public boolean selected;// whether the setting is selected
		public SettingData(String settingName, String fragmentName) {
			this.settingName = settingName;
			this.fragmentName = fragmentName;
		}
	}

	@Override
	public void onClick(View v) {
		// Both buttons first force-stop the "com.miui.home" package, before their own handling.
		new MihomeActivityManager(this).forceStopPackage("com.miui.home");
		switch (v.getId()) {
		case R.id.insert_pkg_btn:
                MiHomeApp.getWifiAdmin().changeWifiState(true);
            if (!Preference.getBooleanPref(getApplicationContext(), MiHomeManagerService.PKG_INFO_EXIST, false) &&
                    (MiHomeManagerService.sSettingInfo != null)) {
                for (int i = 0; i < MiHomeManagerService.sSettingInfo.packageList.size(); i++) {
                    insertPkg(MiHomeManagerService.sSettingInfo.packageList.get(i));
                    Preference.setBooleanPref(getApplicationContext(), MiHomeManagerService.PKG_INFO_EXIST, true);
                }
            }
            MiHomeApp.getWifiAdmin().ifConnectWifi();
            mInsertPkgBtn.setEnabled(false);
            mClearPkgBtn.setEnabled(true);

			break;
		case R.id.clear_pkg_btn:
                MiHomeApp.getWifiAdmin().changeWifiState(false);
                clearPkg();
                Preference.setBooleanPref(getApplicationContext(), MiHomeManagerService.PKG_INFO_EXIST, false);
                mInsertPkgBtn.setEnabled(true);
                mClearPkgBtn.setEnabled(false);
			break;
		}
	}

	/** 
	 * set list height
	 * @param listview 
	 */
	public static void setListViewHeightBasedOnChildren(ListView listview) {
		// Each row is measured with a 0 spec (unspecified), so it reports its natural height. The
		// sum of those heights, plus one divider between each pair of rows, becomes the list
		// height. Example: 3 rows of 120 px with a 2 px divider give 360 + 2 × 2 = 364. The cast
		// requires the adapter to be a SetSettingsAdapter.
		if (listview == null)
			return;

		SetSettingsAdapter listAdapter = (SetSettingsAdapter) listview.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		int temp_num = listAdapter.getCount();
		for (int i = 0; i < temp_num; i++) {
			View listItem = listAdapter.getView(i, null, listview);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listview.getLayoutParams();
		params.height = totalHeight
				+ (listview.getDividerHeight() * (temp_num - 1));
		listview.setLayoutParams(params);
	}

	private void addListData() {
		// The list is static, so refilling on a later onCreate would duplicate the three entries.
		if (!mDataList.isEmpty())
			return;

		try{
			SettingData d1 = new SettingData(getString(R.string.wifi),"com.android.settings.wifi.MiuiWifiSettings");
			SettingData d2 = new SettingData(getString(R.string.bluetooth),"com.android.settings.bluetooth.MiuiBluetoothSettings");
			SettingData d3 = new SettingData(getString(R.string.wireless),"com.android.settings.WirelessSettings");

			mDataList.add(d1);
			mDataList.add(d2);
			mDataList.add(d3);
			
			ContentResolver cr = getContentResolver();
			Cursor cursor = cr.query(SettingsProvider.CONTENT_URI, null, null, null, null);
			// Each SettingsProvider row's column 1 is compared with every fragmentName, and a
			// match marks that entry selected; any exception ends filling silently, keeping what
			// was added so far.
			while (cursor.moveToNext()) {
				String temp_fragmentname = cursor.getString(1);
				if(temp_fragmentname != null){
					for(int i = 0; i < mDataList.size(); i ++){
						if(mDataList.get(i).fragmentName.equals(temp_fragmentname)){
							mDataList.get(i).selected=true;
						}
					}
				}
			}
			
		}catch(Exception e){
			
		}
		
	}

	@Override
	public void onStart() {
		super.onStart();
	}
}
