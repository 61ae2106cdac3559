/*
 * Runs one login attempt as an AsyncTask while a progress dialog is shown, then hands a
 * LoginResult to the subclass. The subclass supplies getAccountInfo, which runs in the background,
 * and processLoginBaseResult, which runs on the main thread after completion. doInBackground turns
 * success, a null account or each checked exception into a LoginResult with its own numeric code,
 * and records a failure statistic for each caught exception. Dismissing the dialog cancels the
 * task. The stored activity is set to null once the task is abandoned.
 */
package com.xiaomi.passport.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.accountsdk.account.data.MetaLoginData;
import com.xiaomi.accountsdk.account.exception.IllegalDeviceException;
import com.xiaomi.accountsdk.account.exception.InvalidCredentialException;
import com.xiaomi.accountsdk.account.exception.InvalidUserNameException;
import com.xiaomi.accountsdk.account.exception.NeedCaptchaException;
import com.xiaomi.accountsdk.account.exception.NeedNotificationException;
import com.xiaomi.accountsdk.account.exception.NeedVerificationException;
import com.xiaomi.accountsdk.account.stat.AccountStatInterface;
import com.xiaomi.accountsdk.request.AccessDeniedException;
import com.xiaomi.accountsdk.request.AuthenticationFailureException;
import com.xiaomi.accountsdk.request.InvalidResponseException;
import com.xiaomi.accountsdk.utils.AccountLog;
import com.xiaomi.passport.R;
import com.xiaomi.passport.data.LoginResult;

import java.io.IOException;

import javax.net.ssl.SSLException;

public abstract class LoginBaseTask extends AsyncTask<Void, Void, LoginResult> {

    private static final String TAG = "LoginBaseTask";

    /**
     * Set to null when the task gives up, so that later callbacks stop touching the activity.
     */
    private Activity mActivity;
    protected String mUserId;
    /**
     * Reset to null at the start of each doInBackground run.
     */
    protected String mEventId;

    protected final String mServiceId;
    private SimpleDialogFragment mProgressDialog;

    public LoginBaseTask(Activity activity, String userId, String serviceId) {
        mActivity = activity;
        mUserId = userId;
        mServiceId = serviceId;
    }

