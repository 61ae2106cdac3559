/*
 * Shows a confirmation screen whose QR code encodes the cart id passed in extra_pad_cart_id. The
 * screen returns to PadShopMainActivity after a 90-second countdown, on back, or from the bottom
 * button. initView creates the countdown and onDestroy cancels it.
 */
package com.xiaomi.mihomemanager.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.zxing.WriterException;
import com.xiaomi.mihomemanager.R;
import com.xiaomi.mihomemanager.utils.QRCodeUtil;
import com.xiaomi.mihomemanager.widget.OxygenTextView;

public class SubmitSuccessActivity extends BasePadShopingActivity {

    @BindView(R.id.submit_countdown_tv)
    OxygenTextView mSubmitCountdownTv;
    @BindView(R.id.submit_scan_code_img)
    ImageView mSubmitScanCodeImg;
    @BindView(R.id.submit_bottom_btn)
    OxygenTextView mSubmitBottomBtn;

    private CountDownTimer mCountDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the three @BindView fields through SubmitSuccessActivity_ViewBinding, which throws
        // if a view is missing. initView relies on these fields already being set.
        ButterKnife.bind(this);

        initView();
    }

    @Override
    protected View setCustomContentView() {
        return LayoutInflater.from(this).inflate(R.layout.activity_submit_sucess, null);
    }

    private void initView() {
        String data = getIntent().getStringExtra("extra_pad_cart_id");
        Bitmap codeBitmap;
        try {
            // The code is 512 by 512 pixels. A WriterException leaves the image empty, and the
            // countdown still starts.
            codeBitmap = QRCodeUtil.createQRCode(data, 512, 512);
            mSubmitScanCodeImg.setImageBitmap(codeBitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }

        // The timer ticks every second over 90 s and shows the whole seconds left, so 89990 ms
        // shows 89. onFinish opens the shop home but does not finish this screen.
        mCountDownTimer = new CountDownTimer(90000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                mSubmitCountdownTv.setText(String.valueOf(millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                Intent intent = new Intent(SubmitSuccessActivity.this, PadShopMainActivity.class);
                startActivity(intent);
            }
        };
        mCountDownTimer.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mCountDownTimer.cancel();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed closes this screen before the shop home is started.
        super.onBackPressed();
        Intent intent = new Intent(this, PadShopMainActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.submit_bottom_btn)
    public void onViewClicked() {
        Intent intent = new Intent(this, PadShopMainActivity.class);
        startActivity(intent);
        // onDestroy cancels the countdown.
        finish();
    }
}
