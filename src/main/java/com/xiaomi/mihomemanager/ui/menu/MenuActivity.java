/*
 * A full-screen menu that shows the saved page list as a two-column grid, animates the tiles in,
 * and opens the tapped page through Router before closing itself. Intents carrying
 * CLOSE_MENU_ACTIVITY drive closing: onCreate finishes at once when such an intent starts it, and
 * onNewIntent finishes an instance that is already running. Exits after a close intent or a tile
 * tap go through onBackPressed and use its fade transition.
 */
package com.xiaomi.mihomemanager.ui.menu;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.GridLayoutAnimationController;
import android.view.animation.TranslateAnimation;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.xiaomi.mihomemanager.R;
import com.xiaomi.mihomemanager.model.PageModel;
import com.xiaomi.mihomemanager.ui.BaseActivity;
import com.xiaomi.mihomemanager.utils.Router;

public class MenuActivity extends BaseActivity implements MenuAdapter.OnMenuItemClickListener {

    private RecyclerView mRecyclerView;
    private MenuAdapter mAdapter;

    /**
     * Boolean extra key, read by onCreate and onNewIntent. MenuUtil.closeMenuActivity sets it to
     * true.
     */
    public static String CLOSE_MENU_ACTIVITY = "close_menu_activity";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A close request that finds no menu on top closes this one, as onNewIntent does.
        if (getIntent().getBooleanExtra(CLOSE_MENU_ACTIVITY, false)) {
            finish();
            return;
        }
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        mRecyclerView.setLayoutManager(gridLayoutManager);

        // Each tile fades in while sliding up 200 px into place over 150 ms. The duration set on
        // the AnimationSet applies to both child animations.
        AnimationSet set = new AnimationSet(true);
        set.setDuration(150);
        set.setInterpolator(new MenuIntercepter());
        Animation animation = new AlphaAnimation(0, 1);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        set.addAnimation(animation);
        animation = new TranslateAnimation(0, 0, 200, 0);
        animation.setInterpolator(new MenuIntercepter());
        set.addAnimation(animation);
        // Column and row delays are 0.4 of the 150 ms run, which is 60 ms per step. With
        // bottom-to-top and right-to-left order, the bottom-right tile starts first, and each
        // column or row away from it adds another 60 ms.
        GridLayoutAnimationController controller = new GridLayoutAnimationController(set, 0.4f, 0.4f);
        controller.setDirection(GridLayoutAnimationController.DIRECTION_BOTTOM_TO_TOP
                | GridLayoutAnimationController.DIRECTION_RIGHT_TO_LEFT);
        mRecyclerView.setLayoutAnimation(controller);

        mAdapter = new MenuAdapter(this);
        mAdapter.setOnMenuItemClickListener(this);
        // getMenuList returns null when nothing is saved, and setData ignores null, so the grid is
        // then empty.
        mAdapter.setData(MenuUtil.getMenuList());
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected View setCustomContentView() {
        return LayoutInflater.from(this).inflate(R.layout.activity_menu, null);
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        boolean closeMenuActivity = intent.getBooleanExtra(CLOSE_MENU_ACTIVITY, false);
        if (closeMenuActivity) {
            onBackPressed();
        }
    }

    @Override
    public void onMenuItemClick(PageModel pageModel) {
        Router.startActivity(this, pageModel);
        onBackPressed();
    }
}
