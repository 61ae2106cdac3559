/*
 * Opens the settings screen when a secret-code broadcast arrives whose data URI host equals
 * "6666". Every other broadcast is ignored.
 */
package com.xiaomi.mihome.background;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.xiaomi.mihomemanager.ui.SettingsActivity;

public class OpenSettingsCmdReceiver extends BroadcastReceiver {

	private static final String SECRET_CODE = "android.provider.Telephony.SECRET_CODE";

	@Override
	public void onReceive(Context context, Intent intent) {
		// The action is compared first, so the URI host is read only for secret-code broadcasts.
		if (TextUtils.equals(SECRET_CODE, intent.getAction())
				&& TextUtils.equals(intent.getData().getHost(), "6666")) {
			// 打开设置界面
			Intent it = new Intent(context, SettingsActivity.class);
			// The code's URI may carry the model and region that the settings screen offers to set.
			it.setData(intent.getData());
			// A receiver's context is not an activity, so the new-task flag is needed for
			// startActivity to succeed.
			it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(it);

		}

	}

}
