/*
 * Lets the user pick the smart product the app presents, from a searchable list that starts with a
 * fixed MiPhone entry. The entries after it come from the service's settings or, failing that, the
 * cached settings JSON. Typing two or more characters filters the shown entries after a 500 ms
 * pause, and shorter input rebuilds the full list. Picking an entry saves its model, type,
 * description and name in Preference and restarts MiHomeManagerService with its static state
 * cleared, and SplashActivity's content request and startTargetActivity read that state.
 */
package com.xiaomi.mihomemanager.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.xiaomi.mihomelib.network.utils.GsonUtils;
import com.xiaomi.mihomemanager.MiHomeApp;
import com.xiaomi.mihomemanager.R;
import com.xiaomi.mihomemanager.adapter.SwitchContentAdapter;
import com.xiaomi.mihomemanager.model.SettingInfo;
import com.xiaomi.mihomemanager.service.MiHomeManagerService;
import com.xiaomi.mihomemanager.utils.CharacterParser;
import com.xiaomi.mihomemanager.utils.Preference;
import com.xiaomi.mihomemanager.utils.ToastUtils;
import com.xiaomi.mihomemanager.widget.ClearEditText;

import java.util.ArrayList;
import java.util.List;

public class SwitchContentActivity extends AppCompatActivity implements SwitchContentAdapter.OnContentItemClickListener {
	private RecyclerView mRecyclerView;
	/**
	 * The current choice's description, handed to the adapter: the saved SMART_PRODUCT_DESC when a
	 * product model is saved, otherwise MiPhone.
	 */
	private String mDefaultDesc;
	private SwitchContentAdapter mAdapter;
	private List<SettingInfo.SmartProductItem> mSmartHomeProductsList = new ArrayList<SettingInfo.SmartProductItem>();
	// The entries loaded at start. mSmartHomeProductsList is the adapter's own list, which
	// updateData empties and refills with whatever is shown.
	private final List<SettingInfo.SmartProductItem> mLoadedList = new ArrayList<>();
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private CharacterParser characterParser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_switch);
		// initData must run before the adapter is built at the end of onCreate, since it fills the
		// list and sets the mDefaultDesc the adapter receives.
		initData();
		characterParser = CharacterParser.getInstance();
		ClearEditText query = (ClearEditText) this.findViewById(R.id.search_content_edittext);
		query.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				final String filterStr = s.toString().trim();
				// Each keystroke cancels any pending filter, so only the last text typed within
				// 500 ms is filtered. Typing ab and then abc quickly filters only abc.
				mHandler.removeCallbacksAndMessages(null);
				// Fewer than two characters resets the list to "MiPhone" plus the service's live
				// settings. Without them, the entries loaded at start are used.
				if (TextUtils.isEmpty(filterStr) || filterStr.length() < 2) {
					List<SettingInfo.SmartProductItem> smartProductList = new ArrayList<>();
					smartProductList.add(new SettingInfo.SmartProductItem("MiPhone", "", "MiPhone"));
					if (MiHomeManagerService.sSettingInfo != null) {
						smartProductList.addAll(MiHomeManagerService.sSettingInfo.smartProductList);
					} else {
						// mLoadedList always begins with the MiPhone entry from initData, so
						// subList from index 1 skips that entry and never fails. With only MiPhone
						// loaded it yields an empty list.
						smartProductList.addAll(mLoadedList.subList(1, mLoadedList.size()));
					}
					mAdapter.updateData(smartProductList);
				} else {
					mHandler.postDelayed(() -> filterData(filterStr), 500);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		this.findViewById(R.id.switch_go_back).setOnClickListener(v -> {
			finish();
		});
		((TextView) this.findViewById(R.id.switch_title)).setText(R.string.swich_content);

		mRecyclerView = (RecyclerView) findViewById(R.id.content_recyclerView);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

		mAdapter = new SwitchContentAdapter(mSmartHomeProductsList, mRecyclerView, mDefaultDesc);
		mAdapter.setOnDeviceClickListener(this);
		mRecyclerView.setAdapter(mAdapter);

	}

	private void initData() {
		// MiPhone always comes first. The service's live settings are preferred, then the
		// settings_data cache; with neither, only MiPhone remains and a no-data toast is shown.
		mSmartHomeProductsList.add(new SettingInfo.SmartProductItem("MiPhone", "", "MiPhone"));
		if (MiHomeManagerService.sSettingInfo != null) {
			mSmartHomeProductsList.addAll(MiHomeManagerService.sSettingInfo.smartProductList);
		} else {
			String result = Preference.getStringPref(MiHomeApp.getContext(), "settings_data", "");
			if (!TextUtils.isEmpty(result)) {
				SettingInfo info = GsonUtils.getInstance().fromJson(result, SettingInfo.class);
				mSmartHomeProductsList.addAll(info.smartProductList);
			} else {
				ToastUtils.show(this, this.getString(R.string.no_data));
			}
		}
		// The saved description is used only when a product model is saved as well.
		if (!TextUtils.isEmpty(Preference.getStringPref(MiHomeApp.getContext(), SettingsActivity.SMART_PRODUCT_MODEL, ""))) {
			mDefaultDesc = Preference.getStringPref(this, SettingsActivity.SMART_PRODUCT_DESC, "");
		} else {
			mDefaultDesc = "MiPhone";
		}
		mLoadedList.addAll(mSmartHomeProductsList);
	}

	/**
	 * Works on the list the adapter currently holds. An entry matches when its description
	 * contains the text or characterParser.getSelling of the description starts with it, and each
	 * match is copied with its desc, picModel and type.
	 */
	private void filterData(String filterStr) {
		if (mSmartHomeProductsList.isEmpty()) {
			return;
		}
		List<SettingInfo.SmartProductItem> filterDateList = new ArrayList<>();

		if (!TextUtils.isEmpty(filterStr)) {
			for (SettingInfo.SmartProductItem sortModel : mSmartHomeProductsList) {
				String name = sortModel.desc;
				String selling = characterParser.getSelling(name);
				if (name.contains(filterStr) || selling.startsWith(filterStr)) {
					filterDateList.add(new SettingInfo.SmartProductItem(sortModel.desc, sortModel.picModel, sortModel.type));
				}
			}
			// When nothing matches, the adapter keeps its current entries instead of showing an
			// empty list.
			if (filterDateList.size() > 0) {
				mAdapter.updateData(filterDateList);
			}
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any pending filter so that it cannot run after the activity is destroyed.
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}
	}

	@Override
	public void onContentItemClick(int position) {
		// The position indexes the adapter's current list, so in a filtered view the saved entry
		// is the one the user sees. info_data is cleared along with the chosen product's fields.
		Preference.setStringPref(MiHomeApp.getContext(), "info_data", "");
		Preference.setStringPref(MiHomeApp.getContext(), SettingsActivity.SMART_PRODUCT_MODEL, mSmartHomeProductsList.get(position).picModel);
		Preference.setStringPref(MiHomeApp.getContext(), SettingsActivity.SMART_PRODUCT_TYPE, mSmartHomeProductsList.get(position).type);
		Preference.setStringPref(MiHomeApp.getContext(), SettingsActivity.SMART_PRODUCT_DESC, mSmartHomeProductsList.get(position).desc);
		Preference.setStringPref(MiHomeApp.getContext(), SettingsActivity.SMART_PRODUCT_NAME, mSmartHomeProductsList.get(position).name);
		// Clearing sInfo and the version counters before the service starts makes
		// SplashActivity.startTargetActivity poll until sInfo is set again.
		MiHomeManagerService.sInfo = null;
		MiHomeManagerService.sVersion = 0;
		MiHomeManagerService.sSettingVersion = 0;
		MiHomeManagerService.sCompareVersion = 0;
		startService(new Intent(this, MiHomeManagerService.class));
	}
}
