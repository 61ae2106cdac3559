/*
 * Builds the account-and-password login screen on top of PasswordLoginBaseFragment, which supplies
 * the view fields, the shared click handler and the setup-guide and SIM flags read here.
 * onCreateView picks one of two layouts and binds its views into the inherited fields. It
 * registers this fragment as click listener on each interactive view. It also ties the enabled
 * state of the login, SMS-login and quick-register controls to the license checkbox.
 */
package com.xiaomi.passport.v2.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaomi.passport.R;
import com.xiaomi.passport.ui.PassportGroupEditText;
import com.xiaomi.passport.ui.PasswordLoginBaseFragment;
import com.xiaomi.passport.v2.utils.UserLicenseUtils;
import com.xiaomi.passport.widget.CaptchaView;

/**
 * This Fragment is a subclass of {@link PasswordLoginBaseFragment}.
 * Contains a user account name and password for login.
 */
public class PasswordLoginFragment extends PasswordLoginBaseFragment {
    private static final String TAG = "PasswordLoginFragment";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The setup-guide flag must already be set here, since it decides which layout is
        // inflated; attachToRoot is false because the fragment manager adds the returned view
        // itself.
        View v = inflater.inflate(mOnSetupGuide ? R.layout.passport_miui_provision_password_login_fragment
                        : R.layout.passport_password_login, container,
                false);
        mLoginPromptView = (TextView) v.findViewById(R.id.login_prompt);

        mAccountNameView = (PassportGroupEditText) v.findViewById(R.id.et_account_name);
        mAccountPwdView = (PassportGroupEditText) v.findViewById(R.id.et_account_password);
        // Grouped edit-text styling, first and last item of one group, applies only to the regular
        // layout.
        if (!mOnSetupGuide) {
            mAccountNameView.setStyle(PassportGroupEditText.Style.FirstItem);
            mAccountPwdView.setStyle(PassportGroupEditText.Style.LastItem);
        }

        mCaptchaView = (CaptchaView) v.findViewById(R.id.captcha_layout);

        mShowPwdImageView = (ImageView) v.findViewById(R.id.show_password_img);
        mShowPwdImageView.setOnClickListener(this);
        // Applies the current mShowPassword value so the icon and the password field start out
        // matching it.
        updateShowPasswordState(mShowPassword);

        mForgotPasswordView = (TextView) v.findViewById(R.id.forgot_pwd);
        mForgotPasswordView.setOnClickListener(this);

        mLoginButton = (Button) v.findViewById(R.id.btn_login);
        mLoginButton.setOnClickListener(this);

        mSmsLoginBtn = (Button) v.findViewById(R.id.entry_to_sms_login);
        mQuickRegisterView = (TextView) v.findViewById(R.id.entry_to_quick_register);
        // Either entry can be absent from the inflated layout, hence the null checks; when
        // present, each is shown only if mNoHasSim is true.
        if (mSmsLoginBtn != null) {
            mSmsLoginBtn.setVisibility(mNoHasSim ? View.VISIBLE : View.GONE);
            mSmsLoginBtn.setOnClickListener(this);
        }
        if (mQuickRegisterView != null) {
            mQuickRegisterView.setVisibility(mNoHasSim ? View.VISIBLE : View.GONE);
            mQuickRegisterView.setOnClickListener(this);
        }

        CheckBox mLicense = (CheckBox) v.findViewById(R.id.license);
        UserLicenseUtils userLicenseUtils = new UserLicenseUtils();
        // The listener mirrors the checkbox state onto the login button and, when present, the
        // SMS-login and quick-register entries, so unchecking the license disables all of them.
        userLicenseUtils.initLoginCheckBox(getActivity(), mLicense, new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mLoginButton.setEnabled(isChecked);
                if (mSmsLoginBtn != null) {
                    mSmsLoginBtn.setEnabled(isChecked);
                }
                if (mQuickRegisterView != null) {
                    mQuickRegisterView.setEnabled(isChecked);
                }
            }
        });
        setupMiuiProvisionSkipLoginBtn(v);
        return v;
    }

    @Override
    protected String getPageName() {
        // TAG doubles as the page name reported to the base class.
        return TAG;
    }
}
