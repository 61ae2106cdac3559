/*
 * Lists SelectPhone entries with image, name and price, and shows a check icon on the row whose
 * name equals the name given at construction. Views are reused through a ViewHolder stored as the
 * row tag, so each bind sets the icon visibility both ways to clear state left by an earlier row.
 */
package com.xiaomi.mihome.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.xiaomi.mihome.model.SelectPhone;
import com.xiaomi.mihomemanager.R;

import java.util.ArrayList;
import java.util.List;

public class SelectPhoneAdapter extends ArrayAdapter<SelectPhone> {
	private LayoutInflater mLayoutInflater;
	private Context mContext;
	private int mResId;
	private List<SelectPhone> mList = new ArrayList<SelectPhone>();
	private String mSelectedPhone;

	public SelectPhoneAdapter(Context context, int resId,
			List<SelectPhone> objects, String SelectedPhone) {
		// The list also goes to the base adapter, so getItem reads from it while getCount reads
		// the same list through mList.
		super(context, resId, objects);
		mLayoutInflater = LayoutInflater.from(context);
		mResId = resId;
		mContext = context;
		mList = objects;
		mSelectedPhone = SelectedPhone;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		SelectPhone phone = getItem(position);
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(mResId, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView
					.findViewById(R.id.selected_icon);
			holder.img = (ImageView) convertView
					.findViewById(R.id.phone_image);
			holder.name = (TextView) convertView
					.findViewById(R.id.phone_name);
			holder.price = (TextView) convertView
					.findViewById(R.id.phone_price);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// TextUtils.equals treats two nulls as equal, so with a null selected name any phone whose
		// name is null shows the icon.
		if(TextUtils.equals(phone.getmName(), mSelectedPhone)) {
			holder.icon.setVisibility(View.VISIBLE);
		} else {
			holder.icon.setVisibility(View.GONE);
		}
		// Picasso cancels an earlier pending request on a reused ImageView before loading into it,
		// so a recycled row does not later receive the previous phone's picture.
		Picasso.with(mContext).load(phone.getmImgUrl()).placeholder(R.drawable.default_pic_large).into(holder.img);
		holder.name.setText(phone.getmName());
		holder.price.setText(phone.getmPrice());

		return convertView;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	private static class ViewHolder {
		public ImageView img;
		public ImageView icon;
		public TextView price;
		public TextView name;
	}
}