    @Override
    protected void onPreExecute() {
        // Without a live activity the task cancels itself; doInBackground then sees isCancelled
        // and returns null.
        if (mActivity == null || mActivity.isFinishing()) {
            cancel(true);
            mActivity = null;
            return;
        }

        mProgressDialog = new SimpleDialogFragment.AlertDialogFragmentBuilder(2)
            .setMessage(mActivity.getString(R.string.passport_checking_account)).create();
        // Any dismissal of the dialog, including one by the user, cancels the task with
        // interruption allowed.
        mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                cancel(true);
            }
        });
        mProgressDialog.show(mActivity.getFragmentManager(), "LoginProgress");
    }

    /**
     * A null return counts as failure; each declared exception is mapped to its own result code
     * below.
     */
    protected abstract AccountInfo getAccountInfo() throws IOException,
        NeedCaptchaException, InvalidUserNameException,
        InvalidResponseException, AccessDeniedException,
        AuthenticationFailureException, InvalidCredentialException,
        NeedVerificationException, NeedNotificationException, IllegalDeviceException;

    protected abstract void processLoginBaseResult(LoginResult result);

    protected LoginResult doInBackground(Void... params) {
        if (isCancelled()) {
            return null;
        }

        String errType = null;
        mEventId = null;
        try {
            AccountInfo accountInfo = getAccountInfo();
            // An account that arrives after cancellation is still treated as failure. For example,
            // a non-null AccountInfo with isCancelled true yields code 3, the same code as a null
            // account.
            if (accountInfo != null && !isCancelled()) {
                AccountLog.i(TAG, "login success");
                // Code -1 is the only code produced by the success path.
                return new LoginResult(accountInfo, -1,
                    mServiceId, mUserId, null);
            } else {
                AccountLog.w(TAG, "login failure, failed to get service token");
                return new LoginResult(null, 3, mServiceId, mUserId, null);
            }
        } catch (InvalidCredentialException e) {
            AccountLog.e(TAG, "invalid pwd", e);
            errType = "password_error";
            return new LoginResult(null, 1,
                mServiceId, mUserId, null, e.getCaptchaUrl(), null, null);
        } catch (InvalidResponseException e) {
            AccountLog.e(TAG, "invalid response", e);
            errType = "server_error";
            return new LoginResult(null, 3, mServiceId, mUserId, null);
        } catch (SSLException e) {
            AccountLog.e(TAG, "SSLException exception", e);
            errType = "ssl_hand_shake_exception";
            return new LoginResult(null, 10, mServiceId, mUserId, null);
        } catch (IOException e) {
            AccountLog.e(TAG, "io exception", e);
            errType = "network_error";
            return new LoginResult(null, 2, mServiceId, mUserId, null);
        } catch (IllegalDeviceException e) {
            AccountLog.e(TAG, "IllegalDeviceException", e);
            errType = "illegal_device_id";
            // Unlike the other branches, this result carries neither the service id nor the user
            // id.
            return new LoginResult(null, 9);
        } catch (AccessDeniedException e) {
            AccountLog.e(TAG, "access denied", e);
            errType = "access_denied";
            return new LoginResult(null, 4, mServiceId, mUserId, null);
        } catch (AuthenticationFailureException e) {
            AccountLog.e(TAG, "auth failure", e);
            errType = "authentication_failure";
            return new LoginResult(null, 3, mServiceId, mUserId, null);
        } catch (NeedVerificationException e) {
            AccountLog.e(TAG, "need verification", e);
            errType = "need_step2";
            String step1Token = e.getStep1Token();
            MetaLoginData metaLoginData = e.getMetaLoginData();
            // Carries the step-1 token and MetaLoginData from the exception, so the result handler
            // has them for the second step.
            return new LoginResult(null, 6,
                    mServiceId, mUserId, null, null, metaLoginData, step1Token);
        } catch (NeedCaptchaException e) {
            AccountLog.e(TAG, "need captcha or captcha wrong", e);
            errType = "captcha_error";
            // The captcha URL from the exception travels in the result, just as in the
            // invalid-credential branch.
            return new LoginResult(null, 5,
                mServiceId, mUserId, null, e.getCaptchaUrl(), null, null);
        } catch (InvalidUserNameException e) {
            AccountLog.e(TAG, "invalid username", e);
            errType = "invalid_user_name";
            return new LoginResult(null, 7, mServiceId, mUserId, null, null, null, null);
        } catch (NeedNotificationException e) {
            AccountLog.e(TAG, "need notification", e);
            errType = "need_notification";
            String notificationUrl = e.getNotificationUrl();
            // The notification URL is the only extra field set here; the other optional slots stay
            // null.
            return new LoginResult(null, 8, mServiceId, mUserId, null, null, null, null, notificationUrl);
        } finally {
            // Only a caught exception sets errType, so a null or cancelled account (code 3 from
            // the try block) is not counted in this statistic.
            if (errType != null) {
                AccountStatInterface.getInstance().statCountEvent("V3.0_login_failure", errType);
            }
        }
    }

    @Override
    protected void onPostExecute(LoginResult result) {
        if (mProgressDialog != null) {
            // The dialog is dismissed before the checks, even when the result will be dropped.
            mProgressDialog.dismissAllowingStateLoss();
        }

        // A null result, meaning the task was cancelled before work began, or a closed activity
        // drops the result without calling the subclass.
        if (result == null || mActivity == null || mActivity.isFinishing()) {
            mActivity = null;
            return;
        }

        processLoginBaseResult(result);
    }

    @Override
    protected void onCancelled(LoginResult result) {
        super.onCancelled(result);
        // Dismisses only while the dialog is attached to a running activity;
        // dismissAllowingStateLoss avoids the exception thrown after the state has been saved.
        if (mProgressDialog != null && mProgressDialog.getActivity() != null &&
                !mProgressDialog.getActivity().isFinishing()) {
            mProgressDialog.dismissAllowingStateLoss();
        }
    }
}
