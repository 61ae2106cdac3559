/*
 * Base screen for phone-number flows that obtain an SMS verification code: it reads the phone
 * number and region and validates input, leaving the actual send, captcha fetch and code handling
 * to subclasses through abstract hooks. The region view opens a picker whose result refreshes
 * mCountryPhoneNumData, which getPhoneNumber then uses for validation. Tapping the send notice
 * calls sendPhoneVCode, and a subclass reports success through onVCodeSentSuccess, which starts a
 * short auto-read dialog, a resend countdown and an SMS receiver. The receiver fills the code
 * field and calls onReceivedSmsCode; onPause unregisters it and cancels both timers.
 */
package com.xiaomi.passport.v2.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaomi.accountsdk.account.data.RegisterUserInfo;
import com.xiaomi.accountsdk.utils.AccountLog;
import com.xiaomi.passport.R;
import com.xiaomi.passport.ui.SimpleDialogFragment;
import com.xiaomi.passport.utils.AccountSmsVerifyCodeReceiver;
import com.xiaomi.passport.utils.PhoneNumUtil;
import com.xiaomi.passport.utils.SysHelper;
import com.xiaomi.passport.widget.CaptchaView;

import java.util.Locale;

public abstract class PhoneTicketBaseFragment extends PhoneLoginBaseFragment implements View.OnClickListener {
    /**
     * Request code matched in onActivityResult for the region picker.
     */
    private static final int REQUEST_CODE_PHONE_REGION_ISO = 0;

    /**
     * Registered between onVCodeSentSuccess and onPause; null means nothing is registered, so each
     * instance is unregistered at most once.
     */
    private AccountSmsVerifyCodeReceiver mSmsReceiver;

    /**
     * Resend wait in milliseconds; it is doubled before each countdown, so the first wait is 60
     * seconds, the next 120, and so on for the fragment's lifetime.
     */
    private long millisCountDownGetVerifyCode = 30 * 1000L;
    private CountDownTimer mAutoReadSmsCountDownTimer;
    private CountDownTimer mSendVCodeCountDownTimer;

    private EditText mInputPhoneView;
    private EditText mInputVCodeView;
    private TextView mSendVCodeNoticeView;
    private TextView mPhoneIsoView;
    protected CaptchaView mCaptchaView;

    /**
     * Country data for the selected region, set by refreshPhoneISOView or initLine1PhoneNum and
     * passed to PhoneNumUtil.checkNumber when validating the typed number.
     */
    private PhoneNumUtil.CountryPhoneNumData mCountryPhoneNumData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Country phone data is loaded before onViewCreated, which looks regions up in it.
        PhoneNumUtil.initializeCountryPhoneData(getActivity().getApplicationContext());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPhoneIsoView = (TextView) view.findViewById(R.id.phone_region_iso);
        if (mPhoneIsoView != null) {
            mPhoneIsoView.setOnClickListener(this);
            // Shows the locale region's calling code at start; an empty region falls back inside
            // refreshPhoneISOView.
            refreshPhoneISOView(mLocaleRegion);
        }

        mInputPhoneView = (EditText) view.findViewById(R.id.input_phone_num);
        if (mInputPhoneView != null) {
            mInputPhoneView.requestFocus();
        }

        mInputVCodeView = (EditText) view.findViewById(R.id.ev_verify_code);
        mSendVCodeNoticeView = (TextView) view.findViewById(R.id.send_vcode_notice);
        mSendVCodeNoticeView.setOnClickListener(this);

        mCaptchaView = (CaptchaView) view.findViewById(R.id.captcha_layout);
        // Runs last so a number read from the SIM can replace the locale-based region and fill the
        // phone field bound above.
        initLine1PhoneNum();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_PHONE_REGION_ISO: {
                if (Activity.RESULT_OK == resultCode) {
                    // The picker returns the chosen ISO code in the country_iso extra; a cancelled
                    // picker leaves the region unchanged.
                    refreshPhoneISOView(data.getStringExtra("country_iso"));
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.phone_region_iso) {
            // The picker intent is limited to this app's package; the setup-guide flag is passed
            // along as extra_show_skip_login.
            Intent intent = new Intent("com.xiaomi.account.action.XIAOMI_ACCOUNT_AREA_CODE");
            intent.putExtra("extra_show_skip_login", mOnSetupGuide);
            intent.setPackage(getActivity().getPackageName());
            startActivityForResult(intent, REQUEST_CODE_PHONE_REGION_ISO);
        } else if (id == R.id.send_vcode_notice) {
            onSendVCodeViewClicked();
        } else if (id == R.id.et_captcha_image) {
            // refresh captcha picture
            downLoadCaptchaIck();
        }
    }

