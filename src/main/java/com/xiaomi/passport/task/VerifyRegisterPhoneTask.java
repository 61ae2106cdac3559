/*
 * Checks a phone number for registration on a background thread and, on success, routes the user
 * according to the registration status the server returns. The Builder collects the phone number,
 * ticket, SIM activation values, region and per-status callbacks. doInBackground builds
 * CheckRegPhoneParams, calls PhoneUserInfoHelper.checkRegisterPhone, stores the result in
 * mRegUserInfo and records statistics. onPostExecute then either dispatches on that status itself
 * or hands error codes to the base class, which maps them to messages. Any call to
 * setPhoneUserInfoHelper has to happen before execute, since doInBackground reads the helper.
 */
package com.xiaomi.passport.task;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.accountsdk.account.data.CheckRegPhoneParams;
import com.xiaomi.accountsdk.account.data.PhoneTokenRegisterParams;
import com.xiaomi.accountsdk.account.data.RegisterUserInfo;
import com.xiaomi.accountsdk.account.exception.InvalidPhoneOrTicketException;
import com.xiaomi.accountsdk.account.exception.UserRestrictedException;
import com.xiaomi.accountsdk.hasheddeviceidlib.HashedDeviceIdUtil;
import com.xiaomi.accountsdk.request.AccessDeniedException;
import com.xiaomi.accountsdk.request.AuthenticationFailureException;
import com.xiaomi.accountsdk.request.InvalidResponseException;
import com.xiaomi.passport.R;
import com.xiaomi.passport.ui.BaseFragment;
import com.xiaomi.passport.ui.InputRegisterPasswordFragment;
import com.xiaomi.passport.ui.RegisteredNotRecycledPhoneLoginFragment;
import com.xiaomi.passport.ui.SimpleDialogFragment;
import com.xiaomi.passport.uicontroller.PhoneLoginController;
import com.xiaomi.passport.utils.AccountHelper;
import com.xiaomi.passport.utils.PassportStatHelper;
import com.xiaomi.passport.utils.SysHelper;
import com.xiaomi.passport.v2.ui.ProbablyRecyclePhoneFragment;

import java.io.IOException;

public class VerifyRegisterPhoneTask extends RegisterRelatedTask {
    private static final String TAG = "VerifyRegisterPhoneTask";
    /**
     * Lies outside the base class's codes, so onPostExecute handles it here; passed to the base
     * class it would only show the unknown-error message.
     */
    private static final int ERROR_RESTRICTED = 101;
    private final String mRegPhoneNum;
    private final String mTicket;
    private final String mHashedSimId;
    private final String mVKey2;
    private final String mVKey2Nonce;
    private final boolean mIsUpLinkReg;
    private final boolean mOnSetupGuide;
    private final String mCallerPackageName;
    private final DialogInterface.OnClickListener mOnChangePhoneRegClickListener;
    private final BaseFragment.OnLoginInterface mOnLoginInterface;
    private final String mRegion;
    /**
     * Written in doInBackground and read in onPostExecute, and only when the result is RESULT_OK;
     * after any error it can still be null.
     */
    private RegisterUserInfo mRegUserInfo = null;
    /**
     * Each of these three callbacks, when set, replaces the default fragment navigation for its
     * status.
     */
    private onVerifySuccessRunnable mNotRegisteredPhoneRunnable;
    private onVerifySuccessRunnable mRegisteredNotRecycledPhoneRunnable;
    private onVerifySuccessRunnable mPossiblyRecycledPhoneRunnable;
    /**
     * The constructor installs a default helper; setPhoneUserInfoHelper replaces it with another
     * instance.
     */
    PhoneLoginController.PhoneUserInfoHelper mPhoneUserInfoHelper;

    public void setPhoneUserInfoHelper(PhoneLoginController.PhoneUserInfoHelper phoneUserInfoHelper) {
        this.mPhoneUserInfoHelper = phoneUserInfoHelper;
    }

