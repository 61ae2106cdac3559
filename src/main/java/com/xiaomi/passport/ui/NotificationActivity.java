/*
 * Hosts a notification web page and turns the page's end events into a login or an authorization
 * result for the caller. onCreate runs two guards on the incoming intent before it builds a
 * NotificationWebView, whose end listener sends login end, auth end and re-login events to this
 * activity's handlers. A login end starts an asynchronous notification login, and its callback
 * adds or updates the account, answers any authenticator response and finishes with the user id
 * and auth token. An auth end finishes with the auth result. The running futures are kept in
 * fields so that repeated events are ignored while a request is in flight and so that onDestroy
 * can cancel them.
 */
package com.xiaomi.passport.ui;

import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.accountsdk.account.data.ActivatorPhoneInfo;
import com.xiaomi.accountsdk.account.data.ExtendedAuthToken;
import com.xiaomi.accountsdk.account.data.NotificationAuthResult;
import com.xiaomi.accountsdk.account.data.NotificationLoginEndParams;
import com.xiaomi.accountsdk.account.exception.IllegalDeviceException;
import com.xiaomi.accountsdk.account.exception.InvalidCredentialException;
import com.xiaomi.accountsdk.account.exception.InvalidUserNameException;
import com.xiaomi.accountsdk.account.exception.NeedNotificationException;
import com.xiaomi.accountsdk.request.AccessDeniedException;
import com.xiaomi.accountsdk.request.InvalidResponseException;
import com.xiaomi.accountsdk.utils.AccountLog;
import com.xiaomi.accountsdk.utils.ActivityExportSafetyGuardian;
import com.xiaomi.accountsdk.utils.ParcelableAttackGuardian;
import com.xiaomi.passport.R;
import com.xiaomi.passport.uicontroller.MiPassportLoginFuture;
import com.xiaomi.passport.uicontroller.MiPassportUIController;
import com.xiaomi.passport.uicontroller.NotificationWebView;
import com.xiaomi.passport.uicontroller.NotificationWebViewClient;
import com.xiaomi.passport.utils.AccountHelper;
import com.xiaomi.passport.utils.AccountSmsVerifyCodeReceiver;
import com.xiaomi.passport.utils.AuthenticatorUtil;
import com.xiaomi.passport.v2.utils.ActivatorPhoneController;
import com.xiaomi.passport.widget.AlertDialog;
import com.xiaomi.passport.widget.PassportSmsVerifyCodeMessageListener;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

/**
 * Activity for notification
 */
public class NotificationActivity extends BaseActivity {
    private static final String TAG = "NotificationActivity";

    /**
     * Assigned only after the notification URL has loaded; onBackPressed uses it to walk back
     * through the page history.
     */
    private WebView mWebView;
    /**
     * Set by onLoginSuccess and cancelled in onDestroy; unlike the next two futures, its callback
     * never resets it to null.
     */
    private MiPassportLoginFuture.AddOrUpdateAccountFuture mAddOrUpdateAccountFuture;
    /**
     * Non-null while a notification login is in flight; the callback's finally block clears it,
     * and onLoginEnd uses it to drop repeated login-end events.
     */
    private MiPassportLoginFuture.NotificationLoginFuture mNotificationLoginEndFuture;
    /**
     * Non-null while a notification auth request is in flight; it is cleared in the callback's
     * finally block and guards onAuthEnd in the same way.
     */
    private MiPassportLoginFuture.NotificationAuthFuture mNotificationAuthFuture;
    /**
     * Created only in addActivatorPhoneInfoCookie; onDestroy cancels it when it has been set.
     */
    private ActivatorPhoneController mPhoneController;

    /**
     * Registered in onResume only when the skip-login extra is true, then unregistered and cleared
     * in onPause, so each resume and pause pair holds at most one registration.
     */
    private AccountSmsVerifyCodeReceiver mSmsReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the parcelable check fails, the intent is swapped for an empty Intent, so getIntent
        // no longer returns the rejected extras in callbacks that may still run, such as onResume.
        if (!new ParcelableAttackGuardian().safeCheck(this)) {
            setIntent(new Intent());
            finish();
            return;
        }