    /**
     * Sends only when the phone number is valid and, if the captcha is shown, a captcha code was
     * typed; in the first case getPhoneNumber has already shown the error.
     */
    private void onSendVCodeViewClicked() {
        String phoneNum = getPhoneNumber();
        if (TextUtils.isEmpty(phoneNum)) {
            return;
        }

        String captchaCode = null;
        if (mCaptchaView.getVisibility() == View.VISIBLE) {
            captchaCode = mCaptchaView.getCaptchaCode();
            if (TextUtils.isEmpty(captchaCode)) {
                return;
            }
        }

        // clear any previously entered verification code
        mInputVCodeView.setText(null);
        // An empty field matters for SmsVerifyCodeListener, which fills in a received code only
        // when the field is empty.
        mInputVCodeView.requestFocus();

        // The captcha ick is passed even when the captcha is hidden, paired with a null captcha
        // code.
        sendPhoneVCode(phoneNum, captchaCode, mCaptchaView.getCaptchaIck());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The keyboard is shown for the phone field on resume and hidden again in onPause.
        SysHelper.displaySoftInputIfNeed(getActivity(), mInputPhoneView, true);
    }

    @Override
    public void onPause() {
        // stop waiting sms when no foreground
        if (mSmsReceiver != null) {
            // The receiver was registered on the activity, so it is unregistered there.
            getActivity().unregisterReceiver(mSmsReceiver);
            mSmsReceiver = null;
        }

        // Cancelling also runs each timer's onFinish, which dismisses the auto-read dialog and
        // re-enables the resend link.
        cancelCountDownAutoReadSmsTimer();
        cancelCountDownSendVCodeTimer();
        SysHelper.displaySoftInputIfNeed(getActivity(), mInputPhoneView, false);
        super.onPause();
    }

    private void refreshPhoneISOView(String localeRegion) {
        if (TextUtils.isEmpty(localeRegion)) {
            // Falls back to China's region code, CN, when no region is known.
            localeRegion = Locale.CHINA.getCountry();
        }
        mCountryPhoneNumData = PhoneNumUtil.getCounrtyPhoneDataFromIso(localeRegion);
        // Shows the calling code with a leading plus, e.g. countryCode 44 displays as +44.
        mPhoneIsoView.setText('+'+ mCountryPhoneNumData.countryCode);
    }

    /**
     * try reading phone number from sim card, and localing phone iso code
     */
    private void initLine1PhoneNum() {
        // getLine1Number can throw SecurityException without phone permission; the warning is
        // logged and phoneNum stays null, so the method returns early.
        TelephonyManager tMgr =(TelephonyManager)getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        String phoneNum = null;
        try {
            phoneNum = tMgr.getLine1Number();
        } catch (SecurityException e) {
            AccountLog.w(getPageName(), e);
        }

        // No SIM number, or a country that cannot be resolved, leaves the locale-based region and
        // the empty phone field as they are.
        if (TextUtils.isEmpty(phoneNum)) {
            return;
        }

        String isoCode = PhoneNumUtil.getCountryISOFromPhoneNum(phoneNum);
        mCountryPhoneNumData = PhoneNumUtil.getCounrtyPhoneDataFromIso(isoCode);
        if (mCountryPhoneNumData == null) {
            return;
        }

        if (phoneNum.startsWith("+")) {
            // Strips the plus and the calling code: "+4412345" with countryCode "44" (length 2)
            // becomes substring(3), "12345"; numbers without a plus are kept whole.
            phoneNum = phoneNum.substring(mCountryPhoneNumData.countryCode.length() + 1);
        }

        refreshPhoneISOView(isoCode);
        mInputPhoneView.setText(phoneNum);
        // Puts the cursor after the prefilled number.
        mInputPhoneView.setSelection(phoneNum.length());
    }

