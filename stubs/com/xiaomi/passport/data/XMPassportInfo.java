// Stand-in for the vendor sign-in SDK's XMPassportInfo: the signed-in account's user id and service token, read from MiAccountManager.
package com.xiaomi.passport.data;

import android.content.Context;

import com.xiaomi.passport.accountmanager.MiAccountManager;
import com.xiaomi.passport.servicetoken.ServiceTokenResult;

public class XMPassportInfo {
    private final String mUserId;
    private final String mServiceToken;

    private XMPassportInfo(String userId, String serviceToken) {
        mUserId = userId;
        mServiceToken = serviceToken;
    }

    /**
     * Null when no account is signed in.
     */
    public static XMPassportInfo build(Context context, String sid) {
        ServiceTokenResult result = MiAccountManager.get(context).getServiceToken(context, sid).get();
        return result.userId == null ? null : new XMPassportInfo(result.userId, result.serviceToken);
    }

    public String getServiceToken() {
        return mServiceToken;
    }

    public String getUserId() {
        return mUserId;
    }

    /**
     * The token is kept locally and never expires, so there is nothing to refresh.
     */
    public void refreshAuthToken(Context context) {
    }
}
