/*
 * Records the power-off in the shared behaviour data whenever this receiver fires. It then starts
 * the system shutdown activity without a confirmation prompt.
 */
package com.xiaomi.mihome.background;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.xiaomi.mihomemanager.utils.AppBehaviorData;

public class PowerOffReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Kept for the behaviour upload after the next boot.
		AppBehaviorData.getInstance().setPower_off();
		Intent off_intent = new Intent(
				"android.intent.action.ACTION_REQUEST_SHUTDOWN");
		// A false confirm extra asks the shutdown activity to skip its confirmation dialog.
		off_intent.putExtra("android.intent.extra.KEY_CONFIRM", false);
		off_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(off_intent);

	}

}