    /**
     * Returns the number normalized by PhoneNumUtil.checkNumber for the selected country, or null
     * after focusing the field and showing an empty- or invalid-number error.
     */
    protected String getPhoneNumber() {
        String phoneNum = mInputPhoneView.getText().toString();
        if (TextUtils.isEmpty(phoneNum)) {
            mInputPhoneView.requestFocus();
            mInputPhoneView.setError(getString(R.string.passport_error_empty_phone_num));
            return null;
        }

        phoneNum = PhoneNumUtil.checkNumber(phoneNum, mCountryPhoneNumData);
        if (TextUtils.isEmpty(phoneNum)) {
            mInputPhoneView.requestFocus();
            mInputPhoneView.setError(getString(R.string.passport_error_invalid_phone_num));
            return null;
        }
        return phoneNum;
    }

    protected String getPhoneVCode() {
        String phoneVCode = mInputVCodeView.getText().toString();
        if (TextUtils.isEmpty(phoneVCode)) {
            // On an empty code the end padding is widened to the notice view's measured width,
            // keeping top and bottom padding; setPaddingRelative on API 17+ makes that side follow
            // layout direction, while older releases only offer left and right.
            int paddingTop = mInputVCodeView.getPaddingTop();
            int paddingBottom = mInputVCodeView.getPaddingBottom();
            int sendVCodeNoticeViewWidth = mSendVCodeNoticeView.getWidth();
            mInputVCodeView.requestFocus();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                mInputVCodeView.setPaddingRelative(mInputVCodeView.getPaddingStart(), paddingTop, sendVCodeNoticeViewWidth, paddingBottom);
            } else {
                mInputVCodeView.setPadding(mInputVCodeView.getPaddingLeft(), paddingTop, sendVCodeNoticeViewWidth, paddingBottom);
            }
            mInputVCodeView.setError(getString(R.string.passport_error_empty_vcode));
            return null;
        }