    private VerifyRegisterPhoneTask(Builder builder) {
        // Only the activity reaches the base builder, so the base failure, captcha and success
        // callbacks are all null; error codes therefore end in the base showErrorDialog with the
        // registration-failed title.
        super(new RegisterRelatedTask.Builder(builder.mActivity));
        mRegPhoneNum = builder.mRegPhoneNum;
        mTicket = builder.mTicket;
        mHashedSimId = builder.mHashedSimId;
        mVKey2 = builder.mVKey2;
        mVKey2Nonce = builder.mVKey2Nonce;
        mIsUpLinkReg = builder.mIsUpLinkReg;
        mOnSetupGuide = builder.mOnSetupGuide;
        mCallerPackageName = builder.mPackageName;
        mOnChangePhoneRegClickListener = builder.mOnChangePhoneRegClickListener;
        mOnLoginInterface = builder.mOnLoginInterface;
        mRegion = builder.mRegion;
        mNotRegisteredPhoneRunnable = builder.mNotRegisteredPhoneRunnable;
        mRegisteredNotRecycledPhoneRunnable = builder.mRegisteredNotRecycledPhoneRunnable;
        mPossiblyRecycledPhoneRunnable = builder.mPossiblyRecycledPhoneRunnable;
        this.mPhoneUserInfoHelper = new PhoneLoginController.PhoneUserInfoHelper();
    }

    @Override
    protected void onPostExecute(Integer integer) {
        // A null result is passed on so the base class dismisses the progress dialog and does
        // nothing else.
        if (integer == null) {
            super.onPostExecute(null);
            return;
        }

        switch (integer) {
            case RESULT_OK:
                // Passing null makes the base class only dismiss the progress dialog, leaving the
                // routing below to this method.
                super.onPostExecute(null);
                // A status other than the three checked here leaves only the dialog dismissal,
                // with no navigation.
                RegisterUserInfo.RegisterStatus status = mRegUserInfo.status;
                if (status == RegisterUserInfo.RegisterStatus.STATUS_NOT_REGISTERED) {
                    PassportStatHelper
                            .statPhoneRegisterCountEvent("not_registered_phone", mIsUpLinkReg, mOnSetupGuide, mCallerPackageName);
                    // The password-page event name depends on the registration direction: up link
                    // or down link.
                    String visitPasswordPageEvent = mIsUpLinkReg ? "upLink_visit_password_page"
                            : "downLink_visit_password_page";
                    PassportStatHelper
                            .statPhoneRegisterCountEvent(visitPasswordPageEvent, mIsUpLinkReg, mOnSetupGuide, mCallerPackageName);
                    onNotRegisterPhone();
                } else if (status == RegisterUserInfo.RegisterStatus.STATUS_USED_POSSIBLY_RECYCLED) {
                    PassportStatHelper
                            .statPhoneRegisterCountEvent("registered_possibly_recycled_phone", mIsUpLinkReg,
                                    mOnSetupGuide, mCallerPackageName);
                    onPossiblyRecycledPhone();
                } else if (status == RegisterUserInfo.RegisterStatus.STATUS_REGISTERED_NOT_RECYCLED) {
                    PassportStatHelper
                            .statPhoneRegisterCountEvent("registered_not_recycled_phone", mIsUpLinkReg, mOnSetupGuide, mCallerPackageName);
                    onRegisteredNotRecycledPhone();
                }

                break;
            case ERROR_RESTRICTED:
                super.onPostExecute(null);
                PassportStatHelper.statPhoneRegisterCountEvent("reg_restricted_phone", mIsUpLinkReg,
                        mOnSetupGuide, mCallerPackageName);
                showRestrictedRegDialog();
                break;
            // The remaining codes are network, server, phone, verify-code and unknown, which the
            // base class turns into messages; for example an InvalidPhoneOrTicketException with an
            // empty ticket returns 6 and shows the phone-error text.
            default:
                super.onPostExecute(integer);
                break;
        }
    }

    /**
     * The dialog cannot be cancelled, so its only exit is the change-phone button, which runs the
     * listener given to the builder.
     */
    private void showRestrictedRegDialog() {
        // type 1: alert dialog
        SimpleDialogFragment resErrFag = new SimpleDialogFragment.AlertDialogFragmentBuilder(1)
                .setTitle(mActivity.getString(R.string.passport_reg_failed))
                .setMessage(mActivity.getString(R.string.passport_register_restricted))
                .setCancelable(false)
                .create();
        resErrFag.setPositiveButton(R.string.passport_change_phone_number, mOnChangePhoneRegClickListener);
        resErrFag.show(mActivity.getFragmentManager(), "Register restricted");
    }

