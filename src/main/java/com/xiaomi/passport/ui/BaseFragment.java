/*
 * Base Android fragment for the passport account screens. In onCreate it reads the caller's
 * settings from the arguments bundle: setup-guide mode, caller package, service id, region and
 * stat source. It fills defaults for any that are missing. On view creation it pads for a
 * translucent status bar, shows the setup-guide back buttons and sets the action bar title. While
 * resumed it is the activity's back listener, and page statistics run between onResume and
 * onPause. Login results go to the host's OnLoginInterface, either directly or after a
 * notification activity returns through onActivityResult.
 */
package com.xiaomi.passport.ui;

import android.accounts.AccountManager;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.accountsdk.account.data.ExtendedAuthToken;
import com.xiaomi.accountsdk.account.stat.AccountStatInterface;
import com.xiaomi.accountsdk.utils.AccountLog;
import com.xiaomi.passport.R;
import com.xiaomi.passport.data.AppConfigure;
import com.xiaomi.passport.utils.AccountHelper;
import com.xiaomi.passport.utils.AuthenticatorUtil;
import com.xiaomi.passport.utils.PassportStatHelper;
import com.xiaomi.passport.utils.SystemBarTintManager;

import java.util.Locale;

public abstract class BaseFragment extends Fragment implements OnBackListener{

    /**
     * Request code for the notification activity; onActivityResult ignores every other code.
     */
    private static final int REQUEST_NOTIFICATION_LOGIN = 1;

    protected boolean mOnSetupGuide;
    /**
     * Holds the passwordLogin flag from the last startNotificationActivityForResult call so that
     * onActivityResult can pass it on.
     */
    private boolean mPasswordLoginNotification;
    /**
     * Never empty after onCreate and used as the caller tag on every stat event.
     */
    protected String mCallerPackageName;
    protected String mServiceId;
    protected String mLocaleRegion;
    protected OnLoginInterface mOnLoginInterface;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle argBundle = getArguments();
        String source = null;
        if (argBundle != null) {
            mOnSetupGuide = argBundle.getBoolean("extra_show_skip_login", false);
            mCallerPackageName = argBundle.getString("androidPackageName");
            mServiceId = argBundle.getString("service_id");
            // Falls back to the China country code when the key is absent. The field stays null
            // when there is no arguments bundle at all.
            mLocaleRegion = argBundle.getString("extra_build_region_info", Locale.CHINA.getCountry());
            source = argBundle.getString("stat_key_source");
        }
        // An empty or missing service id, including when there are no arguments, becomes
        // "passportapi".
        mServiceId = TextUtils.isEmpty(mServiceId) ? "passportapi" : mServiceId;
        mCallerPackageName = !TextUtils.isEmpty(mCallerPackageName) ?
                mCallerPackageName : getActivity().getPackageName();
        // Example: caller "com.example.app" with source "settings" gives the tag "com.example.app:
        // settings".
        if (!TextUtils.isEmpty(source)) {
            mCallerPackageName += ": " + source;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Status-bar padding is applied only inside a BaseActivity that reports a translucent
        // status bar.
        if (getActivity() instanceof BaseActivity) {
            BaseActivity activity = (BaseActivity) getActivity();
            if (activity.isTranslucentStatusBar()) {
                setInsets(activity, view);
            }
        }

        if (mOnSetupGuide) {
            // Exactly one back view is shown: the text button for a Chinese-language locale, the
            // image button otherwise. Only the language is compared, so every Chinese locale
            // counts regardless of country.
            boolean isCN = TextUtils.equals(Locale.getDefault().getLanguage(), Locale.CHINA.getLanguage());
            updateMiuiProvisionBackViews(view.findViewById(R.id.btn_miui_provision_back), isCN);
            updateMiuiProvisionBackViews(view.findViewById(R.id.image_btn_miui_provision_back), !isCN);
        }

        ActionBar actionBar = getActivity().getActionBar();
        int titleResId = getActionBarTitle();
        // A title id of -1 leaves the action bar's current title in place.
        if (actionBar != null && titleResId != -1) {
            actionBar.setTitle(titleResId);
        }
    }

