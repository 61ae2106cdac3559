// Stand-in for the vendor sign-in SDK's AccountHelper: the signed-in account from MiAccountManager.
package com.xiaomi.passport.utils;

import android.accounts.Account;
import android.content.Context;

import com.xiaomi.passport.accountmanager.MiAccountManager;

public class AccountHelper {

    /**
     * Null when no account is signed in.
     */
    public static Account getXiaomiAccount(Context context) {
        Account[] accounts = MiAccountManager.get(context).getAccountsByType("com.xiaomi");
        return accounts.length > 0 ? accounts[0] : null;
    }

    private AccountHelper() {
    }
}
