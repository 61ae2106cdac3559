/*
 * Robolectric tests of the settings screen opened by the secret-code broadcast. They cover demo
 * mode with its whitelist, Wi-Fi and system flags, the department choice, diagnostics output,
 * model and region overrides, the privilege switches and the smart product chooser. setUp saves
 * the region and clears the static synced settings and the whitelist and Wi-Fi singletons before
 * starting the app; tearDown restores the region, since these statics outlive a single test.
 * secretCode delivers the broadcast and skips any screen started before settings, whitelistRows
 * counts the provider's rows, and waitForOutput polls the diagnostics text view.
 */
package com.xiaomi.mihomemanager.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.xiaomi.mihome.background.OpenSettingsCmdReceiver;
import com.xiaomi.mihomemanager.AppRunner;
import com.xiaomi.mihomemanager.AppTestRunner;
import com.xiaomi.mihomemanager.MiHomeApp;
import com.xiaomi.mihomemanager.R;
import com.xiaomi.mihomemanager.provider.DBWhitelistHelper;
import com.xiaomi.mihomemanager.provider.MiShowProvider;
import com.xiaomi.mihomemanager.service.MiHomeManagerService;
import com.xiaomi.mihomemanager.utils.Device;
import com.xiaomi.mihomemanager.utils.Preference;
import com.xiaomi.mihomemanager.utils.SystemPropertiesProxy;
import com.xiaomi.mihomemanager.utils.WifiUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(AppTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SettingsActivityTest {

    private String region;
    private MiHomeApp app;

    @Before
    public void setUp() throws Exception {
        // a new process: no synced settings or open whitelist yet, the region as the device gives it
        region = Device.REGION;
        // With this null, the later waits for sSettingInfo can only pass after a sync made in this
        // test.
        MiHomeManagerService.sSettingInfo = null;
        // Reflection clears the singletons so that nothing built for an earlier test's application
        // carries over.
        ReflectionHelpers.setStaticField(DBWhitelistHelper.class, "sInstance", null);
        ReflectionHelpers.setStaticField(WifiUtils.class, "sWifiAdmin", null);
        app = AppRunner.startApp("M2101K9G", "Phone 11T", "us", true);
        RuntimeEnvironment.setQualifiers("w411dp-h891dp-port-xhdpi");
    }

    @After
    public void tearDown() {
        // Puts back the region saved in setUp, because the model test changes it to in and then to
        // sg.
        Device.setRegion(region);
    }

    /**
     * The secret code typed in the dialer, delivered to the manifest's receiver as the system does;
     * returns the screen it opens (the idle screensaver may have been started before it).
     */
    private Activity secretCode(String uri) throws Exception {
        new OpenSettingsCmdReceiver().onReceive(app, new Intent("android.provider.Telephony.SECRET_CODE", Uri.parse(uri)));
        Intent next;
        // Started activities are discarded until the head of the queue is SettingsActivity; the
        // loop also stops when the queue is empty, and the class check below then fails.
        while ((next = shadowOf(app).peekNextStartedActivity()) != null
                && !SettingsActivity.class.getName().equals(next.getComponent().getClassName())) {
            shadowOf(app).getNextStartedActivity();
        }
        Activity settings = AppRunner.launchNext();
        assertEquals(SettingsActivity.class, settings.getClass());
        return settings;
    }

    private int whitelistRows() {
        // With no projection or selection, the count is every row in the whitelist provider.
        try (Cursor cursor = app.getContentResolver().query(MiShowProvider.CONTENT_URI, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    private static void waitForOutput(Activity settings, String text) throws InterruptedException {
        TextView output = settings.findViewById(R.id.traceroute);
        // The failure message includes the current output, to show what was printed instead.
        assertTrue(text + " in\n" + output.getText(),
                AppRunner.waitFor(() -> output.getText().toString().contains(text), 10000));
    }

    @Test
    public void secretCodeOpensSettingsWithDemoModeOnWifiDepartmentsAndDiagnostics() throws Exception {
        // Settings is opened only after the service has filled sSettingInfo, because the whitelist
        // checked below holds the synced packages.
        assertTrue(AppRunner.waitFor(() -> MiHomeManagerService.sSettingInfo != null, 10000));
        Activity settings = secretCode("android_secret_code://6666");
        WifiManager wifi = app.getSystemService(WifiManager.class);

        // on Wi-Fi the demo mode is on: the synced packages are whitelisted
        assertFalse(settings.findViewById(R.id.insert_pkg_btn).isEnabled());
        assertTrue(settings.findViewById(R.id.clear_pkg_btn).isEnabled());
        // Three rows, one for each synced package.
        assertEquals(3, whitelistRows());

        // The secure key is pkg_ followed by the package name's String.hashCode.
        String key = "pkg_" + app.getPackageName().hashCode();
        settings.findViewById(R.id.clear_pkg_btn).performClick();
        assertFalse(wifi.isWifiEnabled());
        assertEquals(0, whitelistRows());
        assertEquals("false", SystemPropertiesProxy.get(app, "persist.sys.ent_activated"));
        assertEquals(0, Settings.Secure.getInt(app.getContentResolver(), key, -1));
        assertTrue(settings.findViewById(R.id.insert_pkg_btn).isEnabled());

        // Insert undoes every change of the clear above; the secure value goes from 0 back to 4.
        settings.findViewById(R.id.insert_pkg_btn).performClick();
        assertTrue(wifi.isWifiEnabled());
        assertEquals(3, whitelistRows());
        assertEquals("true", SystemPropertiesProxy.get(app, "persist.sys.ent_activated"));
        assertEquals(4, Settings.Secure.getInt(app.getContentResolver(), key, -1));
        assertFalse(settings.findViewById(R.id.insert_pkg_btn).isEnabled());

        // the departments: one choice at a time, stored as the channel
        settings.findViewById(R.id.department_list).performClick();
        PadShop.waitForText(settings, "Retail\nTraining");
        RecyclerView departments = settings.findViewById(R.id.rv_department_list);
        // Tapping row 1 stores D02, and tapping it again stores an empty channel; the default x
        // proves that an empty value was written.
        departments.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("D02", Preference.getStringPref(app, "oversea_channel", ""));
        // Waits for row 1's view holder again, because the list may rebind after the first tap.
        AppRunner.waitFor(() -> departments.findViewHolderForAdapterPosition(1) != null, 2000);
        departments.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("", Preference.getStringPref(app, "oversea_channel", "x"));

        // the server check sends this device's identity and store address and shows the reply
        settings.findViewById(R.id.interface_diagnose_btn).performClick();
        // The echoed request carries this device's local IP as store_ip.
        waitForOutput(settings, "\"store_ip\": \"" + Device.getLocalIpAddress() + "\"");
        waitForOutput(settings, "response data:\nstatus:200\ncontent:{\"id\":100,\"name\":\"Showcase Phone A\"");

        // the Wi-Fi's lease
        settings.findViewById(R.id.network_diagnose_btn).performClick();
        // The labels use a full-width colon, exactly as the screen prints them.
        waitForOutput(settings, "ipAddress：192.168.1.100\nnetmask：255.255.255.0\ngateway：192.168.1.1");

        // the ping of the chosen server, whose name points at this machine here
        settings.findViewById(R.id.ping_btn).performClick();
        // Only the start of the reply is matched, because the time varies.
        waitForOutput(settings, "Reply from 127.0.0.1: time=");

        ((CheckBox) settings.findViewById(R.id.display_activity_cb)).setChecked(true);
        // Checking the box stores true at once, with no save step.
        assertTrue(Preference.getBooleanPref(app, "extra_display_activity", false));
    }

    @Test
    public void modelAndRegionComeFromTheCodesDataOrAreTyped() throws Exception {
        // The model and region in the code's query are offered in a dialog, and confirming applies
        // both.
        Activity settings = secretCode("android_secret_code://6666?model=M2007J3SG&region=in");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Allows 2 s for the dialog to close once both values are applied.
        assertTrue(AppRunner.waitFor(() -> !dialog.isShowing(), 2000));
        assertEquals("M2007J3SG", Device.MODEL);
        assertEquals("in", Device.getRegion());
        assertEquals("M2007J3SG", Preference.getStringPref(app, "show_model", ""));
        assertEquals("in", Preference.getStringPref(app, "show_region", ""));
        assertEquals("M2007J3SG", ((EditText) settings.findViewById(R.id.tv_phone_model)).getText().toString());
        // the content is synced again for the new model
        Intent sync = shadowOf(app).getNextStartedService();
        assertEquals(MiHomeManagerService.class.getName(), sync.getComponent().getClassName());

        ((EditText) settings.findViewById(R.id.tv_phone_region)).setText(" SG ");
        settings.findViewById(R.id.btn_region_save).performClick();
        // The typed " SG " is trimmed and lower-cased to sg on save.
        assertEquals("sg", Device.getRegion());
        ((EditText) settings.findViewById(R.id.tv_phone_model)).setText("M2101K9G");
        settings.findViewById(R.id.btn_model_save).performClick();
        assertEquals("M2101K9G", Device.MODEL);
        // A saved model goes both to Device.MODEL and to the show_model preference.
        assertEquals("M2101K9G", Preference.getStringPref(app, "show_model", ""));
    }

    @Test
    public void permissionSwitchesStoreTheSettingsThatTheAppReads() throws Exception {
        secretCode("android_secret_code://6666").findViewById(R.id.backstage_setting_btn).performClick();
        Activity privileges = AppRunner.launchNext();
        assertEquals(PrivilegeManagementActivity.class, privileges.getClass());
        assertTrue(AppRunner.texts(privileges).contains("Prevent the lock screen\nClear the device when locked\n"
                + "Lock other apps\nAllow the status bar\nControl the screen brightness\nUpload crash reports\n"
                + "Power on every day"));
        Switch lock = privileges.findViewById(R.id.Prohibit_Lock_screen_switch);
        Switch clear = privileges.findViewById(R.id.clear_switch);
        // all on at first; clearing on lock waits until the lock screen is allowed
        assertTrue(lock.isChecked());
        assertFalse(clear.isEnabled());

        // Turning off lock prevention stores false and secure value 0, and enables the clear
        // switch.
        lock.setChecked(false);
        assertFalse(Preference.getBooleanPref(app, "Pref_Prohibit_Lock_screen", true));
        assertEquals(0, Settings.Secure.getInt(app.getContentResolver(), "disable_security_by_mishow", -1));
        assertTrue(clear.isEnabled());
        clear.setChecked(true);
        assertTrue(Preference.getBooleanPref(app, "pref_clear_lock", false));
        // Turning it back on disables the clear switch, unchecks it and stores false, so the
        // clearing choice is reset rather than kept.
        lock.setChecked(true);
        assertEquals(1, Settings.Secure.getInt(app.getContentResolver(), "disable_security_by_mishow", -1));
        assertFalse(clear.isEnabled());
        assertFalse(clear.isChecked());
        assertFalse(Preference.getBooleanPref(app, "pref_clear_lock", true));

        // The two arrays are parallel: switch i writes preference key i.
        int[] switches = {R.id.app_lock_switch, R.id.status_bar_enable_switch, R.id.Luminance_authority_switch,
                R.id.crash_upload_switch, R.id.loop_power_on_switch};
        String[] keys = {"pref_app_lock", "pref_status_bar_enable", "luminance_authority", "crash_upload", "loop_power_on"};
        for (int i = 0; i < switches.length; i++) {
            Switch toggle = privileges.findViewById(switches[i]);
            assertTrue(keys[i], toggle.isChecked());
            toggle.setChecked(false);
            // The default true makes the check fail unless false was actually stored.
            assertFalse(keys[i], Preference.getBooleanPref(app, keys[i], true));
        }
    }

    @Test
    public void switchContentListsTheSmartProductsFindsThemByPinyinAndSyncsTheChosenOne() throws Exception {
        // The product list comes from the synced settings, so they must be there first.
        assertTrue(AppRunner.waitFor(() -> MiHomeManagerService.sSettingInfo != null, 10000));
        secretCode("android_secret_code://6666").findViewById(R.id.select_content_btn).performClick();
        Activity products = AppRunner.launchNext();
        assertEquals(SwitchContentActivity.class, products.getClass());
        RecyclerView list = products.findViewById(R.id.content_recyclerView);
        // The three products appear in list order, and row 0 starts marked as chosen.
        assertEquals("MiPhone\nFitness band\n智能音箱\n", rows(list));
        assertTrue(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.selected_mj_device_icon).isShown());

        // the Chinese name is found by the start of its pinyin, the others by a part of the name
        EditText search = products.findViewById(R.id.search_content_edittext);
        // zhineng is the start of the Chinese name's pinyin and keeps only that row.
        search.setText("zhineng");
        assertTrue(AppRunner.waitFor(() -> "智能音箱\n".equals(rows(list)), 5000));
        search.setText("");
        assertTrue(AppRunner.waitFor(() -> rows(list).startsWith("MiPhone\n"), 5000));
        search.setText("band");
        assertTrue(AppRunner.waitFor(() -> "Fitness band\n".equals(rows(list)), 5000));
        search.setText("b");
        // The one-letter search b still lists all three products.
        assertTrue(AppRunner.waitFor(() -> "MiPhone\nFitness band\n智能音箱\n".equals(rows(list)), 5000));

        // Choosing row 2 moves the mark from row 0 and stores the product's model, type, id and
        // name.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertTrue(list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.selected_mj_device_icon).isShown());
        assertFalse(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.selected_mj_device_icon).isShown());
        assertEquals("M2003J15SG", Preference.getStringPref(app, "smart_product_model", ""));
        assertEquals("speaker", Preference.getStringPref(app, "smart_product_type", ""));
        assertEquals("智能音箱", Preference.getStringPref(app, "smart_product_id", ""));
        assertEquals("Showcase Speaker", Preference.getStringPref(app, "smart_product_name", ""));
        // the restarted service syncs the chosen product's content
        AppRunner.startServices();
        assertTrue(AppRunner.waitFor(() -> MiHomeManagerService.sInfo != null
                && "M2003J15SG".equals(MiHomeManagerService.sInfo.model), 10000));
    }

    /**
     * Reads names only from the list's attached children, so the result is what is laid out, not
     * the adapter's full data.
     */
    private static String rows(RecyclerView list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.append(((TextView) list.getChildAt(i).findViewById(R.id.mj_device_name)).getText()).append('\n');
        }
        return out.toString();
    }
}
