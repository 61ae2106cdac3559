/*
 * Each test reaches a home through ContentFlow.startHome or by launching SplashActivity or
 * FoldActivity with AppRunner, then reads views by id and follows clicks to the next started
 * activity with ContentFlow.next. The model string decides the home: "M2003J15SG" reaches
 * MainTabActivity and "M2007J3SG" reaches CommonActivity. A system property set before start
 * switches the grid to its fold adapter.
 */
package com.xiaomi.mihomemanager.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.LayerDrawable;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.xiaomi.mihomelib.network.utils.GsonUtils;
import com.xiaomi.mihomemanager.AppRunner;
import com.xiaomi.mihomemanager.AppTestRunner;
import com.xiaomi.mihomemanager.MiHomeApp;
import com.xiaomi.mihomemanager.R;
import com.xiaomi.mihomemanager.adapter.FoldImageAdapter;
import com.xiaomi.mihomemanager.model.ContentInfo;
import com.xiaomi.mihomemanager.service.MiHomeManagerService;
import com.xiaomi.mihomemanager.utils.Preference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * The homes of the older content flow: the tab home with its drawer menu, the grid home (also on a
 * fold device) and the fold home opened by its intent.
 */
@RunWith(AppTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ContentHomeTest {

    @Test
    public void tabHomeOpensOnceWithTabsPagesAndDrawerMenu() throws Exception {
        Activity home = ContentFlow.startHome("M2003J15SG", "us");

        assertTrue(home instanceof MainTabActivity);
        // the older-content answer opens the home once
        AppRunner.waitFor(() -> false, 1500);
        Intent again;
        // Drains all recorded starts; any further MainTabActivity among them fails the test.
        while ((again = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            assertFalse(again.getComponent().getClassName().endsWith("MainTabActivity"));
        }
        assertEquals("Showcase Phone C", ((TextView) home.findViewById(R.id.tv_title)).getText().toString());
        TabLayout tabs = home.findViewById(R.id.tab_layout);
        assertEquals(4, tabs.getTabCount());
        // The fourth tab, index 3, carries its title in a custom view.
        assertEquals("Fold images", ((TextView) tabs.getTabAt(3).getCustomView().findViewById(R.id.title)).getText().toString());
        assertTrue(AppRunner.texts(home).contains("Highlights subtitle"));

        // the drawer: the menu's section and its rows (the activity row is off by default)
        home.findViewById(R.id.iv_menu).performClick();
        // Lets 1000 ms of frames run so the drawer is shown before its texts are read.
        ContentFlow.frames(home, 1000);
        String drawer = AppRunner.texts(home.findViewById(R.id.drawer_root_view));
        // Exact match: each text is followed by a newline, so the order, the count and the absence
        // of the activity row all matter.
        assertEquals("Experience\nPrice\nCompare\nSound\nFingerprint\nSettings app\n", drawer);
        // the content behind the open drawer is blurred into its background
        assertTrue(home.findViewById(R.id.drawer_root_view).getBackground() instanceof LayerDrawable);
        ContentFlow.viewWithText(home.findViewById(R.id.drawer_content), "Compare").performClick();
        ContentFlow.next(PhoneCompareActivity.class);
    }

    @Test
    public void failedDetailAndContentRepliesStillOpenTheTabHome() throws Exception {
        MiHomeApp app = AppRunner.startApp("M0000X0", "Phone", "us", true);
        // the flag an earlier check stored; the server knows neither this model's detail nor its content
        Preference.setBooleanPref(app, "pref_new_version", true);
        // sInfo is static on the service; replacing it with an empty ContentInfo gives the flow no
        // stored content to fall back on.
        MiHomeManagerService.sInfo = new ContentInfo();
        AppRunner.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        // The extra must be present as the empty string; a null would fail this equality.
        assertEquals("", ContentFlow.nextIntent(MainTabActivity.class).getStringExtra("extra_data_30"));
    }

    @Test
    public void gridHomeShowsOneColumnInPortraitAndOpensAnItem() throws Exception {
        Activity home = ContentFlow.startHome("M2007J3SG", "us");

        assertTrue(home instanceof CommonActivity);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, home.getRequestedOrientation());
        RecyclerView grid = home.findViewById(R.id.menu_con);
        assertEquals(4, grid.getAdapter().getItemCount());
        // One column while the screen is in portrait, as required above.
        assertEquals(1, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.menu_btn).performClick();
        assertEquals("Highlights", ContentFlow.next(PageGalleryActivity.class).title);
    }

    @Test
    public void foldDeviceGridAndFoldHomeListTheHomeItems() throws Exception {
        // Set before the app starts so the home reads the fold display type while it builds its
        // grid.
        ShadowSystemProperties.override("persist.sys.muiltdisplay_type", "2");
        Activity home = ContentFlow.startHome("M2007J3SG", "us");

        RecyclerView grid = home.findViewById(R.id.menu_con);
        assertTrue(grid.getAdapter() instanceof FoldImageAdapter);
        assertEquals(4, grid.getAdapter().getItemCount());

        // the fold home, started by its intent with the same content
        Intent intent = new Intent(home, FoldActivity.class)
                .putExtra("extra_data_30", GsonUtils.GsonString(ContentFlow.content()));
        FoldActivity fold = AppRunner.launch(FoldActivity.class, intent);
        // Fixed 300 ms pause so the fold home can fill its views.
        AppRunner.waitFor(() -> false, 300);
        assertEquals("Showcase", ((TextView) fold.findViewById(R.id.fold_name_txt)).getText().toString());
        RecyclerView list = fold.findViewById(R.id.recycler_view);
        assertEquals(4, list.getAdapter().getItemCount());
        // The second row opens the video page.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        ContentFlow.next(VideoActivity.class);
    }
}
