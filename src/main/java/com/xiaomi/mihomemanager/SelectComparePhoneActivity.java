/*
 * Grid picker that shows the phone list passed in the intent, gives the adapter the currently
 * selected phone name, and returns the tapped phone's name and default version to the caller with
 * RESULT_OK. Leaving the screen any other way finishes it with no result set, because onPause ends
 * the activity.
 */
package com.xiaomi.mihomemanager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.xiaomi.mihome.adapter.SelectPhoneAdapter;
import com.xiaomi.mihome.model.SelectPhone;
import com.xiaomi.utils.AppManager;

import java.util.ArrayList;

public class SelectComparePhoneActivity extends Activity {
	
	private String mSelectedPhoneName;
	private ArrayList<SelectPhone> mDataList = new ArrayList<SelectPhone>();
	private GridView mList;
	private SelectPhoneAdapter mAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_compare_phone);
		AppManager.getAppManager().addActivity(this);
		// Must run before the adapter is built, since the adapter receives the list this replaces;
		// a missing "Phone List" extra leaves it null.
		getIntentData();
		mList = (GridView) findViewById(R.id.select_list);
		mAdapter = new SelectPhoneAdapter(SelectComparePhoneActivity.this, 
				R.layout.select_phone_item, mDataList, mSelectedPhoneName);
		mList.setAdapter(mAdapter);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
				
				// Reads the same list the adapter was given, so grid positions line up with list
				// indexes.
				SelectPhone phone = mDataList.get(position);
				
				Intent intent = new Intent();
				intent.putExtra("Compare Phone", phone.getmName());
				intent.putExtra("Compare Version", phone.getmDefaultVersion());
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}
	
	private void getIntentData(){
		mSelectedPhoneName = getIntent().getStringExtra("Selected Phone");	
		mDataList = getIntent().getParcelableArrayListExtra("Phone List");
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		AppManager.getAppManager().removeActivity(this);
		finish();
	}


}
