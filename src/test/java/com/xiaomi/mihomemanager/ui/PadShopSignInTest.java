/*
 * Robolectric tests of the pad shop's sign-in. Started with no account, the shop home opens once
 * and the user stays signed out. Started with an account id, the home opens a second time once
 * sign-in finishes, and the login manager holds the user and a token. The Settings screen, reached
 * through the secret-code receiver, then signs that user out. Each test calls PadShop.startPad
 * before PadShop.launch, after setUp has called PadShop.newProcess.
 */
package com.xiaomi.mihomemanager.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.xiaomi.mihome.background.OpenSettingsCmdReceiver;
import com.xiaomi.mihomemanager.AppRunner;
import com.xiaomi.mihomemanager.AppTestRunner;
import com.xiaomi.mihomemanager.ChannelApp;
import com.xiaomi.mihomemanager.R;
import com.xiaomi.mihomemanager.utils.LoginManager;
import com.xiaomi.mihomemanager.utils.Preference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(AppTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(application = ChannelApp.class)
public class PadShopSignInTest {

    @Before
    public void setUp() {
        // Called before every test, so neither test depends on what the other left behind or on
        // the order they run in.
        PadShop.newProcess();
    }

    @Test
    public void padShopOpensSignedOutWhenNoAccountIsThere() throws Exception {
        PadShop.startPad(null);
        assertEquals(PadShopMainActivity.class, PadShop.launch().getClass());
        // A 500 ms wait on a condition that never holds gives any sign-in work time to start a
        // screen, so the null check below cannot pass just because it ran too early.
        AppRunner.waitFor(() -> false, 500);
        // the sign-in was cancelled: no second shop home, no user
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        assertFalse(LoginManager.getInstance().isLogin());
        // With nobody signed in, the user id reads back as an empty string, not null.
        assertEquals("", LoginManager.getInstance().getUserId());
    }

    @Test
    public void signInKeepsTheUserAndLogOutFromSettingsSignsOut() throws Exception {
        PadShop.startPad("20210001");
        PadShop.launch();
        // signed in, the shop home is opened again
        assertEquals(PadShopMainActivity.class, AppRunner.waitForNext(5000).getClass());
        LoginManager login = LoginManager.getInstance();
        assertTrue(login.isLogin());
        assertEquals("20210001", login.getUserId());
        // The token follows the id given to startPad: 20210001 gives token-20210001.
        assertEquals("token-20210001", login.getServiceToken());

        // Settings opens from its secret code (delivered to the manifest's receiver as the system
        // does), with a log-out button on this channel
        new OpenSettingsCmdReceiver().onReceive(RuntimeEnvironment.getApplication(),
                new Intent("android.provider.Telephony.SECRET_CODE", Uri.parse("android_secret_code://6666")));
        Activity settings = AppRunner.launchNext();
        assertEquals(SettingsActivity.class, settings.getClass());
        View logOut = settings.findViewById(R.id.login_out_btn);
        assertEquals(View.VISIBLE, logOut.getVisibility());
        logOut.performClick();
        // runs what is due now only: a second later the app ends its process
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(login.isLogin());
        assertEquals("", login.getServiceToken());
        // The default "x" makes this fail if the key were removed, so it proves that an empty user
        // id was written.
        assertEquals("", Preference.getStringPref(RuntimeEnvironment.getApplication(), "pref_user_id", "x"));
    }
}
