/*
 * Reacts to Wi-Fi network-state broadcasts. Builds on the "suning" channel do nothing, and nothing
 * happens while Wi-Fi is off. Otherwise, for each state-change broadcast that carries network
 * info, it calls changeWifiState(true) and logs the detailed state. On CONNECTED it also posts a
 * NetRequestEvent on the default EventBus for its subscribers.
 */
package com.xiaomi.mihome.background;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.mihomemanager.model.NetRequestEvent;
import com.xiaomi.mihomemanager.utils.ChannelUtil;
import com.xiaomi.mihomemanager.utils.MiShowLog;
import com.xiaomi.mihomemanager.utils.WifiUtils;

import org.greenrobot.eventbus.EventBus;

public class WifiStateReceiver extends BroadcastReceiver {
    private static final String TAG = "WifiStateReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // The channel check comes first, so "suning" builds skip even the Wi-Fi state lookup.
        if (TextUtils.equals(ChannelUtil.getChannel(), "suning")) {
            return;
        }

        // This check runs before the action filter. Any broadcast that arrives while Wi-Fi is off
        // therefore stops here after one debug log.
        boolean isOpen = WifiUtils.getWifiAdmin().getWifiState();
        if(!isOpen){
            MiShowLog.d(TAG, "isOpen == false");
            return;
        }

        if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            Parcelable parcelableExtra = intent
                    .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            // Without the extra there is no state to read. Nothing further happens, not even the
            // changeWifiState call.
            if (null != parcelableExtra) {
                NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
                // This call runs on every state change that carries network info, whatever the
                // detailed state, and it runs before the switch.
                WifiUtils.getWifiAdmin().changeWifiState(true);

                // 获取联网状态的NetWorkInfo对象
                // 获取的状态信息
                switch (networkInfo.getDetailedState()) {
                    case IDLE:
                        MiShowLog.d(TAG, networkInfo.getDetailedState().toString());
                        break;
                    case SCANNING:
                        MiShowLog.d(TAG, networkInfo.getDetailedState().toString());
                        break;
                    case CONNECTING:
                        MiShowLog.d(TAG, networkInfo.getDetailedState().toString());
                        break;
                    case AUTHENTICATING:
                        MiShowLog.d(TAG, networkInfo.getDetailedState().toString());
                        break;
                    case OBTAINING_IPADDR:
                        MiShowLog.d(TAG, networkInfo.getDetailedState().toString());
                        break;
                    case CONNECTED:
                        MiShowLog.d(TAG, networkInfo.getDetailedState().toString());
                        // CONNECTED is the only state that does more than log. One event is posted
                        // per CONNECTED broadcast, so repeated broadcasts post repeated events.
                        EventBus.getDefault().post(new NetRequestEvent("net_request"));
                        break;
                    case SUSPENDED:
                        MiShowLog.d(TAG, networkInfo.getDetailedState().toString());
                        break;
                    case DISCONNECTING:
                        // Only this state is logged with Log.e under the "APActivity" tag instead
                        // of through MiShowLog with TAG. Filtering logs by TAG will miss it.
                        Log.e("APActivity", networkInfo.getDetailedState().toString());
                        break;
                    case DISCONNECTED:
                        MiShowLog.d(TAG, networkInfo.getDetailedState().toString());
                        break;
                    case FAILED:
                        MiShowLog.d(TAG, networkInfo.getDetailedState().toString());
                        break;
                    case BLOCKED:
                        MiShowLog.d(TAG, networkInfo.getDetailedState().toString());
                        break;
                    case VERIFYING_POOR_LINK:
                        MiShowLog.d(TAG, networkInfo.getDetailedState().toString());
                        break;
                    // Any detailed state not listed above is ignored.
                    default:
                        break;
                }
            }
        }
    }
}