        return phoneVCode;
    }

    private void countDownAutoReadSmsTimer() {
        // A non-cancelable dialog shown while waiting for the SMS; the timer dismisses it after
        // four seconds unless a received code or onPause ends it first.
        final SimpleDialogFragment countDownProgressDialog = new SimpleDialogFragment.AlertDialogFragmentBuilder(2).setMessage(getString(R.string.passport_trying_read_verify_code_sms)).setCancelable(false).create();
        countDownProgressDialog.show(getFragmentManager(), "autoReadSmsProgress");
        mAutoReadSmsCountDownTimer = new CountDownTimer(4000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // Skips dismissal when the dialog has no activity or it is finishing;
                // dismissAllowingStateLoss does not fail if state was already saved.
                if (countDownProgressDialog != null && countDownProgressDialog.getActivity() != null && !countDownProgressDialog.getActivity().isFinishing()) {
                    countDownProgressDialog.dismissAllowingStateLoss();
                }
                mAutoReadSmsCountDownTimer = null;
            }
        };
        mAutoReadSmsCountDownTimer.start();
    }

    private void cancelCountDownAutoReadSmsTimer() {
        if (mAutoReadSmsCountDownTimer != null) {
            mAutoReadSmsCountDownTimer.cancel();
            // onFinish is called by hand because CountDownTimer.cancel does not run it, so the
            // dialog still gets dismissed.
            mAutoReadSmsCountDownTimer.onFinish();
            mAutoReadSmsCountDownTimer = null;
        }
    }

    protected void countDownGetVerifyCodeTime() {
        // The resend link stays disabled until the countdown ends.
        mSendVCodeNoticeView.setEnabled(false);
        // 增加重新获取验证码的时长
        millisCountDownGetVerifyCode *= 2;
        mSendVCodeCountDownTimer = new CountDownTimer(millisCountDownGetVerifyCode, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Shows remaining whole seconds, e.g. 59999 ms left displays (59).
                mSendVCodeNoticeView.setText(getString(R.string.passport_getting_verify_code) + " (" + (millisUntilFinished / 1000) + ")");
            }

            @Override
            public void onFinish() {
                mSendVCodeNoticeView.setText(getString(R.string.passport_re_get_verify_code));
                mSendVCodeNoticeView.setEnabled(true);
                mSendVCodeCountDownTimer = null;
            }
        };
        mSendVCodeCountDownTimer.start();
    }

    private void cancelCountDownSendVCodeTimer() {
        if (mSendVCodeCountDownTimer != null) {
            mSendVCodeCountDownTimer.cancel();
            // The manual onFinish restores the resend text and re-enables the link.
            mSendVCodeCountDownTimer.onFinish();
            mSendVCodeCountDownTimer = null;
        }
    }

    protected void onVCodeSentSuccess() {
        // show auto read sms progress dialog
        countDownAutoReadSmsTimer();
        // count down to let user input sms code manually
        countDownGetVerifyCodeTime();
        // listen sms verify code message
        IntentFilter intentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        // Any earlier receiver is unregistered first, so repeated sends leave only one registered.
        if (mSmsReceiver != null) {
            getActivity().unregisterReceiver(mSmsReceiver);
        }
        mSmsReceiver = new AccountSmsVerifyCodeReceiver(new SmsVerifyCodeListener());
        getActivity().registerReceiver(mSmsReceiver, intentFilter);
    }

    /**
     * Shows the registered user's avatar, name and phone above an HTML-formatted message
     * containing phoneNum; both button labels and listeners come from the caller.
     */
    protected void confirmIsYourAccount(String phoneNum, RegisterUserInfo registerUserInfo, int okTextId, DialogInterface.OnClickListener okListener,
            int cancelTextId, DialogInterface.OnClickListener cancelListener) {
        Activity activity = getActivity();
        View view = LayoutInflater.from(activity).inflate(R.layout.passport_account_title, null);
        initUserInfo(view, registerUserInfo);

        new AlertDialog.Builder(activity)
                .setTitle(R.string.passport_recycle_account_prompt)
                .setView(view)
                .setMessage(Html.fromHtml(getString(R.string.passport_confirm_recycle_account_msg, phoneNum)))
                .setPositiveButton(okTextId, okListener)
                .setNegativeButton(cancelTextId, cancelListener).create().show();
    }

    private void initUserInfo(View view, RegisterUserInfo registerUserInfo) {
        if (view == null || registerUserInfo == null) {
            return;
        }

        ImageView phoneIcon = (ImageView) view.findViewById(R.id.phone_icon);
        TextView phoneTitle = (TextView) view.findViewById(R.id.phone_title);
        TextView phoneSummary = (TextView) view.findViewById(R.id.phone_summary);
        // Falls back to the masked user id when the user name is empty.
        String userName = !TextUtils.isEmpty(registerUserInfo.userName) ? registerUserInfo.userName : registerUserInfo.maskedUserId;
        phoneTitle.setText(getString(R.string.passport_registered_phone_user_name, userName));
        phoneSummary.setText(getString(R.string.passport_registered_phone_num, registerUserInfo.phone));
        // The avatar is fetched from avatarAddress and set into phoneIcon.
        downloadUserAvatarAndRefresh(phoneIcon, registerUserInfo.avatarAddress, getResources());
    }

    /**
     * Subclasses send the SMS here; captchaCode is null when no captcha is shown, and
     * onVCodeSentSuccess is the hook for a successful send.
     */
    protected abstract void sendPhoneVCode(String phoneNum, String captchaCode, String captchaIck);

    protected abstract void downLoadCaptchaIck();

    private class SmsVerifyCodeListener implements AccountSmsVerifyCodeReceiver.SmsVerifyCodeMessageListener {
        @Override
        public void onReceived(String originAddress, String verifyCode) {
            // user not input by hand until now, then auto set verify code in input area
            String inputVCode = mInputVCodeView.getText().toString();
            // getPhoneNumber also shows an error on the phone field if the number is now empty or
            // invalid, and in that case the code is not filled in.
            String phoneNum = getPhoneNumber();
            if (TextUtils.isEmpty(inputVCode) && !TextUtils.isEmpty(phoneNum)) {
                // filled user interface
                mInputVCodeView.setText(verifyCode);
                onReceivedSmsCode(verifyCode);
            }

            // The auto-read dialog ends on any received code, including one that was not filled
            // in.
            cancelCountDownAutoReadSmsTimer();
        }
    }

    /**
     * Called with the SMS code only when it was filled in automatically.
     */
    protected abstract void onReceivedSmsCode(String smsCode);
}
