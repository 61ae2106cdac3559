/*
 * Backs a ListView of settings rows, each with a name label and a checkbox that shows and toggles
 * one SettingsActivity.SettingData entry. getView inflates or reuses a row, caches its two views
 * in a ViewHolder, and wires the checkbox so that a click calls back into the SettingsActivity and
 * then flips the entry's selected flag. The list lives in a static field, so every instance reads
 * whichever list was passed to the most recent constructor.
 */
package com.xiaomi.mihomemanager.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.xiaomi.mihomemanager.R;
import com.xiaomi.mihomemanager.ui.SettingsActivity;

import java.util.List;

public class SetSettingsAdapter extends BaseAdapter {

    /**
     * Static, so it is shared by all instances and replaced on each construction; getCount,
     * getItem and getView all read it.
     */
    private static List<SettingsActivity.SettingData> temp_mList;
    private int mResId;
    private LayoutInflater mInflater;
    private SettingsActivity mContext;

    public SetSettingsAdapter(SettingsActivity context, int resId, List<SettingsActivity.SettingData> list) {
        mContext = context;
        mResId = resId;
        mInflater = LayoutInflater.from(context);
        // Not copied, so the selected flags written in getView change the caller's SettingData
        // objects directly.
        temp_mList = list;
    }
    /**
     * Holds the row's two child views in the row's tag, so reused rows skip findViewById.
     */
    static class ViewHolder {
        TextView name;
        CheckBox selected;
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
        // The position doubles as the id, so ids follow the list order rather than the items.
        return position;
    }

    @Override
    public View getView(int temp_position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null) {
            // No parent is passed to inflate, so the root layout params of the row resource are
            // not applied.
            convertView = mInflater.inflate(mResId, null);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.settings_tv);
            holder.selected = (CheckBox) convertView.findViewById(R.id.settings_cb);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.name.setText(temp_mList.get(temp_position).settingName);
        holder.selected.setChecked(temp_mList.get(temp_position).selected);
        // A new listener is set on every bind, so a reused checkbox always acts on the position it
        // now shows.
        holder.selected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (temp_mList.get(temp_position).selected == true) {
                    mContext.clearSettings(temp_mList.get(temp_position).fragmentName);
                    temp_mList.get(temp_position).selected = false;
                } else {
                    // The position is passed 1-based, so the first row inserts at 1.
                    mContext.insertSettings(temp_mList.get(temp_position).fragmentName, temp_position + 1);
                    temp_mList.get(temp_position).selected = true;
                }
            }
        });
        return convertView;
    }

}
