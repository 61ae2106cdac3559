/*
 * Shows the choice between logging in to the account that may already own a phone number and
 * registering a new one. The register info, phone and uplink flag arrive in the arguments and are
 * moved into fields in onCreate. They are saved and read back from the saved state, so they
 * survive recreation. Each button records a statistics event tagged with the uplink flag, then
 * replaces this page with the login or password input page.
 */
package com.xiaomi.passport.v2.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.xiaomi.accountsdk.account.data.PhoneTokenRegisterParams;
import com.xiaomi.accountsdk.account.data.RegisterUserInfo;
import com.xiaomi.passport.R;
import com.xiaomi.passport.ui.BaseFragment;
import com.xiaomi.passport.ui.InputRegisterPasswordFragment;
import com.xiaomi.passport.ui.RegisteredNotRecycledPhoneLoginFragment;
import com.xiaomi.passport.utils.SysHelper;

public class ProbablyRecyclePhoneFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG="ProbablyRecyclePhoneFragment";

    private static final String KEY_REGISTER_USER_INFO = "register_user_info";

    private RegisterUserInfo mRegisterUserInfo;

    private String mPhoneNum;

    private boolean mIsUplinkReg;

    public static ProbablyRecyclePhoneFragment newInstance(
            RegisterUserInfo userInfo, String phone, boolean isUplinkReg,
            Bundle arguments, OnLoginInterface onLoginInterface) {
        // A null RegisterUserInfo is rejected here because both actions read its ticket token.
        if (userInfo == null) {
            throw new IllegalArgumentException("register user info should not be null");
        }

        Bundle bundle = new Bundle();
        if (arguments != null) {
            bundle.putAll(arguments);
        }
        bundle.putParcelable(KEY_REGISTER_USER_INFO, userInfo);
        bundle.putString("extra_phone", phone);
        bundle.putBoolean("extra_is_uplink_reg", isUplinkReg);

        ProbablyRecyclePhoneFragment fragment = new ProbablyRecyclePhoneFragment();
        fragment.setArguments(bundle);
        fragment.setOnLoginInterface(onLoginInterface);
        return fragment;
    }

    @Override
    protected String getPageName() {
        return TAG;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads from the saved state when present, otherwise from the arguments. The info and
        // phone keys are removed, so the getArguments() passed on to later pages does not carry
        // them. The uplink flag stays in the bundle.
        Bundle bundle = savedInstanceState != null ? savedInstanceState : getArguments();
        mRegisterUserInfo = bundle.getParcelable(KEY_REGISTER_USER_INFO);
        bundle.remove(KEY_REGISTER_USER_INFO);

        mPhoneNum = bundle.getString("extra_phone");
        bundle.remove("extra_phone");

        mIsUplinkReg = bundle.getBoolean("extra_is_uplink_reg");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the fields back under the same keys that onCreate reads, since the arguments no
        // longer hold them.
        outState.putParcelable(KEY_REGISTER_USER_INFO, mRegisterUserInfo);
        outState.putString("extra_phone", mPhoneNum);
        outState.putBoolean("extra_is_uplink_reg", mIsUplinkReg);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The setup-guide layout differs; the two text links may be missing from a layout and are
        // checked, but both main buttons are expected in every layout.
        int layoutId = mOnSetupGuide ? R.layout.passport_miui_provision_probably_recycle_phone : R.layout.passport_probably_recycle_phone;
        View contentView = inflater.inflate(layoutId, container, false);
        TextView loginOthersButton = (TextView) contentView.findViewById(R.id.login_other_account);
        if (loginOthersButton != null) {
            loginOthersButton.setOnClickListener(this);
        }

        TextView regNewButton = (TextView) contentView.findViewById(R.id.reg_new_account);
        if (regNewButton != null) {
            regNewButton.setVisibility(View.VISIBLE);
            regNewButton.setOnClickListener(this);
        }

        Button loginButton = (Button) contentView.findViewById(R.id.btn_login_account);
        Button registerButton = (Button) contentView.findViewById(R.id.btn_reg_account);
        loginButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        return contentView;
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id, so clicks on the two text links fall through without action.
        int id = view.getId();
        if (id == R.id.btn_login_account) {
            login(mRegisterUserInfo, mPhoneNum);
        } else if (id == R.id.btn_reg_account) {
            register(mRegisterUserInfo, mPhoneNum);
        }
    }

    private void login(RegisterUserInfo userInfo, String phone) {
        statPhoneRegisterCountEvent("recycled_page_click_login_btn", mIsUplinkReg);

        BaseFragment fragment = RegisteredNotRecycledPhoneLoginFragment.newInstance(phone, userInfo, true, getArguments(), mOnLoginInterface);
        SysHelper.replaceToFragment(getActivity(), fragment, false);
    }

    /**
     * Builds the token register request from the stored phone, but the password page is shown
     * userInfo.phone.
     */
    private void register(RegisterUserInfo userInfo, String phone) {
        statPhoneRegisterCountEvent("recycled_page_click_reg_btn", mIsUplinkReg);
        PhoneTokenRegisterParams registerParams = new PhoneTokenRegisterParams.Builder().phoneTicketToken(phone, userInfo.ticketToken).build();
        BaseFragment fragment = InputRegisterPasswordFragment.newInstance(userInfo.phone, registerParams, getArguments(), mOnLoginInterface);
        SysHelper.replaceToFragment(getActivity(), fragment, false);
    }

}
