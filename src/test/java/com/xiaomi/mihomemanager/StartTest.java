package com.xiaomi.mihomemanager;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.xiaomi.mihomemanager.ui.SplashActivity;
import com.xiaomi.mihomemanager.utils.Preference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(AppTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartTest {

    @Test
    public void launcherStartsFromTheManifestAndFallsBackToTheContentRequestWithoutServer() throws Exception {
        MiHomeApp app = AppRunner.startApp("M2101K9G", "Phone", "us", false);
        AppRunner.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        // the models check fails, so SplashActivity requests the older content, which fails too
        // and is timed under its name
        assertTrue(AppRunner.waitFor(() -> !Preference.getStringPref(app, "app/MobileContent", "").isEmpty(), 15000));
    }
}
