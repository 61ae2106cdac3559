/*
 * Drives phone registration by SMS ticket: the user picks a region, requests a verification code,
 * then submits phone and code to be checked against the server. Sending the code and verifying it
 * each run as a background task on the shared passport executor, and at most one of each is held
 * at a time; a newer request cancels the older one. The region chosen in the picker is kept in
 * mLocaleRegion, which both tasks send to the server. If verification reports the number may
 * belong to a recycled account, a dialog lets the user either register a new account with the
 * returned ticket token or log in with it.
 */
package com.xiaomi.passport.v2.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.xiaomi.accountsdk.account.XMPassport;
import com.xiaomi.accountsdk.account.data.CheckRegPhoneParams;
import com.xiaomi.accountsdk.account.data.PhoneTicketLoginParams;
import com.xiaomi.accountsdk.account.data.PhoneTokenRegisterParams;
import com.xiaomi.accountsdk.account.data.RegisterUserInfo;
import com.xiaomi.accountsdk.account.data.SendPhoneTicketParams;
import com.xiaomi.accountsdk.account.exception.InvalidPhoneOrTicketException;
import com.xiaomi.accountsdk.account.exception.NeedCaptchaException;
import com.xiaomi.accountsdk.account.exception.SendVerifyCodeExceedLimitException;
import com.xiaomi.accountsdk.account.exception.UserRestrictedException;
import com.xiaomi.accountsdk.request.AccessDeniedException;
import com.xiaomi.accountsdk.request.AuthenticationFailureException;
import com.xiaomi.accountsdk.request.InvalidResponseException;
import com.xiaomi.accountsdk.utils.AccountLog;
import com.xiaomi.passport.Constants;
import com.xiaomi.passport.R;
import com.xiaomi.passport.task.RegisterRelatedTask;
import com.xiaomi.passport.task.VerifyRegisterPhoneTask;
import com.xiaomi.passport.ui.BaseFragment;
import com.xiaomi.passport.ui.InputRegisterPasswordFragment;
import com.xiaomi.passport.uicontroller.PhoneLoginController;
import com.xiaomi.passport.utils.PhoneNumUtil;
import com.xiaomi.passport.utils.SysHelper;
import com.xiaomi.passport.utils.XiaomiPassportExecutor;
import com.xiaomi.passport.v2.utils.InNetDateHelper;
import com.xiaomi.passport.v2.utils.UserLicenseUtils;

import java.io.IOException;
import java.util.Locale;

public class PhoneTicketRegisterFragment extends PhoneTicketBaseFragment implements View.OnClickListener {

    private static final String TAG = "PhoneTicketRegisterFragment";

    /**
     * Request code for the region picker; onActivityResult checks it to tell that result apart
     * from the ones it hands to the base class.
     */
    private static final int REQUEST_CODE_USER_REGION = 16;

    private TextView mUserRegionView;

    private View mCountryAreaView;

    private TextView mContinueBtn;
    
    private Button mRegisterBtn;

    private RegisterRelatedTask mGetVerifyCodeTask;

    private VerifyRegisterPhoneTask mVerifyTicketTask;


    /**
     * Copies the caller's arguments into a new Bundle, so the caller's bundle is not changed when
     * refreshUserRegionByIso later writes the region into this fragment's arguments.
     */
    public static PhoneTicketRegisterFragment newInstance(Bundle arguments, OnLoginInterface onLoginInterface) {

        Bundle bundle = new Bundle();
        if (arguments != null) {
            bundle.putAll(arguments);
        }

        PhoneTicketRegisterFragment fragment = new PhoneTicketRegisterFragment();
        fragment.setArguments(bundle);
        fragment.setOnLoginInterface(onLoginInterface);
        return fragment;
    }

    @Override
    protected String getPageName() {
        return TAG;
    }

