// Stand-in for the vendor sign-in SDK's MiAccountManager: an in-memory account store with no sign-in screen and no server. No account exists until a test calls addTestAccount; until then every sign-in (addAccount) is cancelled.
package com.xiaomi.passport.accountmanager;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.xiaomi.passport.servicetoken.ServiceTokenFuture;
import com.xiaomi.passport.servicetoken.ServiceTokenResult;

import java.util.concurrent.TimeUnit;

public class MiAccountManager {
    private static final String ACCOUNT_TYPE = "com.xiaomi";
    private static MiAccountManager sInstance;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private boolean mUseSystem;
    /**
     * The account a test added, which the next sign-in signs in.
     */
    private Account mAccount;
    private String mServiceToken;
    private boolean mSignedIn;

    public static synchronized MiAccountManager get(Context context) {
        if (sInstance == null) {
            sInstance = new MiAccountManager();
        }
        return sInstance;
    }

    /**
     * For tests only: stores the account (a non-empty user id) and its service token. It is
     * signed in by the next addAccount, as if its owner had signed in on the sign-in screen.
     */
    public synchronized void addTestAccount(String userId, String serviceToken) {
        mAccount = new Account(userId, ACCOUNT_TYPE);
        mServiceToken = serviceToken;
        mSignedIn = false;
    }

    public synchronized void setUseLocal() {
        mUseSystem = false;
    }

    public synchronized void setUseSystem() {
        mUseSystem = true;
    }

    public synchronized boolean isUseSystem() {
        return mUseSystem;
    }

    public synchronized boolean isUseLocal() {
        return !mUseSystem;
    }

    /**
     * The signed-in account of this type, or none.
     */
    public synchronized Account[] getAccountsByType(String type) {
        return mSignedIn && mAccount.type.equals(type) ? new Account[]{mAccount} : new Account[0];
    }

    /**
     * Signs in the stored account: the result holds KEY_BOOLEAN_RESULT true. With no account
     * stored, the sign-in is cancelled (getResult throws OperationCanceledException).
     */
    public synchronized AccountManagerFuture<Bundle> addAccount(String accountType, String authTokenType,
            String[] requiredFeatures, Bundle options, Activity activity,
            AccountManagerCallback<Bundle> callback, Handler handler) {
        if (mAccount == null) {
            return finish(new Result<Bundle>(null, null), callback, handler);
        }
        mSignedIn = true;
        Bundle bundle = accountBundle();
        bundle.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, true);
        return finish(new Result<>(bundle, null), callback, handler);
    }

    /**
     * Drops the account if it is the signed-in one; the result tells whether it was.
     */
    public synchronized AccountManagerFuture<Boolean> removeAccount(Account account,
            AccountManagerCallback<Boolean> callback, Handler handler) {
        boolean removed = mSignedIn && mAccount.equals(account);
        if (removed) {
            mAccount = null;
            mServiceToken = null;
            mSignedIn = false;
        }
        return finish(new Result<>(removed, null), callback, handler);
    }

    /**
     * The signed-in account's token under KEY_AUTHTOKEN; an AuthenticatorException for any other
     * account.
     */
    public synchronized AccountManagerFuture<Bundle> getAuthToken(Account account, String authTokenType,
            Bundle options, Activity activity, AccountManagerCallback<Bundle> callback, Handler handler) {
        if (!mSignedIn || !mAccount.equals(account)) {
            return finish(new Result<Bundle>(null, new AuthenticatorException("account not signed in")), callback, handler);
        }
        Bundle bundle = accountBundle();
        bundle.putString(AccountManager.KEY_AUTHTOKEN, mServiceToken);
        return finish(new Result<>(bundle, null), callback, handler);
    }

    /**
     * The result carries no user id or token when no account is signed in.
     */
    public synchronized ServiceTokenFuture getServiceToken(Context context, String sid) {
        return mSignedIn
                ? new ServiceTokenFuture(new ServiceTokenResult(sid, mAccount.name, mServiceToken))
                : new ServiceTokenFuture(new ServiceTokenResult(sid, null, null));
    }

    private Bundle accountBundle() {
        Bundle bundle = new Bundle();
        bundle.putString(AccountManager.KEY_ACCOUNT_NAME, mAccount.name);
        bundle.putString(AccountManager.KEY_ACCOUNT_TYPE, mAccount.type);
        return bundle;
    }

    /**
     * The callback runs on handler's thread, or on the main thread when handler is null.
     */
    private <V> Result<V> finish(final Result<V> result, final AccountManagerCallback<V> callback, Handler handler) {
        if (callback != null) {
            (handler != null ? handler : mMainHandler).post(() -> callback.run(result));
        }
        return result;
    }

    /**
     * A finished request: a value, an error, or (both null) a cancelled one.
     */
    private static class Result<V> implements AccountManagerFuture<V> {
        private final V mValue;
        private final AuthenticatorException mError;

        Result(V value, AuthenticatorException error) {
            mValue = value;
            mError = error;
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            return false;
        }

        @Override
        public boolean isCancelled() {
            return mValue == null && mError == null;
        }

        @Override
        public boolean isDone() {
            return true;
        }

        @Override
        public V getResult() throws OperationCanceledException, AuthenticatorException {
            if (mError != null) {
                throw mError;
            }
            if (mValue == null) {
                throw new OperationCanceledException("no account to sign in");
            }
            return mValue;
        }

        @Override
        public V getResult(long timeout, TimeUnit unit) throws OperationCanceledException, AuthenticatorException {
            return getResult();
        }
    }
}
