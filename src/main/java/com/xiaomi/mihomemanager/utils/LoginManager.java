/*
 * Manages sign-in through miAccountManager. A process-wide instance created by init adds a local
 * or system account, removes it, and fetches auth or service tokens. Login and logout results go
 * to two single listeners set through setters and to a static, concurrent set of AccountListener
 * objects. A successful login stores the service token and user id in preferences, which
 * getServiceToken and getUserId read back and clearLoginInfo empties. getInstance returns null
 * until init has run.
 */
package com.xiaomi.mihomemanager.utils;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.xiaomi.accountsdk.account.PassportCATokenManager;
import com.xiaomi.mihomemanager.R;
import com.xiaomi.passport.PassportCAExternalImpl;
import com.xiaomi.passport.accountmanager.MiAccountManager;
import com.xiaomi.passport.data.XMPassportInfo;
import com.xiaomi.passport.servicetoken.ServiceTokenResult;
import com.xiaomi.passport.utils.AccountHelper;
import com.xiaomi.passport.utils.RuntimePermissionActor;
import com.xiaomi.passport.utils.RuntimePermissionHelper;

import java.io.IOException;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class LoginManager {
    /**
     * Service id used for every account, auth-token and service-token request in this class.
     */
    private static final String PASSPORT_API_SID = "mi_show_api";
    private static final String TAG = "LoginManager";
    /**
     * Set only by init. Later init calls keep the first instance and its context.
     */
    private static LoginManager instance;
    private Context context;
    private OnLoginResultListener loginResultListener;
    private OnLoginOutListener loginOutListener;
    private MiAccountManager miAccountManager;

    public void setLoginResultListener(OnLoginResultListener loginResultListener) {
        this.loginResultListener = loginResultListener;
    }

    public void setLoginOutListener(OnLoginOutListener loginOutListener) {
        this.loginOutListener = loginOutListener;
    }

    /**
     * Synchronized with removal. A listener that is already registered is not added again.
     */
    public synchronized void addLoginListener(AccountListener accountListener) {
        if (accountListener == null)
            return;
        if (!accountListenerSet.contains(accountListener)) {
            accountListenerSet.add(accountListener);
        }
    }

    public synchronized void removeLoginListener(AccountListener accountListener) {
        if (accountListener == null)
            return;
        if (accountListenerSet != null) {
            accountListenerSet.remove(accountListener);
        }
    }

    /**
     * Private, so instances come only from init. It also registers with the PassportCATokenManager
     * singleton a CA provider built on the application context.
     */
    private LoginManager(Context context) {
        this.context = context;
        miAccountManager = MiAccountManager.get(context);
        PassportCATokenManager.getInstance()
                .setPassportCAExternal(new PassportCAExternalImpl(context.getApplicationContext()));

    }

    /**
     * Static and backed by a ConcurrentHashMap, so listeners can be added or removed while a
     * notification loop iterates over the set.
     */
    protected static Set<AccountListener> accountListenerSet = Collections.newSetFromMap(
            new ConcurrentHashMap<>());

    /**
     * Only the first call creates the instance, and the context passed then is the one kept.
     */
    public static void init(Context context) {
        if (instance == null) {
            instance = new LoginManager(context);
        }
    }

    public static LoginManager getInstance() {
        return instance;
    }

    /**
     * Switches miAccountManager to local mode before starting the add-account flow.
     */
    public void addLocalAccount(Activity activity) {
        if (miAccountManager == null)
            return;
        miAccountManager.setUseLocal();
        addAccount(activity);
    }

    /**
     * Does nothing when an account already exists. Otherwise it starts the add-account UI on
     * activity, and the callback reads KEY_BOOLEAN_RESULT to choose between onLoginSuccess and
     * onLoginFailed.
     */
    private void addAccount(Activity activity) {
        if (isLogin()) return;
        Bundle options = new Bundle();
        miAccountManager.addAccount("com.xiaomi", PASSPORT_API_SID, null, options, activity,
                new AccountManagerCallback<Bundle>() {
                    @Override
                    public void run(AccountManagerFuture<Bundle> future) {

                        try {
                            boolean result = future.getResult().getBoolean(AccountManager.KEY_BOOLEAN_RESULT);
                            if (result) {
                                // The token and user id are stored before listeners are told.
                                // getXMServiceToken can return null, and that null is passed on to
                                // the listeners.
                                XMPassportInfo info = getXMServiceToken();
                                onLoginSuccess(info);
                            } else {
                                onLoginFailed();
                            }

                        } catch (OperationCanceledException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (AuthenticatorException e) {
                            e.printStackTrace();
                        }
                    }
                }, null);
    }


    /**
     * Switches to system mode, then checks the GET_ACCOUNTS permission. The add-account flow
     * starts only when the permission is granted and no account exists.
     */
    public void addSystemAccount(Activity activity) {
        if (miAccountManager == null) return;
        miAccountManager.setUseSystem();
        checkSystemDangerousPermission(activity);
    }

    private void checkSystemDangerousPermission(Activity activity) {
        // The permission helper is built with request code 1 and explanation dialog texts, and it
        // runs one of the two runnables depending on whether the permission is granted.
        new RuntimePermissionHelper.Builder()
                .runnableIfDenied(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, "No permission for GET_ACCOUNT",
                                Toast.LENGTH_SHORT).show();
                    }
                })
                .runnableIfGranted(new Runnable() {
                    @Override
                    public void run() {
                        // Here permission granted and we can check now whether there is a system account or not.
                        // If has an system account, we can use system directly. Otherwise, we add an account first.
                        Account account = AccountHelper.getXiaomiAccount(activity);
                        if (account == null) {
                            addAccount(activity);
                        }
                    }
                })
                .actor(new RuntimePermissionActor.Builder()
                        .activity(activity)
                        .requestCode(1)
                        .requestedPermission(Manifest.permission.GET_ACCOUNTS)
                        .explainDialogOkText(android.R.string.ok)
                        .explainDialogCancelText(android.R.string.cancel)
                        .explainDialogTitle(R.string.get_account_dialog_title)
                        .explainDialogMessage(R.string.get_account_dialog_message)
                        .build())
                .build()
                .checkAndRun();
    }


    /**
     * Checks only whether AccountHelper finds an account; the stored preference values are not
     * consulted.
     */
    public boolean isLogin() {
        Account account = AccountHelper.getXiaomiAccount(context);
        return account != null;
    }

    /**
     * In system mode this only switches back to local mode: no account is removed and no listener
     * is notified. In local mode it removes the current account and reports the future's result
     * through onLoginOut.
     */
    public void removeAccount() {
        if (miAccountManager == null) return;


        if (miAccountManager.isUseSystem()) {
            miAccountManager.setUseLocal();
        } else if (miAccountManager.isUseLocal()) {
            Account account = AccountHelper.getXiaomiAccount(context);
            if (account == null) return;
            miAccountManager.removeAccount(account, new AccountManagerCallback<Boolean>() {
                        @Override
                        public void run(AccountManagerFuture<Boolean> future) {
                            try {
                                boolean result = future.getResult();
                                onLoginOut(result);
                            } catch (OperationCanceledException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            } catch (AuthenticatorException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    , null);
        }

    }


    /**
     * Requests an auth token for the current account. The token is only logged as received or null
     * and is not stored.
     */
    public void getAuthorToken(Activity activity) {
        if (miAccountManager == null) return;
        Account xiaomiAccount = AccountHelper.getXiaomiAccount(context);
        if (xiaomiAccount == null) return;

        miAccountManager.getAuthToken(xiaomiAccount, PASSPORT_API_SID, null, activity,
                new AccountManagerCallback<Bundle>() {
                    @Override
                    public void run(AccountManagerFuture<Bundle> future) {
                        try {
                            String sid = PASSPORT_API_SID;
                            String authToken =
                                    future.getResult().getString(AccountManager.KEY_AUTHTOKEN);
                            Log.e(TAG, "run author: " + sid + "---" + (authToken != null ? "received" : "null"));
                        } catch (OperationCanceledException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (AuthenticatorException e) {
                            e.printStackTrace();
                        }
                    }
                }, null);
    }


    /**
     * Runs the blocking getServiceToken(...).get() on an AsyncTask background thread. The result
     * is only logged.
     */
    public void getServiceTokenAsync() {
        new AsyncTaskBase<ServiceTokenResult>() {
            @Override
            protected void onPreExecute() {
            }

            @Override
            protected ServiceTokenResult doInBackground(Void... params) {
                ServiceTokenResult serviceTokenResult =
                        miAccountManager.getServiceToken(context, PASSPORT_API_SID).get();
                return serviceTokenResult;
            }

            @Override
            protected void onPostExecute(ServiceTokenResult serviceTokenResult) {
                super.onPostExecute(serviceTokenResult);
                Log.e(TAG, "onPostExecute service token received: " + (serviceTokenResult != null));
            }
        }.execute();
    }

    /**
     * Supplies empty default hooks so a task overrides only what it needs. As a non-static inner
     * class, each task keeps a reference to its LoginManager.
     */
    private abstract class AsyncTaskBase<T> extends AsyncTask<Void, Void, T> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(T t) {
        }
    }

    /**
     * Notifies the single result listener first, then each registered AccountListener.
     */
    private void onLoginSuccess(XMPassportInfo xmPassportInfo) {
        if (loginResultListener != null) {
            loginResultListener.onSuccess(xmPassportInfo);
        }
        if (accountListenerSet != null && !accountListenerSet.isEmpty()) {
            for (AccountListener accountListener : accountListenerSet) {
                accountListener.onLogin(xmPassportInfo);
            }
        }
    }

    /**
     * Clears the stored token and user id before notifying, so listeners already see empty
     * preferences.
     */
    private void onLoginFailed() {
        clearLoginInfo();
        if (loginResultListener != null) {
            loginResultListener.onFailed();
        }
        if (accountListenerSet != null && !accountListenerSet.isEmpty()) {
            for (AccountListener accountListener : accountListenerSet) {
                accountListener.onInvalidAuthorToken();
            }
        }
    }

    /**
     * Also clears stored login info before notifying, whether or not the removal succeeded.
     */
    private void onLoginOut(boolean result) {
        clearLoginInfo();
        if (loginOutListener != null) {
            loginOutListener.onLoginOut(result);
        }
        if (accountListenerSet != null && !accountListenerSet.isEmpty()) {
            for (AccountListener accountListener : accountListenerSet) {
                accountListener.onLogout(result);
            }
        }
    }

    /**
     * Builds passport info for the service id, then saves its service token and user id to
     * preferences. Returns null when building throws or yields null.
     */
    private XMPassportInfo getXMServiceToken() {
        // 获取XMServiceToken
        XMPassportInfo uinfo = null;
        try {
            uinfo = XMPassportInfo.build(context, PASSPORT_API_SID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (uinfo == null)
            return null;

        try {
            String servicetoken = uinfo.getServiceToken();
            String uid = uinfo.getUserId();
            Preference.setStringPref(context, "pref_xiaomi_account_user_token",
                    servicetoken);
            Preference.setStringPref(context, "pref_user_id", uid);
        } catch (Exception e) {
            uinfo.refreshAuthToken(context);
        }
        return uinfo;
    }

    public interface OnLoginResultListener {
        void onSuccess(XMPassportInfo info);

        void onFailed();
    }

    public interface OnLoginOutListener {
        void onLoginOut(boolean result);
    }

    /**
     * An empty stored id triggers removeAccount, and the empty string is still returned.
     */
    public String getUserId() {
        String uid = Preference.getStringPref(context, "pref_user_id", "");
        if (TextUtils.isEmpty(uid)) {
            removeAccount();
        }
        return uid;
    }

    /**
     * Returns an empty string when nothing is stored or after clearLoginInfo.
     */
    public String getServiceToken() {
        return Preference.getStringPref(context, "pref_xiaomi_account_user_token", "");
    }

    /**
     * Blanks both preference keys written by getXMServiceToken rather than removing them.
     */
    public void clearLoginInfo() {
        Preference.setStringPref(context, "pref_xiaomi_account_user_token", "");
        Preference.setStringPref(context, "pref_user_id", "");
    }

    /**
     * Listeners in the static set receive onLogin after a successful add, onInvalidAuthorToken
     * after a failed add, and onLogout after removing a local account.
     */
    public interface AccountListener {
        void onLogin(XMPassportInfo xmPassportInfo);

        void onLogout(boolean result);

        void onInvalidAuthorToken();
    }
}