    @Override
    protected int getActionBarTitle() {
        return R.string.passport_title_reg;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The setup-guide layout is the only one expected to hold the continue button, so both
        // buttons are looked up with null checks.
        int layoutId = mOnSetupGuide ? R.layout.passport_miui_provision_phone_ticket_reg : R.layout.passport_phone_ticket_register;
        View contentView = inflater.inflate(layoutId, container, false);

        mCountryAreaView = contentView.findViewById(R.id.country_area);
        mCountryAreaView.setOnClickListener(this);
        mUserRegionView = contentView.findViewById(R.id.country_region);
        refreshUserRegionByIso(mLocaleRegion);
        mRegisterBtn = contentView.findViewById(R.id.btn_register);
        if (mRegisterBtn != null) {
            mRegisterBtn.setOnClickListener(this);
        }

        mContinueBtn = contentView.findViewById(R.id.btn_continue);
        if (mContinueBtn != null) {
            // The continue button is shown only during the setup guide and otherwise removed from
            // the layout.
            mContinueBtn.setVisibility(mOnSetupGuide ?  View.VISIBLE : View.GONE);
            mContinueBtn .setOnClickListener(this);
        }

        CheckBox checkBox = contentView.findViewById(R.id.license);
        UserLicenseUtils userLicenseUtils = new UserLicenseUtils();
        // Ties both submit buttons to the license checkbox: each is enabled exactly when the box
        // is checked, so registration cannot start without accepting the license.
        userLicenseUtils.initRegisterCheckBox(getActivity(), checkBox,  new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (mContinueBtn != null) {
                    mContinueBtn.setEnabled(isChecked);
                }
                if (mRegisterBtn !=  null) {
                    mRegisterBtn.setEnabled(isChecked);
                }
            }
        });

        return contentView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_USER_REGION:
                // Only a RESULT_OK answer changes the region; a cancelled picker leaves
                // mLocaleRegion as it was. The new ISO code is stored before the label is
                // refreshed, so later code requests and verifications use it.
                if (Activity.RESULT_OK == resultCode) {
                    String iso = data.getStringExtra("country_iso");
                    mLocaleRegion = iso;
                    refreshUserRegionByIso(iso);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        // Both submit buttons lead to the same path, recording a statistics event and then
        // starting verification.
        if (v == mRegisterBtn || v == mContinueBtn) {
            statPhoneRegisterCountEvent("click_check_verify_code_btn", false);
            startRegister();
        } else if (v == mCountryAreaView) {
            // Opens the area-code picker through an implicit action limited to this app's own
            // package, with the country code hidden from the list; the answer comes back through
            // onActivityResult.
            Intent AreaIntent = new Intent("com.xiaomi.account.action.XIAOMI_ACCOUNT_AREA_CODE");
            AreaIntent.putExtra("extra_show_skip_login", mOnSetupGuide);
            AreaIntent.putExtra("show_country_code", false);
            AreaIntent.setPackage(getActivity().getPackageName());
            startActivityForResult(AreaIntent, REQUEST_CODE_USER_REGION);
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected void onReceivedSmsCode(String code) {
        startRegister();
    }

    @Override
    protected void sendPhoneVCode(String phoneNum, String captchaCode, String captchaIck) {
        startGetVerifyCodeTask(phoneNum, captchaCode, captchaIck);
    }

    @Override
    protected void downLoadCaptchaIck() {
        mCaptchaView.setVisibility(View.VISIBLE);
        // Shows the captcha view and loads both the image and voice captcha from the registration
        // captcha endpoints.
        mCaptchaView.downloadCaptcha(XMPassport.URLs.URL_REG_GET_CAPTCHA_CODE, Constants.URL_REG_GET_VOICE_CAPTCHA_CODE);
    }

    @Override
    public void onDestroy() {
        // Cancels any send or verify task still running and clears the fields before the fragment
        // is destroyed, so no task is left pointing at this fragment.
        if (mGetVerifyCodeTask != null) {
            mGetVerifyCodeTask.cancel(true);
            mGetVerifyCodeTask = null;
        }
        if (mVerifyTicketTask != null) {
            mVerifyTicketTask.cancel(true);
            mVerifyTicketTask = null;
        }
        super.onDestroy();
    }

    /**
     * Stops quietly when either the phone number or the code is empty; verification needs both
     * values.
     */
    private void startRegister() {
        String phone = getPhoneNumber();
        if (TextUtils.isEmpty(phone)) {
            return;
        }

        String verifyCode = getPhoneVCode();
        if (TextUtils.isEmpty(verifyCode)) {
            return;
        }

        queryPhoneInfoByTicket(phone, verifyCode);
    }

    private void refreshUserRegionByIso(String iso) {
        // An empty or null ISO code falls back to the country of Locale.CHINA, "CN", so the label
        // always names a region.
        if (TextUtils.isEmpty(iso)) {
            iso = Locale.CHINA.getCountry();
        }
        PhoneNumUtil.CountryPhoneNumData countryPhoneData = PhoneNumUtil.getCounrtyPhoneDataFromIso(iso);
        mUserRegionView.setText(countryPhoneData.countryName);

        Bundle arguments = getArguments();
        if (arguments != null) {
            // Writing the ISO into the arguments lets fragments built later from getArguments()
            // carry the chosen region along.
            arguments.putString("extra_build_region_info", iso);
        }
    }

    public void startGetVerifyCodeTask(final String phoneNum, final String captchaCode, final String captchaIck) {
        // Cancels a send that is still in flight, so only the newest request can report back.
        if (mGetVerifyCodeTask != null) {
            mGetVerifyCodeTask.cancel(true);
        }
        mGetVerifyCodeTask = new RegisterRelatedTask.Builder(getActivity())
                .setRegRelatedRunnable(new RegisterRelatedTask.RegisterRelatedRunnable() {
                    @Override
                    public int run() {
                        // result codes interpreted by RegisterRelatedTask
                        int result;
                        try {
                            // A normal return counts as success and yields 0; each caught
                            // exception type yields its own nonzero code.
                            XMPassport.sendPhoneRegTicket(new SendPhoneTicketParams.Builder()
                                    .phone(phoneNum)
                                    .captchaCode(captchaCode, captchaIck)
                                    .region(mLocaleRegion)
                                    .build());
                            result = 0;
                        } catch (IOException e) {
                            AccountLog.e(TAG, "GetVerifyCodeTask", e);
                            result = 1;
                        } catch (AccessDeniedException e) {
                            AccountLog.e(TAG, "GetVerifyCodeTask", e);
                            result = 11;
                        } catch (AuthenticationFailureException e) {
                            AccountLog.e(TAG, "GetVerifyCodeTask", e);
                            result = 12;
                        } catch (InvalidResponseException e) {
                            AccountLog.e(TAG, "GetVerifyCodeTask", e);
                            result = 2;
                        } catch (NeedCaptchaException e) {
                            AccountLog.e(TAG, "GetVerifyCodeTask", e);
                            result = 7;
                        } catch (SendVerifyCodeExceedLimitException e) {
                            AccountLog.e(TAG, "GetVerifyCodeTask", e);
                            result = 9;
                        }

                        return result;
                    }
                }).setRegSuccessRunnable(new Runnable() {
                    @Override
                    public void run() {
                        onVCodeSentSuccess();
                    }
                }).setNeedCaptchaRunnable(new Runnable() {
                    @Override
                    public void run() {
                        downLoadCaptchaIck();
                    }
                }).build();

        mGetVerifyCodeTask.executeOnExecutor(XiaomiPassportExecutor.getSingleton());
    }

    public void queryPhoneInfoByTicket(final String phoneNumber, String phoneTicket) {
        // A new verification replaces any earlier one still running, which is cancelled first.
        if (mVerifyTicketTask != null) {
            mVerifyTicketTask.cancel(true);
        }

        mVerifyTicketTask = new VerifyRegisterPhoneTask.Builder(getActivity(), false,
                mOnSetupGuide, mCallerPackageName)
                .setRegPhoneNum(phoneNumber)
                .setPhoneTicket(phoneTicket)
                .setOnLoginInterface(mOnLoginInterface)
                .setRegion(mLocaleRegion)
                .setOnClickChangePhoneListenerIfPhoneRestricted(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        statPhoneRegisterCountEvent("visit_downLink_reg_page", false);
                        statAddAccountCountEvent("switch_to_reg");
                        BaseFragment fragment = newInstance(getArguments(), mOnLoginInterface);

                        SysHelper.replaceToFragment(getActivity(), fragment, true,
                                ((ViewGroup)getView().getParent()).getId());
                    }
                })
                .setPossiblyRecycledPhoneRunnable(new VerifyRegisterPhoneTask.onVerifySuccessRunnable() {
                    @Override
                    public void run(final RegisterUserInfo userInfo) {
                        confirmIsYourAccount(phoneNumber, userInfo);
                    }
                })
                .build();

        // Wraps the standard registered-phone check so its result always passes through
        // InNetDateHelper, which may update the registration status before the task acts on it.
        mVerifyTicketTask.setPhoneUserInfoHelper(new PhoneLoginController.PhoneUserInfoHelper() {
            @Override
            public RegisterUserInfo checkRegisterPhone(CheckRegPhoneParams params) throws IOException, AccessDeniedException, InvalidPhoneOrTicketException, AuthenticationFailureException, InvalidResponseException, UserRestrictedException {
                RegisterUserInfo registerUserInfo = super.checkRegisterPhone(params);
                return InNetDateHelper.updateRegisterStatusIfNeed(getActivity().getApplicationContext(),
                        getActivity().getFragmentManager(),
                        registerUserInfo);
            }
        });


        mVerifyTicketTask.executeOnExecutor(XiaomiPassportExecutor.getSingleton());
    }

    /**
     * Builds the recycled-account dialog from the base class helper. Both choices rely on
     * userInfo.ticketToken from the verification step, so neither needs the SMS code again.
     */
    private void confirmIsYourAccount(final String phoneNum, final RegisterUserInfo userInfo) {
        super.confirmIsYourAccount(phoneNum, userInfo, R.string.passport_reg_recycle_account_no,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        statPhoneRegisterCountEvent("recycled_page_click_reg_btn", false);
                        // The "no" choice starts a new registration: a token-based register
                        // request goes to the password input page, which replaces this one.
                        PhoneTokenRegisterParams registerParams = new PhoneTokenRegisterParams.Builder()
                                .phoneTicketToken(phoneNum, userInfo.ticketToken)
                                .build();
                        InputRegisterPasswordFragment fragment = InputRegisterPasswordFragment.newInstance(phoneNum,
                                registerParams, getArguments(), mOnLoginInterface);
                        SysHelper.replaceToFragment(getActivity(), fragment, false);
                    }
                },
                R.string.passport_reg_recycle_account_yes,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        statPhoneRegisterCountEvent("recycled_page_click_login_btn", false);
                        // The "yes" choice logs in to the existing account with the same phone and
                        // ticket token.
                        PhoneTicketLoginParams loginParams = new PhoneTicketLoginParams.Builder()
                                .phoneTicketToken(phoneNum, userInfo.ticketToken)
                                .build();
                        loginByPhone(loginParams);
                    }
                });
    }


}
