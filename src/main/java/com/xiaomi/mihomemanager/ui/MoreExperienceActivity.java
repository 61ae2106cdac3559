/*
 * Lists further experience pages passed in by the intent and opens the page the user taps.
 * initData reads the home page model and the page list and hands the list to MenuUtil for the
 * float menu. initView then uses them for the title and for the RecyclerView adapter, whose item
 * clicks go to Router.
 */
package com.xiaomi.mihomemanager.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.xiaomi.mihomemanager.R;
import com.xiaomi.mihomemanager.adapter.MoreActionAdapter;
import com.xiaomi.mihomemanager.model.PageModel;
import com.xiaomi.mihomemanager.ui.menu.MenuUtil;
import com.xiaomi.mihomemanager.utils.Router;

import java.util.ArrayList;

public class MoreExperienceActivity extends BaseActivity implements View.OnClickListener, MoreActionAdapter.OnActionItemClickListener {


    private TextView mMoreTitleTv;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLinearLayoutManager;
    private PageModel mPageModel;
    private ArrayList<PageModel> mPageModelList;
    private MoreActionAdapter mMoreActionAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData must come first because initView reads mPageModel.page1Title and passes
        // mPageModelList to the adapter.
        initData();
        initView();
        showFloatMenu();
        setBackViewVisible(View.VISIBLE);
    }

    @Override
    protected View setCustomContentView() {
        return LayoutInflater.from(this).inflate(R.layout.activity_more_experience, null);
    }

    private void initData() {
        mPageModel = getIntent().getParcelableExtra("extra_home_page_info");
        mPageModelList = getIntent().getParcelableArrayListExtra("extra_more_page_info");
        // The float menu of the experience pages lists these pages.
        MenuUtil.saveMenuList(mPageModelList);
    }

    private void initView() {
        mMoreTitleTv = findViewById(R.id.tv_more_title);
        mMoreTitleTv.setText(mPageModel.page1Title);
        mRecyclerView = findViewById(R.id.more_action_list);
        mLinearLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mMoreActionAdapter = new MoreActionAdapter(this, mPageModelList);
        mMoreActionAdapter.setOnActionItemClickListener(this);
        mRecyclerView.setAdapter(mMoreActionAdapter);
        // Rows enter with the slide-right layout animation when the list is first laid out.
        LayoutAnimationController mAnimationController = AnimationUtils.loadLayoutAnimation(this, R.anim.animation_slide_right);
        mRecyclerView.setLayoutAnimation(mAnimationController);
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    public void onActionItemClick(PageModel pageModel) {
        Router.startActivity(this, pageModel);
    }
}
