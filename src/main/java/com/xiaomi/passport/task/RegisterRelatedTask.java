/*
 * Runs a caller-supplied registration step on a background thread behind a progress dialog, then
 * turns its integer result into a callback or an error dialog. The nested Builder gathers the
 * activity, the dialog text and the callbacks, and the constructor copies them into final fields.
 * onPreExecute shows the dialog, doInBackground calls the RegisterRelatedRunnable, and either
 * onPostExecute or onCancelled dismisses the dialog. Non-null results go to handleOnPostExecute,
 * which subclasses can override or bypass by passing null to onPostExecute.
 */
package com.xiaomi.passport.task;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.xiaomi.passport.R;
import com.xiaomi.passport.ui.SimpleDialogFragment;

/**
 * Result codes run from 0 to 12, and handleOnPostExecute maps each one to a callback or a string
 * resource; any other value reaches the default branch and shows the unknown-error text.
 */
public class RegisterRelatedTask extends AsyncTask<Void, Void, Integer> {
    public static final int RESULT_OK = 0;
    public static final int ERROR_NETWORK = 1;
    public static final int ERROR_SERVER = 2;
    public static final int ERROR_SIM_NOT_READY = 3;
    public static final int ERROR_INVALID_DEV_ID = 4;
    public static final int ERROR_VERIFY_CODE = 5;
    public static final int ERROR_PHONE_ERROR = 6;
    public static final int ERROR_NEED_CAPTCHA = 7;
    public static final int ERROR_TOKEN_EXPIRED = 8;
    public static final int ERROR_SEND_CODE_EXCEED_LIMIT = 9;
    public static final int ERROR_EMAIL_REGISTERED_BEFORE = 10;
    public static final int ERROR_ACCESS_DENIED = 11;
    public static final int ERROR_UNKNOWN = 12;
    protected final Activity mActivity;
    private final String mProgressDialogMessage;
    private final RegisterRelatedRunnable mRegRelatedRunnable;
    private final Runnable mRegSuccessRunnable;
    private final Runnable mNeedCaptchaRunnable;
    private final RegisterFailedRunnable mRegisterFailedRunnable;
    private final Runnable mEmailRegisteredBeforeRunnable;
    /**
     * Stays null until onPreExecute runs, which is why dismissProgressDialog checks for null.
     */
    private SimpleDialogFragment mProgressDialog;