    protected void setupMiuiProvisionSkipLoginBtn(View view) {
        TextView skipLoginBtn = (TextView) view.findViewById(R.id.btn_skip_login);
        if (skipLoginBtn != null) {
            // The skip button appears only in setup-guide mode with "skip_login" not set to false.
            // The flag defaults to true when absent or when there are no arguments.
            boolean isSkipLoginValid =
                    (getArguments() != null) ? getArguments().getBoolean("skip_login", true) : true;
            skipLoginBtn.setVisibility(mOnSetupGuide
                    && isSkipLoginValid
                    ? View.VISIBLE : View.GONE);

            skipLoginBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click goes through the find-device check rather than skipping directly.
                    blockingSkipLoginDialogForFindDevice();
                }
            });
        }
    }
    /**
     * Subclasses override this; returning -1 keeps the existing action bar title.
     */
    protected int getActionBarTitle() {
        return R.string.passport_title_reg;
    }

    private void updateMiuiProvisionBackViews(View view, boolean enable) {
        // A null view means the layout has no such id, so there is nothing to set up.
        if (view == null) {
            return;
        }

        view.setVisibility(enable ? View.VISIBLE : View.GONE);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Behaves exactly like the system back key, so the same onBackPressed handling
                // applies.
                getActivity().onBackPressed();
            }
        });
    }

    public static void setInsets(Activity activity, View titleView) {
        // Below KitKat the view is left unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }

        SystemBarTintManager tintManager = new SystemBarTintManager(activity);
        SystemBarTintManager.SystemBarConfig config = tintManager.getConfig();
        // The inset is added to the current top padding, so calling this twice on one view adds it
        // twice.
        titleView.setPadding(titleView.getPaddingLeft(), titleView.getPaddingTop()
                + config.getPixelInsetTop(true), titleView.getPaddingRight(),
                titleView.getPaddingBottom());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The fragment registers as back listener only while resumed.
        if (getActivity() instanceof OnBackNotifier) {
            (((OnBackNotifier) getActivity())).setOnBackListener(this);
        }
        AccountStatInterface.getInstance().statPageStart(getActivity(), getPageName());
    }

    @Override
    public void onPause() {
        // The listener is cleared only if it is still this fragment, so a listener registered by
        // another fragment is kept.
        if (getActivity() instanceof OnBackNotifier
                && equals(((OnBackNotifier) getActivity()).getOnBackListener())) {
            (((OnBackNotifier) getActivity())).setOnBackListener(null);
        }
        AccountStatInterface.getInstance().statPageEnd();
        super.onPause();
    }

    @Override
    public boolean onBackPressed() {
        boolean processed = false;
        // Back is consumed only when this fragment manager's back stack is empty; the whole
        // activity is then cancelled. Otherwise false lets the caller pop the stack.
        if (getFragmentManager().getBackStackEntryCount() == 0) {
            finishOnResult(Activity.RESULT_CANCELED);
            processed = true;
        }
        return processed;
    }

    public void finishOnResult(int result) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // Reports the result to the authenticator response carried in the launching intent, then
        // sets the activity result and finishes. Does nothing when detached.
        AuthenticatorUtil.handleAccountAuthenticatorResponse(
                activity.getIntent().getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE),
                AccountHelper.getAccountAuthenticatorResponseResult(result, null, null));
        activity.setResult(result);
        activity.finish();
    }

    protected abstract String getPageName();

    protected void setupTextViewByAppConfig(TextView tv, AppConfigure.ConfigureId configureId, boolean defaultDisplay) {
        // A null view or id is a no-op.
        if (tv == null || configureId == null) {
            return;
        }

        AppConfigure configure = AppConfigure.getInstance();
        // Text and visibility both come from AppConfigure, with defaultDisplay used as the
        // visibility fallback.
        setupTextView(tv, configure.getText(configureId), configure.getDisplay(configureId, defaultDisplay));
    }

    static void setupTextView(TextView tv, String text, boolean display) {
        // Empty text keeps whatever text the layout already has.
        if (!TextUtils.isEmpty(text)) {
            tv.setText(text);
        }
        tv.setVisibility(display ? View.VISIBLE : View.GONE);
    }

    protected boolean getConfigureDisplay(AppConfigure.ConfigureId configureId, boolean defaultDisplay) {
        return AppConfigure.getInstance().getDisplay(configureId, defaultDisplay);
    }

    protected void statPhoneRegisterCountEvent(String key, boolean registered) {
        // All three stat helpers tag events with the setup-guide flag and the caller tag.
        PassportStatHelper.statPhoneRegisterCountEvent(key, registered, mOnSetupGuide, mCallerPackageName);
    }

    protected void statEmailRegisterCountEvent(String key) {
        PassportStatHelper.statEmailRegisterCountEvent(key, mOnSetupGuide, mCallerPackageName);
    }

    protected void statAddAccountCountEvent(String key) {
        PassportStatHelper.statAddAccountCountEvent(key, mOnSetupGuide, mCallerPackageName);
    }

    protected void showDetailMsgDialog(int titleId, int msgId) {
        // The dialog is skipped, with a log line under the page name, when there is no live
        // activity. showAllowingStateLoss lets it show even after state is saved.
        if ((getActivity() == null || getActivity().isFinishing())) {
            AccountLog.i(getPageName(), "detail attached activity not alive");
            return;
        }
        SimpleDialogFragment dialogFragment = new SimpleDialogFragment.AlertDialogFragmentBuilder(1)
                .setTitle(getString(titleId))
                .setMessage(getString(msgId))
                .create();
        dialogFragment.setPositiveButton(android.R.string.ok, null);
        dialogFragment.showAllowingStateLoss(getActivity().getFragmentManager(),
                "detail message");
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_NOTIFICATION_LOGIN) {
            // This stat is recorded on every return from the notification activity, cancellations
            // included.
            statAddAccountCountEvent("do_identification_success");
            if (Activity.RESULT_OK == resultCode) {
                //login success
                if (mOnLoginInterface != null) {
                    // The user id and token are null when no data comes back.
                    String userId = data != null ? data.getStringExtra("extra_user_id") : null;
                    String authToken = data != null ? data.getStringExtra("extra_authtoken") : null;
                    mOnLoginInterface.onLoginSuccess(userId, authToken, mPasswordLoginNotification);
                }
            } else {
                // Any non-OK result, cancel included, shows the login-failed dialog.
                showDetailMsgDialog(R.string.passport_login_failed, R.string.passport_relogin_notice);
            }
        }
    }

    protected void startNotificationActivityForResult(String userId, String sid, boolean passwordLogin) {
        statAddAccountCountEvent("need_notification");
        // Stored before launch so that onActivityResult can read it.
        mPasswordLoginNotification = passwordLogin;
        startActivityForResult(AuthenticatorUtil.getNotificationIntent(getActivity(), userId, sid, true, null,
                mOnSetupGuide), REQUEST_NOTIFICATION_LOGIN);
    }

    protected void onLoginSuccess(AccountInfo accountInfo, boolean passwordLogin) {
        if (mOnLoginInterface != null) {
            // The token handed on is the plain form of an ExtendedAuthToken built from the service
            // token and security value. Nothing happens without an interface.
            ExtendedAuthToken authToken = ExtendedAuthToken.build(accountInfo.getServiceToken(), accountInfo.getSecurity());
            mOnLoginInterface.onLoginSuccess(accountInfo.getUserId(), authToken.toPlain(), passwordLogin);
        }
    }

    public void setOnLoginInterface(OnLoginInterface onLoginInterface) {
        this.mOnLoginInterface = onLoginInterface;
    }

    protected void blockingForCheckFindDevice(Runnable operator) {
        // A null operator is ignored. Without an interface the operator runs at once, on the
        // calling thread.
        if (operator == null) {
            return;
        }
        if (mOnLoginInterface != null) {
            mOnLoginInterface.blockingForCheckFindDevice(operator);
        } else {
            operator.run();
        }
    }

    protected void blockingSkipLoginDialogForFindDevice() {
        statProvisionClickSkipLoginBtn();
        blockingForCheckFindDevice(new Runnable() {
            @Override
            public void run() {
                // "extra_provision_sync_status" defaults to true, which asks for confirmation;
                // false finishes with RESULT_OK immediately.
                boolean syncServiceStatus =
                        getArguments() != null ? getArguments().getBoolean("extra_provision_sync_status", true) : true;
                if (syncServiceStatus) {
                    confirmSkipLoginDialog();
                } else {
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                }
            }
        });
    }

    protected void statProvisionClickSkipLoginBtn() {
        statAddAccountCountEvent("provision_click_skip_login_btn");
    }

    private void confirmSkipLoginDialog() {
        SimpleDialogFragment dialogFragment = new SimpleDialogFragment.AlertDialogFragmentBuilder(1)
                .setTitle(getString(R.string.passport_skip_setup_account_title))
                .setMessage(getString(R.string.passport_skip_setup_account_msg))
                .create();
        // The confirm-login button has no listener, so it only dismisses the dialog and the user
        // stays on the screen.
        dialogFragment.setPositiveButton(R.string.passport_confirm_login, null);
        // Skipping records its stat and finishes the activity with RESULT_OK.
        dialogFragment.setNegativeButton(R.string.passport_skip_login, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                statProvisionClickConfirmSkipLoginBtn();
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
        });
        dialogFragment.showAllowingStateLoss(getFragmentManager(), "SkipAlert");
    }

    protected void statProvisionClickConfirmSkipLoginBtn() {
        statAddAccountCountEvent("provision_click_confirm_skip_login_btn");
    }

    /**
     * True only while attached to an activity that is not finishing.
     */
    protected boolean checkAttachedActivityAlive() {
        Activity attachedActivity = getActivity();
        if (attachedActivity == null || attachedActivity.isFinishing()) {
            return false;
        }
        return true;
    }

    /**
     * Implemented by the host and set through setOnLoginInterface. blockingForCheckFindDevice
     * receives the operator that the fragment would otherwise run itself.
     */
    public interface OnLoginInterface {

        void onCheckPhoneIsActivated(PhoneActivatedResultRunnable handler);

        void blockingForCheckFindDevice(Runnable operator);

        void onLoginSuccess(String userId, String token, boolean passwordLogin);
    }

    /**
     * Callback that receives whether the phone is activated.
     */
    public interface PhoneActivatedResultRunnable {
        void run(boolean isActivated);
    }
}
