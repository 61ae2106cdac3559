/*
 * Reuses the verification-code page to collect a ticket for setting a password, handing both
 * sending and completion to the hosting activity. That activity must implement
 * SetPasswordInterface; the casts fail otherwise. The password travels in the arguments and goes
 * to onSetPassword together with the entered code. The trust-device checkbox is hidden here.
 */
package com.xiaomi.passport.v2.ui;

import android.os.Bundle;
import android.view.View;

import com.xiaomi.passport.ui.AbstractVerifyCodeFragment;

public class SendSetPwdTicketFragment extends AbstractVerifyCodeFragment {

    private static final String TAG = "SendSetPwdTicketFragment";
    
    private static final String EXTRA_ACCOUNT_PASSWORD = "account_password";


    public static SendSetPwdTicketFragment newInstance(String phoneNum, String password) {
        Bundle bundle = new Bundle();
        bundle.putString("phone", phoneNum);
        bundle.putString(EXTRA_ACCOUNT_PASSWORD, password);
        SendSetPwdTicketFragment fragment = new SendSetPwdTicketFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected String getPageName() {
        return TAG;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mTrustDeviceCheckBox != null) {
            mTrustDeviceCheckBox.setVisibility(View.GONE);
        }
    }

    @Override
    public void doAfterGetVerifyCode(String phoneNum, String code, boolean trustDevice) {
        SetPasswordInterface callback = (SetPasswordInterface) getActivity();
        callback.onSetPassword(getArguments().getString(EXTRA_ACCOUNT_PASSWORD), code);
    }

    @Override
    public void sendVerifyCode(final String phoneNum) {
        SetPasswordInterface callback = (SetPasswordInterface) getActivity();
        callback.sendSetPasswordTicket(null);
    }

    public interface SetPasswordInterface {
        /**
         * Receives the password stored in the arguments and the code the user entered as the
         * ticket.
         */
        void onSetPassword(String newPassword, String ticket);
        void sendSetPasswordTicket(OnSetTicketSuccessRunnable successRunnable);
    }

    public interface OnSetTicketSuccessRunnable {
        void run(String phone);
    }
}
