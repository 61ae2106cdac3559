/*
 * Keeps one static, swappable implementation of the social-network account operations: adding an
 * account for a given social network type, and unbinding a social network from an account. Callers
 * get the implementation through getInstance, so setSnsAuthenticatorInterface must run first;
 * until then, both calls fail.
 */
package com.xiaomi.passport.accountmanager;

import android.content.Context;
import android.os.Bundle;

import com.xiaomi.accounts.AccountAuthenticatorResponse;
import com.xiaomi.accountsdk.request.AccessDeniedException;
import com.xiaomi.accountsdk.request.AuthenticationFailureException;
import com.xiaomi.accountsdk.request.CipherException;
import com.xiaomi.accountsdk.request.InvalidResponseException;
import com.xiaomi.accountsdk.utils.AccountLog;
import com.xiaomi.passport.data.XMPassportInfo;

import java.io.IOException;

public class SnsAuthenticator {

    public interface SnsAuthenticatorInterface {
        Bundle addAccount(Context context, AccountAuthenticatorResponse response, String services, String snsType,
                          String[] requiredFeatures, Bundle optionsBundle);

        /**
         * Declares the network, request and encryption exceptions that an implementation may throw
         * while unbinding.
         */
        boolean unBindSNS(XMPassportInfo xiaomiAccountInfo, String snsType) throws IOException, AccessDeniedException,
                AuthenticationFailureException, InvalidResponseException, CipherException;
    }

    /**
     * Placeholder used until an implementation is installed; each method logs an error and throws
     * IllegalArgumentException instead of returning a result.
     */
    private static SnsAuthenticatorInterface mDefault = new SnsAuthenticatorInterface() {
        @Override
        public Bundle addAccount(Context context, AccountAuthenticatorResponse response, String services, String snsType,
                                 String[] requiredFeatures, Bundle optionsBundle) {
            AccountLog.e("SnsAuthenticator", "please set setSnsAuthenticatorInterface");
            throw new IllegalArgumentException("addAccount:please set setSnsAuthenticatorInterface");
        }

        @Override
        public boolean unBindSNS(XMPassportInfo xiaomiAccountInfo, String snsType) throws IOException, AccessDeniedException,
                AuthenticationFailureException, InvalidResponseException, CipherException {
            AccountLog.e("SnsAuthenticator", "please set setSnsAuthenticatorInterface");
            throw new IllegalArgumentException("unBindSNS:please set setSnsAuthenticatorInterface");
        }
    };

    /**
     * Returns whatever is currently installed, so callers see a later replacement only on their
     * next call.
     */
    public static SnsAuthenticatorInterface getInstance() {
        return mDefault;
    }


    /**
     * Overwrites the shared implementation for all later getInstance calls; passing null makes
     * getInstance return null.
     */
    public static void setSnsAuthenticatorInterface(SnsAuthenticatorInterface snsAuthenticatorInterface) {
        mDefault = snsAuthenticatorInterface;
    }

}
