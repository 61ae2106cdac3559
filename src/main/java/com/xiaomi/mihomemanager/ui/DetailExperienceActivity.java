/*
 * Shows a detail page for a PageModel passed in the intent extra "extra_home_page_info": a
 * background image, one or two titles, a description and zero, one or two action buttons. initData
 * must run before initView, because initView reads mPageModel and the text colour derived from it.
 * The titles, description and button borders all share that colour. A button tap hands the same
 * PageModel to Router, with index 0 for the centre or left button and 1 for the right.
 */
package com.xiaomi.mihomemanager.ui;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.xiaomi.mihomemanager.R;
import com.xiaomi.mihomemanager.model.PageModel;
import com.xiaomi.mihomemanager.utils.DensityUtil;
import com.xiaomi.mihomemanager.utils.FontUtil;
import com.xiaomi.mihomemanager.utils.Router;
import com.xiaomi.mihomemanager.widget.TranslateDraweeView;

public class DetailExperienceActivity extends BaseActivity implements View.OnClickListener {

    private PageModel mPageModel;

    private TranslateDraweeView detailImageBg;
    private TextView mTitle1Tv;
    private TextView mTitle2Tv;
    private TextView mDescTv;
    private TextView mCenterExpBtn;
    private TextView mLeftExpBtn;
    private View m2ExpBtnLayout;
    private TextView mRightExpBtn;

    /**
     * Falls back to fully transparent "#00000000" when the model gives no colour, so text and
     * borders then do not show. A malformed colour string makes Color.parseColor throw inside
     * onCreate.
     */
    private int mTextColor;

    private RelativeLayout mExpLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initData();
        initView();
        showFloatMenu();
        setBackViewVisible(View.VISIBLE);
    }

    @Override
    protected View setCustomContentView() {
        return LayoutInflater.from(this).inflate(R.layout.activity_detail_experience, null);
    }

    private void initData() {
        // The page needs this extra. Without it mPageModel is null and the next line fails.
        mPageModel = getIntent().getParcelableExtra("extra_home_page_info");

        if (!TextUtils.isEmpty(mPageModel.textColor)) {
            mTextColor = Color.parseColor(mPageModel.textColor);
        } else {
            mTextColor = Color.parseColor("#00000000");
        }
    }

    private void initView() {
        // One typeface is loaded here and applied to every text view and button below.
        Typeface typeFace = FontUtil.getTypeFace(this, "fonts/Oxygen-Light.ttf");

        detailImageBg = findViewById(R.id.iv_detail_bg);
        detailImageBg.setImageURI(mPageModel.page2Image);

        mTitle1Tv = findViewById(R.id.tv_speciality_title1);
        mTitle1Tv.setTypeface(typeFace);
        mTitle1Tv.setTextColor(mTextColor);
        mTitle1Tv.setText(mPageModel.page1Title);

        mTitle2Tv = findViewById(R.id.tv_speciality_title2);

        // The second title is hidden with GONE when it is empty, so it takes no space in the
        // block.
        if (!TextUtils.isEmpty(mPageModel.page2Title)) {
            mTitle2Tv.setTextColor(mTextColor);
            mTitle2Tv.setTypeface(typeFace);
            mTitle2Tv.setText(mPageModel.page2Title);
            mTitle2Tv.setVisibility(View.VISIBLE);
        } else {
            mTitle2Tv.setVisibility(View.GONE);
        }

        mDescTv = findViewById(R.id.tv_speciality_desc);
        mDescTv.setTextColor(mTextColor);
        mDescTv.setTypeface(typeFace);
        mDescTv.setText(mPageModel.page2Describe);

        mExpLayout = findViewById(R.id.speciality_layout);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mExpLayout.getLayoutParams();

        // Position 1 pins the block to the top, and 2 pins it to the bottom with a 60dp bottom
        // margin. Any other value keeps the rules from the layout file.
        if (mPageModel.position == 1) {
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        } else if (mPageModel.position == 2) {
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp.setMargins(0, 0, 0, DensityUtil.dip2px(60f));
        }
        mExpLayout.setLayoutParams(lp);

        mCenterExpBtn = findViewById(R.id.center_experience_btn);
        mCenterExpBtn.setTypeface(typeFace);
        mCenterExpBtn.setTextColor(mTextColor);
        // The cast requires each button's background to be a GradientDrawable. Its 2px border
        // takes the text colour, so borders match the text.
        GradientDrawable gd = (GradientDrawable) mCenterExpBtn.getBackground();
        gd.setStroke(2, mTextColor);
        mCenterExpBtn.setOnClickListener(this);

        m2ExpBtnLayout = findViewById(R.id.two_experience_btn_layout);

        mLeftExpBtn = findViewById(R.id.left_experience_btn);
        mLeftExpBtn.setTextColor(mTextColor);
        mLeftExpBtn.setTypeface(typeFace);
        gd = (GradientDrawable) mLeftExpBtn.getBackground();
        gd.setStroke(2, mTextColor);

        mRightExpBtn = findViewById(R.id.right_experience_btn);
        mRightExpBtn.setTextColor(mTextColor);
        mRightExpBtn.setTypeface(typeFace);
        gd = (GradientDrawable) mRightExpBtn.getBackground();
        gd.setStroke(2, mTextColor);

        mLeftExpBtn.setOnClickListener(this);
        mRightExpBtn.setOnClickListener(this);

        // The button count picks the layout: none hides both layouts, one shows the centre button,
        // and two show the left and right pair. With three or more, neither visibility is changed,
        // so the layout file's defaults stay.
        if (mPageModel.buttonList == null || mPageModel.buttonList.size() == 0) {
            mCenterExpBtn.setVisibility(View.GONE);
            m2ExpBtnLayout.setVisibility(View.GONE);
        } else {
            if (mPageModel.buttonList.size() == 1) {
                mCenterExpBtn.setVisibility(View.VISIBLE);
                m2ExpBtnLayout.setVisibility(View.GONE);
                mCenterExpBtn.setText(mPageModel.buttonList.get(0).text);
            } else if (mPageModel.buttonList.size() == 2) {
                mCenterExpBtn.setVisibility(View.GONE);
                m2ExpBtnLayout.setVisibility(View.VISIBLE);
                mLeftExpBtn.setText(mPageModel.buttonList.get(0).text);
                mRightExpBtn.setText(mPageModel.buttonList.get(1).text);
            }
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // The centre and left buttons both send index 0, because each is the first button of its
        // layout; the right button sends 1.
        switch (v.getId()) {
            case R.id.center_experience_btn:
                Router.startActivity(this, mPageModel, 0);
                break;
            case R.id.left_experience_btn:
                Router.startActivity(this, mPageModel, 0);
                break;
            case R.id.right_experience_btn:
                Router.startActivity(this, mPageModel, 1);
                break;
            default:
                break;
        }
    }
}
