/*
 * Lists SettingsActivity.SettingData rows, each a name and a checkbox, and turns a checkbox click
 * into adding or removing that setting in the activity. The list is held in a static field, so
 * every instance of the adapter shares it and each constructor call replaces it. Each click calls
 * the activity first, then flips the stored selected flag.
 */
package com.xiaomi.mihome.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.xiaomi.mihomemanager.R;
import com.xiaomi.mihomemanager.SettingsActivity;

import java.util.List;

public class SetSettingsAdapter extends BaseAdapter{
	private LayoutInflater mInflater;
	private SettingsActivity mContext;
	private int mResId;
	private static List<SettingsActivity.SettingData> temp_mList;
	
	public SetSettingsAdapter(SettingsActivity context,int resId,List<SettingsActivity.SettingData> list) {
		mContext = context;
		mResId = resId;
		mInflater = LayoutInflater.from(context);
		temp_mList = list;
	} 
	
	@Override
	public int getCount() {
		return temp_mList.size();
	}

	@Override
	public Object getItem(int position) {
		return temp_mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	static class ViewHolder{
		TextView name;
		CheckBox selected;
	}
	
	@Override
	public View getView(final int position, View convertView,
						ViewGroup parent) {
		final ViewHolder holder;
		if(convertView == null){
			convertView = mInflater.inflate(mResId,null);
			holder = new ViewHolder();
			holder.name = (TextView)convertView.findViewById(R.id.settings_tv);
			holder.selected = (CheckBox)convertView.findViewById(R.id.settings_cb);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(temp_mList.get(position).settingName);
		holder.selected.setChecked(temp_mList.get(position).selected);
		// A fresh listener is set on every bind, replacing the one from the row's earlier
		// position, so a click acts on the position shown now.
		final int temp_position = position;
		holder.selected.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The branch follows the stored flag, not the checkbox's own state, so the data
				// decides whether to clear or insert.
				boolean isChecked = temp_mList.get(temp_position).selected;
				if(isChecked){
					mContext.clearSettings(temp_mList.get(temp_position).fragmentName); //从设置界面删除指定功能
					temp_mList.get(temp_position).selected = false;
				}else{
					// The slot passed is position + 1, so the row at position 2 asks for slot 3.
					mContext.insertSettings(temp_mList.get(temp_position).fragmentName, temp_position + 1); // 在设置界面添加指定功能
					temp_mList.get(temp_position).selected = true;
				}			
			}	
		});
		
		return convertView;
	}

}
