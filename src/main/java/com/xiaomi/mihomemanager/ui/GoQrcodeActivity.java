/*
 * Shows a QR code that encodes the go_qrcode extra, built with the app logo bitmap, next to the
 * product name and an HTML-stripped description taken from the same intent. Both the back icon and
 * the check-detail text close the activity.
 */
package com.xiaomi.mihomemanager.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.xiaomi.mihomemanager.R;
import com.xiaomi.mihomemanager.utils.DensityUtil;
import com.xiaomi.mihomemanager.utils.QRCodeUtil;
import com.xiaomi.mihomemanager.utils.StringUtils;

public class GoQrcodeActivity extends BaseActivity implements View.OnClickListener{

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBackViewVisible(View.GONE);
        init();
    }

    @Override
    protected View setCustomContentView() {
        // Passes the content layout as parent with attachToRoot false, so the root's layout
        // parameters resolve against it and the view is attached separately.
        return LayoutInflater.from(this).inflate(R.layout.activity_go_qrcode, getContentLayout(), false);
    }

    private void init(){
        Intent intent=getIntent();
        String content=intent.getStringExtra("go_qrcode");
        String name=intent.getStringExtra("product_name");
        String desc=intent.getStringExtra("product_desc");

        BitmapFactory.Options options=new BitmapFactory.Options();
        options.outWidth= DensityUtil.dip2px(50);
        options.outHeight= DensityUtil.dip2px(50);
        // dip2px turns the 210dp size into pixels for both sides of the square code.
        Bitmap mBitmap = QRCodeUtil.createQRWithLogo(content,DensityUtil.dip2px(210),DensityUtil.dip2px(210), BitmapFactory.decodeResource(getResources(), com.xiaomi.mihomemanager.R.mipmap.mi_logo,options));
        ImageView mImageView = findViewById(R.id.iv_qr_code);
        mImageView.setImageBitmap(mBitmap);
        findViewById(R.id.iv_go_back).setOnClickListener(this);

        TextView tv_name=findViewById(R.id.tv_product_name);
        TextView tv_desc=findViewById(R.id.tv_product_desc);
        tv_name.setText(name);
        // An empty description shows as an empty string; otherwise its HTML tags are stripped
        // before display.
        tv_desc.setText(StringUtils.isEmpty(desc)?"":StringUtils.stripHtml(desc));
        findViewById(R.id.tv_check_detail).setOnClickListener(this);
    }




    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_go_back:
            // Falls through to the back case, so both views simply close the activity.
            case R.id.tv_check_detail:
                finish();
                break;
            default:
                break;
        }
    }
}