        // Reached only after the parcelable check passes; the signature and URL checks follow
        // inside.
        onCreateImpl(savedInstanceState);
    }

    /**
     * Activity status is safe.
     */
    void onCreateImpl(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        // The guardian comes from getActivityExportSafetyGuardian, so a subclass can supply a
        // different one; a failed signature check finishes before any web view is built.
        if (!getActivityExportSafetyGuardian().checkSign(this, intent)) {
            AccountLog.w(TAG, "Notification Activity started but without uuid in record. Quit.");
            finish();
            return;
        }

        // Forwards the web client's three end events to the protected handlers below, which
        // subclasses may override.
        NotificationWebViewClient.NotificationEndListener notificationEndListener =
                new NotificationWebViewClient.NotificationEndListener() {
                    @Override
                    public void onLoginEnd(String identity, String passToken) {
                        NotificationActivity.this.onLoginEnd(identity, passToken);
                    }

                    @Override
                    public void onAuthEnd(String authResult) {
                        NotificationActivity.this.onAuthEnd(authResult);
                    }

                    @Override
                    public void onNeedReLogin() {
                        NotificationActivity.this.onNeedRelogin();
                    }
                };

        NotificationWebView.ExternalParams externalParams = NotificationWebView.parseExtraFromIntent(intent);

        NotificationWebView notificationWebView = new NotificationWebView.Builder()
                .setContext(this)
                .setExternalParams(externalParams)
                .setNotificationEndListener(notificationEndListener)
                .build();

        // A false return from loadNotificationUrl means no content view is set and the activity
        // finishes, so mWebView stays null.
        if (notificationWebView.loadNotificationUrl()) {
            mWebView = notificationWebView;
            setContentView(createView(mWebView));
        } else {
            // if failed to load url, quit the activity
            finish();
        }
    }

    /**
     * Fills the web view params with cookies from the activator phone data. The first entry uses
     * plain keys and later entries add "_" plus their list index; for example, three entries give
     * activatorToken, activatorToken_1 and activatorToken_2. An entry that is null or has no token
     * is skipped, but the index still advances, so the suffixes can have gaps.
     */
    private void addActivatorPhoneInfoCookie(NotificationWebView.ExternalParams notificationWebViewParams) {
        mPhoneController = new ActivatorPhoneController(this);

        Map<String, String> cookies = new HashMap<>();
        List<ActivatorPhoneInfo> infoList = mPhoneController.peekPhoneNumLevelData();

        for (int i = 0; i < infoList.size(); i++) {
            String index = i == 0 ? "" : "_" + i;

            ActivatorPhoneInfo info = infoList.get(i);
            if (info != null && info.activatorToken != null) {
                cookies.put("activatorToken" + index, info.activatorToken);
                cookies.put("hash" + index, info.phoneHash);
                cookies.put("operator" + index, base64(info.copyWriter));
                cookies.put("operatorLink" + index, info.operatorLink);
            }
        }
        notificationWebViewParams.setCookies(cookies);
    }


    /**
     * Null or empty text gives an empty string; any other text is encoded from its default-charset
     * bytes with NO_WRAP, so the cookie value contains no line breaks.
     */
    private String base64(String copyWriter) {
        if (TextUtils.isEmpty(copyWriter)) {
            return "";
        }
        return Base64.encodeToString(copyWriter.getBytes(), Base64.NO_WRAP);
    }


    /**
     * Not private, so a subclass in the same package can override it with another guardian
     * instance.
     */
    ActivityExportSafetyGuardian getActivityExportSafetyGuardian() {
        return ActivityExportSafetyGuardian.getInstance();
    }

    /**
     * Wraps the web view in a vertical LinearLayout, and both fill their parent.
     */
    private View createView(WebView webView) {
        LinearLayout layout = new LinearLayout(this);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layout.setOrientation(LinearLayout.VERTICAL);

        // webView
        layout.addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        Intent intent = getIntent();
        // The SMS receiver is set up only when the caller asks for the skip-login option;
        // otherwise no SMS listening happens.
        boolean showSkipLogin = intent.getBooleanExtra("extra_show_skip_login", false);
        if (showSkipLogin) {
            IntentFilter smsIntentFilter = new IntentFilter(android.provider.Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
            mSmsReceiver = new AccountSmsVerifyCodeReceiver(new PassportSmsVerifyCodeMessageListener(this));
            registerReceiver(mSmsReceiver, smsIntentFilter);
        }
    }

    @Override
    public void onPause() {
        // A null check is needed because the receiver exists only if onResume registered it.
        if (mSmsReceiver != null) {
            unregisterReceiver(mSmsReceiver);
            mSmsReceiver = null;
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Each outstanding future is cancelled with interruption and dropped, so no callback from
        // it acts on the destroyed activity.
        if (mNotificationLoginEndFuture != null) {
            mNotificationLoginEndFuture.cancel(true);
            mNotificationLoginEndFuture = null;
        }
        if (mNotificationAuthFuture != null) {
            mNotificationAuthFuture.cancel(true);
            mNotificationAuthFuture = null;
        }
        if (mAddOrUpdateAccountFuture != null) {
            mAddOrUpdateAccountFuture.cancel(true);
            mAddOrUpdateAccountFuture = null;
        }
        if (mPhoneController != null) {
            mPhoneController.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back first moves through the web page history and leaves the activity only when no
        // earlier page remains.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * A re-login request closes the activity with RESULT_CANCELED and no data.
     */
    protected void onNeedRelogin() {
        setResult(RESULT_CANCELED);
        finish();
    }

    protected void onLoginEnd(String identity, String passToken) {
        // A second login-end event that arrives while the first login is still running is logged
        // and ignored.
        if (mNotificationLoginEndFuture != null && !mNotificationLoginEndFuture.isDone()) {
            AccountLog.d(TAG, "passToken login has not finished");
            return;
        }

        // The service id is read from the "service_id" extra and is null when the caller did not
        // set it.
        NotificationLoginEndParams notificationLoginEndParams = new NotificationLoginEndParams
                .Builder()
                .setUserId(identity)
                .setServiceId(getIntent().getStringExtra("service_id"))
                .setPassToken(passToken)
                .build();

        MiPassportLoginFuture.NotificationLoginUICallback uiCallback = new MiPassportLoginFuture.NotificationLoginUICallback() {
            @Override
            protected void call(MiPassportLoginFuture.NotificationLoginFuture future) {
                // -1 means no error. Each failure type maps to a string resource, and a dialog is
                // shown after the finally block. NeedNotificationException returns with no dialog,
                // yet finally still clears the future, so a later login end can start again.
                int error = -1;
                try {
                    // On success the account is handed to onLoginSuccess and error stays -1, so no
                    // dialog is shown.
                    AccountInfo accountInfo = future.get();

                    onLoginSuccess(accountInfo);
                } catch (InterruptedException e) {
                    AccountLog.e(TAG, "interrupted", e);
                    error = R.string.passport_error_unknown;
                } catch (ExecutionException e) {
                    try {
                        future.interpretExecutionException(e);
                    } catch (IOException e1) {
                        AccountLog.e(TAG, "network error", e1);
                        error = R.string.passport_error_network;
                    } catch (InvalidUserNameException e1) {
                        AccountLog.e(TAG, "nonExist user name", e1);
                        error = R.string.passport_error_user_name;
                    } catch (InvalidResponseException e1) {
                        AccountLog.e(TAG, "invalid response", e1);
                        error = R.string.passport_error_server;
                    } catch (AccessDeniedException e1) {
                        AccountLog.e(TAG, "access denied", e1);
                        error = R.string.passport_access_denied;
                    } catch (InvalidCredentialException e1) {
                        AccountLog.e(TAG, "wrong password", e1);
                        error = R.string.passport_bad_authentication;
                    } catch (NeedNotificationException e1) {
                        AccountLog.e(TAG, "need notification", e1);
                        return;
                    } catch (IllegalDeviceException e1) {
                        AccountLog.e(TAG, "illegal device id ", e1);
                        error = R.string.passport_error_device_id;
                    } catch (RemoteException e1) {
                        AccountLog.e(TAG, "remote exception", e1);
                        error = R.string.passport_error_unknown;
                    }
                } finally {
                    mNotificationLoginEndFuture = null;
                }
                if (error != -1) {
                    showErrorMessage(error);
                }
            }
        };
        mNotificationLoginEndFuture = MiPassportUIController.get(this).onNotificationLoginEnd(
                notificationLoginEndParams, uiCallback);
    }

    /**
     * A null account does nothing, which leaves the activity open without a result.
     */
    private void onLoginSuccess(final AccountInfo accountInfo) {
        if (accountInfo == null) {
            return;
        }

        MiPassportLoginFuture.AddOrUpdateUICallback callback = new MiPassportLoginFuture.AddOrUpdateUICallback() {
            @Override
            protected void call(MiPassportLoginFuture.AddOrUpdateAccountFuture addOrUpdateAccountFuture) {
                // The returned auth token is the plain form of the service token combined with its
                // security value; the same string goes both to the authenticator response and into
                // the result intent.
                String serviceToken = ExtendedAuthToken.build(accountInfo.getServiceToken(), accountInfo.getSecurity()).toPlain();
                Bundle result = AccountHelper.getAccountAuthenticatorResponseResult(RESULT_OK,
                        accountInfo.getUserId(), serviceToken);
                // The authenticator response, when present, is answered before the activity result
                // is set and the activity finishes.
                handleResponse(result);

                Intent intent = new Intent();
                intent.putExtra("extra_user_id", accountInfo.getUserId());
                intent.putExtra("extra_authtoken", serviceToken);
                setResult(RESULT_OK, intent);
                finish();
            }
        };
        mAddOrUpdateAccountFuture = MiPassportUIController.get(this).addOrUpdateAccountManager(accountInfo, callback);
    }

    /**
     * The dialog has only an OK button and does not finish the activity, so the user stays on the
     * web page.
     */
    private void showErrorMessage(int errorMessageRes) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.passport_login_failed);
        builder.setMessage(errorMessageRes);
        builder.setNeutralButton(android.R.string.ok, null);
        builder.show();
    }

    protected void onAuthEnd(String authResult) {
        // Repeated auth-end events are ignored while a request is still pending.
        if (mNotificationAuthFuture != null && !mNotificationAuthFuture.isDone()) {
            AccountLog.d(TAG, "notification auth future has not finished");
            return;
        }
        MiPassportLoginFuture.NotificationAuthUICallback uiCallback = new MiPassportLoginFuture.NotificationAuthUICallback() {
            @Override
            protected void call(MiPassportLoginFuture.NotificationAuthFuture future) {
                try {
                    // Both failure branches show the generic unknown-error dialog and leave the
                    // activity open; only success sets RESULT_OK with the result under
                    // "notification_auth_end".
                    NotificationAuthResult result = future.get();
                    Intent intent = new Intent();
                    intent.putExtra("notification_auth_end", result);
                    setResult(RESULT_OK, intent);
                    finish();
                } catch (InterruptedException e) {
                    AccountLog.e(TAG, "interrupted", e);
                    showErrorMessage(R.string.passport_error_unknown);
                } catch (ExecutionException e) {
                    AccountLog.e(TAG, "notification auth failed", e);
                    showErrorMessage(R.string.passport_error_unknown);
                } finally {
                    mNotificationAuthFuture = null;
                }
            }
        };
        mNotificationAuthFuture = MiPassportUIController.get(this).onNotificationAuthEnd(authResult, uiCallback);
    }

    private void handleResponse(Bundle result) {
        Intent intent = getIntent();
        if (intent != null) {
            // The response is whatever AccountAuthenticatorResponse the caller put in the intent;
            // getParcelableExtra gives null when there is none.
            AccountAuthenticatorResponse response = intent.getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);
            AuthenticatorUtil.handleAccountAuthenticatorResponse(response, result);
        }
    }

}