    /**
     * The default path builds registration params from the entered number and the returned ticket
     * token, copies the intent extras or starts an empty Bundle, adds the region, and replaces the
     * current fragment with the password-input fragment.
     */
    private void onNotRegisterPhone() {
        if (mNotRegisteredPhoneRunnable != null) {
            mNotRegisteredPhoneRunnable.run(mRegUserInfo);
        } else {
            PhoneTokenRegisterParams params = new PhoneTokenRegisterParams.Builder()
                    .phoneTicketToken(mRegPhoneNum, mRegUserInfo.ticketToken)
                    .build();

            Bundle args = mActivity.getIntent().getExtras();
            if (args == null) {
                args = new Bundle();
            }
            args.putString("extra_build_region_info", mRegion);
            InputRegisterPasswordFragment fragment = InputRegisterPasswordFragment
                    .newInstance(mRegUserInfo.phone, params, args, mOnLoginInterface);
            SysHelper.replaceToFragment(mActivity, fragment, false);
        }
    }

    /**
     * Same fallback pattern as onNotRegisterPhone, but the default opens the login fragment for a
     * number still bound to an account.
     */
    private void onRegisteredNotRecycledPhone() {
        if (mRegisteredNotRecycledPhoneRunnable != null) {
            mRegisteredNotRecycledPhoneRunnable.run(mRegUserInfo);
        } else {
            Bundle args = mActivity.getIntent().getExtras();
            if (args == null) {
                args = new Bundle();
            }
            args.putString("extra_build_region_info", mRegion);
            RegisteredNotRecycledPhoneLoginFragment f = RegisteredNotRecycledPhoneLoginFragment
                    .newInstance(mRegPhoneNum, mRegUserInfo, true, args, mOnLoginInterface);
            SysHelper.replaceToFragment(mActivity, f, false);
        }
    }

    /**
     * The default path also passes the registration direction to the possibly-recycled-phone
     * fragment.
     */
    private void onPossiblyRecycledPhone() {
        if (mPossiblyRecycledPhoneRunnable != null) {
            mPossiblyRecycledPhoneRunnable.run(mRegUserInfo);
        } else {
            Bundle args = mActivity.getIntent().getExtras();
            if (args == null) {
                args = new Bundle();
            }
            args.putString("extra_build_region_info", mRegion);
            ProbablyRecyclePhoneFragment f = ProbablyRecyclePhoneFragment
                    .newInstance(mRegUserInfo, mRegPhoneNum, mIsUpLinkReg, args, mOnLoginInterface);
            SysHelper.replaceToFragment(mActivity, f, false);
        }
    }

    /**
     * Called on the background thread, only after checkRegisterPhone and any avatar download
     * return without throwing.
     */
    protected void statSucceedToVerifyPhone() {
        String event = mIsUpLinkReg ? "up_verify_phone_success" : "down_verify_phone_success";
        PassportStatHelper.statPhoneRegisterCountEvent(event, mIsUpLinkReg, mOnSetupGuide, mCallerPackageName);
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        // AccessDeniedException and AuthenticationFailureException set a failure reason but leave
        // this default, so they return 12 and the base class shows the unknown-error message.
        int result = ERROR_UNKNOWN;
        String errorReason = null;
        try {
            Context context = mActivity.getApplicationContext();
            CheckRegPhoneParams params = new CheckRegPhoneParams.Builder()
                .phoneTicket(mRegPhoneNum, mTicket)
                .activatedPhone(mHashedSimId, mVKey2, mVKey2Nonce)
                    .deviceId(new HashedDeviceIdUtil(context).getHashedDeviceIdNoThrow())
                .region(mRegion)
                .application(mActivity.getApplication())
                .build();
            mRegUserInfo = mPhoneUserInfoHelper.checkRegisterPhone(params);
            // The avatar is fetched on this background thread only when the server returned an
            // address.
            if (mRegUserInfo.getAvartarAddress() != null) {
                AccountHelper.downloadAvatarImage(mActivity, mRegUserInfo.getUserId(), mRegUserInfo.getAvartarAddress());
            }
            statSucceedToVerifyPhone();
            result = RESULT_OK;
        } catch (IOException exception) {
            Log.e(TAG, "VerifyCodeTask", exception);
            errorReason = "network_error";
            result = ERROR_NETWORK;
        } catch (AccessDeniedException exception) {
            Log.e(TAG, "VerifyCodeTask", exception);
            errorReason = "access_denied";
        } catch (AuthenticationFailureException exception) {
            Log.e(TAG, "VerifyCodeTask", exception);
            errorReason = "authentication_failure";
        } catch (InvalidResponseException exception) {
            Log.e(TAG, "VerifyCodeTask", exception);
            errorReason = "server_error";
            result = ERROR_SERVER;
        } catch (InvalidPhoneOrTicketException exception) {
            Log.e(TAG, "VerifyCodeTask", exception);
            // An empty ticket means the check was made with the number alone, so the failure is
            // reported as a phone error (6); with a ticket it is reported as a wrong verification
            // code (5).
            if (TextUtils.isEmpty(mTicket)) {
                errorReason = "invalid_phone";
                result = ERROR_PHONE_ERROR;
            } else {
                errorReason = "invalid_verify_code";
                result = ERROR_VERIFY_CODE;
            }
        } catch (UserRestrictedException exception) {
            Log.e(TAG, "VerifyCodeTask", exception);
            errorReason = "restricted";
            result = ERROR_RESTRICTED;
        }

        // errorReason is set only in the catch blocks, so the success path records no failure
        // event.
        if (errorReason != null) {
            PassportStatHelper.statVerifyPhoneFailureReasonCountEvent(errorReason);
        }

        return result;
    }

