// Stand-in for the vendor sign-in SDK's PassportCAExternalImpl: the app's CA-token helper, with nothing to do in the stand-in.
package com.xiaomi.passport;

import android.content.Context;

import com.xiaomi.accountsdk.account.PassportCATokenManager;

public class PassportCAExternalImpl implements PassportCATokenManager.PassportCAExternal {

    public PassportCAExternalImpl(Context context) {
    }
}