    protected RegisterRelatedTask(Builder builder) {
        mActivity = builder.mActivity;
        mProgressDialogMessage = builder.mProgressDialogMessage;
        mRegRelatedRunnable = builder.mRegRelatedRunnable;
        mRegSuccessRunnable = builder.mRegSuccessRunnable;
        mNeedCaptchaRunnable = builder.mNeedCaptchaRunnable;
        mRegisterFailedRunnable = builder.mRegisterFailedRunnable;
        mEmailRegisteredBeforeRunnable = builder.mEmailRegisteredBeforeRunnable;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        String message = mProgressDialogMessage;
        // TextUtils.isEmpty covers both null and "", so a builder that never set a message still
        // gets the checking-account text.
        if (TextUtils.isEmpty(message)) {
            message = mActivity.getString(R.string.passport_checking_account);
        }

        // type 2: progress dialog
        mProgressDialog = new SimpleDialogFragment.AlertDialogFragmentBuilder(2)
                .setMessage(message).create();
        // Dismissing the dialog before the task finishes, for example with the back key, cancels
        // the task with interruption, so onCancelled runs instead of onPostExecute and no result
        // is handled.
        mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                cancel(true);
            }
        });

        // The allowing-state-loss variant lets the dialog be committed even after the activity has
        // saved its instance state, instead of throwing.
        mProgressDialog.showAllowingStateLoss(mActivity.getFragmentManager(), "RegRelatedProgress");
    }

    @Override
    protected Integer doInBackground(Void... params) {
        // With no runnable the result is null, and onPostExecute then only dismisses the dialog.
        RegisterRelatedRunnable runnable = mRegRelatedRunnable;
        if (runnable == null) return null;

        return runnable.run();
    }

    @Override
    protected void onCancelled(Integer integer) {
        super.onCancelled(integer);
        dismissProgressDialog();
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        dismissProgressDialog();

        if (result != null) {
            handleOnPostExecute(mActivity, result);
        }
    }

    /**
     * Strings and dialogs need a live activity, so a null or finishing activity ends handling with
     * no callback and no dialog.
     */
    protected void handleOnPostExecute(Activity acitvity, int result) {
        Activity activity = acitvity;
        if (activity == null || activity.isFinishing()) {
            return;
        }

        String errorInfo;
        switch (result) {
            case RESULT_OK:
                if (mRegSuccessRunnable != null) {
                    mRegSuccessRunnable.run();
                }
                return;
            // With no captcha handler, the user is shown the network error text.
            case ERROR_NEED_CAPTCHA:
                if (mNeedCaptchaRunnable != null) {
                    mNeedCaptchaRunnable.run();
                    return;
                }
                // falls through when no captcha handler is set
            case ERROR_NETWORK:
                errorInfo = activity.getString(R.string.passport_error_network);
                break;
            case ERROR_SERVER:
                errorInfo = activity.getString(R.string.passport_error_server);
                break;
            case ERROR_SIM_NOT_READY:
                errorInfo = activity.getString(R.string.passport_error_sim_not_ready);
                break;
            case ERROR_INVALID_DEV_ID:
                errorInfo = activity.getString(R.string.passport_error_invalid_dev_id);
                break;
            case ERROR_VERIFY_CODE:
                errorInfo = activity.getString(R.string.passport_wrong_vcode);
                break;
            case ERROR_PHONE_ERROR:
                errorInfo = activity.getString(R.string.passport_error_phone_error);
                break;
            case ERROR_SEND_CODE_EXCEED_LIMIT:
                errorInfo = activity.getString(R.string.passport_send_too_many_code);
                break;
            // An email-registered callback replaces the default duplicate-email message; without
            // one, the message goes through the failure path below like the other errors.
            case ERROR_EMAIL_REGISTERED_BEFORE:
                if (mEmailRegisteredBeforeRunnable != null) {
                    mEmailRegisteredBeforeRunnable.run();
                    return;
                }
                errorInfo = activity.getString(R.string.passport_error_dup_email);
                break;
            case ERROR_ACCESS_DENIED:
                errorInfo = activity.getString(R.string.passport_access_denied);
                break;
            case ERROR_UNKNOWN:
            default:
                errorInfo = activity.getString(R.string.passport_error_unknown);
                break;
        }

        // A failure callback takes over all error display; the built-in dialog appears only when
        // none was set.
        if (mRegisterFailedRunnable != null) {
            mRegisterFailedRunnable.run(errorInfo);
        } else {
            showErrorDialog(activity, errorInfo);
        }
    }

    protected void showErrorDialog(Activity activity, String errMsg) {
        if (activity == null || errMsg == null) {
            return;
        }
        // type 1: alert dialog
        SimpleDialogFragment errFragment = new SimpleDialogFragment.AlertDialogFragmentBuilder(1)
                .setTitle(activity.getString(R.string.passport_reg_failed)).setMessage(errMsg)
                .create();
        // The only button uses the platform cancel label with no listener, so it just closes the
        // dialog.
        errFragment.setPositiveButton(android.R.string.cancel, null);
        errFragment.showAllowingStateLoss(activity.getFragmentManager(), "register_fail_dialog");
    }

    /**
     * getActivity returns null when the fragment was never attached or has been detached, and a
     * finishing activity is skipped too, so the dismiss runs only on an attached, live fragment.
     */
    private void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.getActivity() != null
                && !mProgressDialog.getActivity().isFinishing()) {
            mProgressDialog.dismissAllowingStateLoss();
        }
    }

    public interface RegisterFailedRunnable {
        void run(String errorInfo);
    }

    /**
     * Returns one of the result codes above and runs on the background thread, so it must not
     * touch views.
     */
    public interface RegisterRelatedRunnable {
        int run();
    }

    /**
     * Only the activity is required; every other setting stays null unless set, and each null
     * callback falls back to the default handling in handleOnPostExecute.
     */
    public static class Builder {
        private Activity mActivity;
        private String mProgressDialogMessage;
        private RegisterRelatedRunnable mRegRelatedRunnable;
        private Runnable mRegSuccessRunnable;
        private Runnable mNeedCaptchaRunnable;
        private RegisterFailedRunnable mRegisterFailedRunnable;
        private Runnable mEmailRegisteredBeforeRunnable;

        public Builder(Activity activity) {
            mActivity = activity;
        }

        public Builder setProgressDialogMessage(String msg) {
            mProgressDialogMessage = msg;
            return this;
        }

        public Builder setRegRelatedRunnable(RegisterRelatedRunnable runnable) {
            mRegRelatedRunnable = runnable;
            return this;
        }

        public Builder setRegSuccessRunnable(Runnable runnable) {
            mRegSuccessRunnable = runnable;
            return this;
        }

        public Builder setNeedCaptchaRunnable(Runnable runnable) {
            mNeedCaptchaRunnable = runnable;
            return this;
        }

        public Builder setRegisterFailedRunnable(RegisterFailedRunnable runnable) {
            mRegisterFailedRunnable = runnable;
            return this;
        }

        public Builder setEmailRegisteredBeforeRunnable(Runnable runnable) {
            mEmailRegisteredBeforeRunnable = runnable;
            return this;
        }

        public RegisterRelatedTask build() {
            return new RegisterRelatedTask(this);
        }
    }
}