    /**
     * Runs on the main thread from onPostExecute and receives the stored registration info.
     */
    public interface onVerifySuccessRunnable {
        void run(RegisterUserInfo userInfo);
    }

    /**
     * The activity, registration direction, setup-guide flag and caller package are fixed in the
     * constructor because every statistics event uses them; all other fields stay null unless set.
     */
    public static class Builder {
        private final Activity mActivity;

        private final boolean mIsUpLinkReg;
        private final boolean mOnSetupGuide;
        private final String mPackageName;
        private String mRegPhoneNum;
        private String mTicket;
        private String mHashedSimId;
        private String mVKey2;
        private String mVKey2Nonce;
        private onVerifySuccessRunnable mNotRegisteredPhoneRunnable;
        private onVerifySuccessRunnable mRegisteredNotRecycledPhoneRunnable;
        private onVerifySuccessRunnable mPossiblyRecycledPhoneRunnable;
        private DialogInterface.OnClickListener mOnChangePhoneRegClickListener;
        private BaseFragment.OnLoginInterface mOnLoginInterface;
        private String mRegion;

        public Builder(Activity activity, boolean isUpLinkReg, boolean onSetupGuide, String packageName) {
            mActivity = activity;
            mIsUpLinkReg = isUpLinkReg;
            mOnSetupGuide = onSetupGuide;
            mPackageName = packageName;
        }

        public Builder setRegPhoneNum(String phoneNum) {
            mRegPhoneNum = phoneNum;
            return this;
        }

        /**
         * Whether the ticket is empty decides which error code an invalid phone-or-ticket response
         * produces.
         */
        public Builder setPhoneTicket(String ticket) {
            mTicket = ticket;
            return this;
        }

        public Builder setHashedSimId(String hashedSimId) {
            mHashedSimId = hashedSimId;
            return this;
        }

        public Builder setVKey2(String vKey2) {
            mVKey2 = vKey2;
            return this;
        }

        public Builder setVKey2Nonce(String nonce) {
            mVKey2Nonce = nonce;
            return this;
        }

        public Builder setNotRegisteredPhoneRunnable(onVerifySuccessRunnable runnable) {
            mNotRegisteredPhoneRunnable = runnable;
            return this;
        }

        public Builder setRegisteredNotRecycledPhoneRunnable(onVerifySuccessRunnable runnable) {
            mRegisteredNotRecycledPhoneRunnable = runnable;
            return this;
        }

        public Builder setPossiblyRecycledPhoneRunnable(onVerifySuccessRunnable runnable) {
            mPossiblyRecycledPhoneRunnable = runnable;
            return this;
        }

        /**
         * This listener is attached to the restricted-phone dialog's only button; if it is left
         * null the button has no listener.
         */
        public Builder setOnClickChangePhoneListenerIfPhoneRestricted(DialogInterface.OnClickListener l) {
            mOnChangePhoneRegClickListener = l;
            return this;
        }

        public Builder setOnLoginInterface(BaseFragment.OnLoginInterface listener) {
            mOnLoginInterface = listener;
            return this;
        }

        public Builder setRegion(String region) {
            mRegion = region;
            return this;
        }

        public VerifyRegisterPhoneTask build() {
            return new VerifyRegisterPhoneTask(this);
        }
    }
}
