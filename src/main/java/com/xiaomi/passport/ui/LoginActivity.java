/*
 * Hosts the sign-in screen: it picks one login fragment from intent extras and the device locale,
 * places it in the content area, and acts as that fragment's login callback. On success it
 * finishes with RESULT_OK and the user ids. Work that needs the device id, such as downloading app
 * config, goes through a DeviceIdRunnableWrapper kept in a field. Permission results are forwarded
 * to that same wrapper.
 */
package com.xiaomi.passport.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;

import com.xiaomi.accountsdk.utils.ParcelableAttackGuardian;
import com.xiaomi.passport.Build;
import com.xiaomi.passport.R;
import com.xiaomi.passport.data.SetupData;
import com.xiaomi.passport.task.DownLoadAppConfigRunnable;
import com.xiaomi.passport.utils.DeviceIdRunnableWrapper;
import com.xiaomi.passport.utils.FriendlyFragmentUtils;
import com.xiaomi.passport.utils.SensorHelper;
import com.xiaomi.passport.utils.SysHelper;
import com.xiaomi.passport.utils.XiaomiPassportExecutor;
import com.xiaomi.passport.v2.ui.GetActivatorPhoneFragment;
import com.xiaomi.passport.v2.ui.PasswordLoginFragment;

import java.util.Locale;

public class LoginActivity extends BaseActivity implements BaseFragment.OnLoginInterface {

    private boolean mLoginSuccess;

    private DeviceIdRunnableWrapper loginRunnableWrapper;
    private final int REQUEST_CODE_DEVICE_ID_PERMISSION = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When safeCheck fails the activity finishes at once, so no title, fragment or sensor
        // upload happens.
        if (!new ParcelableAttackGuardian().safeCheck(this)) {
            finish();
            return;
        }

        // When finishIfAccountExist reports true, the rest of setup is skipped.
        if (finishIfAccountExist()) {
            return;
        }

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.passport_login_title);
        }

        addAccountLoginFragment();
        // Clears any registered account held in SetupData before a fresh login screen is shown.
        SetupData.setRegAccount(null);
        SensorHelper sensorHelper = new SensorHelper(this);
        sensorHelper.collectAndUpload();
    }

    private void addAccountLoginFragment() {
        downLoadAppConfig();
        BaseFragment fragment = getLoginFragment();
        // The intent's extras are reused as the fragment arguments; an intent without extras gets
        // an empty Bundle instead.
        Bundle arg = getIntent().getExtras();
        if (arg == null) {
            arg = new Bundle();
        }

        arg.putString("extra_build_region_info", Locale.getDefault().getCountry());
        fragment.setArguments(arg);

        // The login callback is attached to whichever fragment the helper returns.
        BaseFragment accountLoginyFragment =
                (BaseFragment) FriendlyFragmentUtils.addFragmentIfNonExist(getFragmentManager(), android.R.id.content, fragment);
        accountLoginyFragment.setOnLoginInterface(this);
    }

    protected BaseFragment getLoginFragment() {
        BaseFragment fragment;

        // Checks run in a fixed order and the first match wins. For example, with extra_auto_login
        // false, no not-recycled flag and locale country "CN", the result is
        // GetActivatorPhoneFragment.
        if (isAutoLoginByRegSuccess()) {
            fragment = new PasswordLoginFragment();
        } else if (isRegisteredButNotRecycledPhoneLogin()) {
            fragment = new RegisteredNotRecycledPhoneLoginFragment();
        } else if (TextUtils.equals(Locale.getDefault().getCountry(), Locale.CHINA.getCountry())) {
            fragment = new GetActivatorPhoneFragment();
        } else {
            fragment = new PhonePasswordLoginFragment();
        }

        return fragment;
    }

    private boolean isAutoLoginByRegSuccess() {
        return getIntent().getBooleanExtra("extra_auto_login", false);
    }

    private boolean isRegisteredButNotRecycledPhoneLogin() {
        boolean result = getIntent().getBooleanExtra("registered_but_not_recycled_phone", false);
        // Remove this extra for next step
        getIntent().removeExtra("registered_but_not_recycled_phone");
        return result;
    }

    private void downLoadAppConfig() {
        onRequestDeviceId(
            new Runnable() {
                @Override
                public void run() {
                    // The config download runs on the shared passport executor, not the main
                    // thread.
                    XiaomiPassportExecutor.getSingleton().execute(new DownLoadAppConfigRunnable(getApplication()));
                }
            });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // After onLoginSuccess sets mLoginSuccess, resuming no longer runs the account-exists
        // check.
        if (!mLoginSuccess && finishIfAccountExist()) {
            return;
        }
        // Non-tablet builds are forced to portrait on every resume.
        if (!Build.IS_TABLET) {
            SysHelper.setOrientationPortrait(this);
        }
    }

    @Override
    protected void onDestroy() {
        if (loginRunnableWrapper != null) {
            loginRunnableWrapper = null;
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Results go only to the most recent wrapper; with none set, they are dropped.
        if (loginRunnableWrapper != null) {
            loginRunnableWrapper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void processLoginResult(String userId, String encryptedUserId) {
        finishOnResult(Activity.RESULT_OK, userId, encryptedUserId);
    }

    @Override
    public void onLoginSuccess(String userId, String encryptedUserId, boolean newReg) {
        // The flag is set before finishing so a later onResume skips the account check.
        mLoginSuccess = true;
        processLoginResult(userId, encryptedUserId);
    }

    @Override
    public void onCheckPhoneIsActivated(BaseFragment.PhoneActivatedResultRunnable runnable) {
    }

    @Override
    public void blockingForCheckFindDevice(Runnable runnable) {
        // Runs the runnable synchronously on the caller's thread, with no check first.
        if (runnable != null) {
            runnable.run();
        }
    }

    /**
     * Each call replaces the stored wrapper, so only the latest runnable receives permission
     * results.
     */
    public void onRequestDeviceId(Runnable runnable) {
        newLoginRunnableWrapper(runnable).run();
    }

    @SuppressWarnings("ConstantConditions")
    private DeviceIdRunnableWrapper newLoginRunnableWrapper(Runnable runnable) {
        // The field is also read by onRequestPermissionsResult without locking, so creation is
        // limited to the main thread.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            throw new IllegalStateException("newLoginRunnableWrapper should only be called from main thread.");
        }
        if (loginRunnableWrapper != null) {
            loginRunnableWrapper = null;
        }
        // Ties request code 1 and this activity to the runnable, so onRequestPermissionsResult can
        // hand the grant back to it.
        loginRunnableWrapper = new DeviceIdRunnableWrapper.Builder()
            .requestCode(REQUEST_CODE_DEVICE_ID_PERMISSION)
            .runnable(runnable)
            .activity(LoginActivity.this)
            .build();
        return loginRunnableWrapper;
    }
}
