/*
 * Tests the device binding screen reached from the settings choice: binding a device by SKU
 * through a dialog, the preferences this writes, the next launch going to the bound device's page,
 * unbinding, and the category tabs together with the SKU search field. openBinding starts the app,
 * opens SettingSelectActvity and from its device button MjDeviceSettingsActivity, and waits for
 * the tabs and devices to load. shownRows reads the device names on the page that the ViewPager
 * shows now, and button with find locates a dialog button by its text by walking the dialog's
 * views.
 */
package com.xiaomi.mihomemanager.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.xiaomi.mihomemanager.AppRunner;
import com.xiaomi.mihomemanager.AppTestRunner;
import com.xiaomi.mihomemanager.MiHomeApp;
import com.xiaomi.mihomemanager.R;
import com.xiaomi.mihomemanager.utils.Preference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MjDeviceSettingsActivityTest {

    /**
     * Set by openBinding and used as the context for the preference reads in the tests.
     */
    private MiHomeApp app;

    /** The settings choice and, from its device button, the device binding screen with its devices. */
    private Activity[] openBinding() throws Exception {
        // The device name given here, "Phone 11T", is what the binding screen shows as the current
        // device once nothing is bound.
        app = AppRunner.startApp("M2101K9G", "Phone 11T", "us", true);
        // The qualifiers are set before any screen launches, so both screens inflate for a
        // portrait phone-sized display.
        RuntimeEnvironment.setQualifiers("w411dp-h891dp-port-xhdpi");
        Activity select = AppRunner.launch(SettingSelectActvity.class, new Intent());
        select.findViewById(R.id.device_settting_btn).performClick();
        Activity binding = AppRunner.launchNext();
        assertEquals(MjDeviceSettingsActivity.class, binding.getClass());
        // Tab titles and the device names of the first page appear together only once the device
        // list has loaded.
        PadShop.waitForText(binding, "All\nLighting\nCleaning\nDesk Lamp\nRobot Vacuum\nOther devices");
        return new Activity[]{select, binding};
    }

    /** The rows of the category page shown now. */
    private static String shownRows(Activity binding) {
        ViewPager pager = binding.findViewById(R.id.device_viewpager);
        // When the current item's fragment has no view yet, rows stays null and the method returns
        // an empty string.
        View page = ((androidx.fragment.app.FragmentStatePagerAdapter) pager.getAdapter())
                .getItem(pager.getCurrentItem()).getView();
        RecyclerView rows = page != null ? page.findViewById(R.id.mj_device_list) : null;
        StringBuilder out = new StringBuilder();
        // Only the rows attached now are read, each followed by a newline, e.g. "Robot Vacuum\n"
        // for one row.
        for (int i = 0; rows != null && i < rows.getChildCount(); i++) {
            out.append(((TextView) rows.getChildAt(i).findViewById(R.id.mj_device_name)).getText()).append('\n');
        }
        return out.toString();
    }

    private static Button button(Dialog dialog, int textId) {
        // The button is found by its shown text, which is the string resource textId read in the
        // dialog's context; a missing button fails the assertion.
        Button button = find(dialog.getWindow().getDecorView(), dialog.getContext().getString(textId));
        assertTrue(button != null);
        return button;
    }

    private static Button find(View view, String text) {
        // contentEquals compares the String with the button's CharSequence text as it is.
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        // The walk is depth-first and returns the first match; for a view that is not a ViewGroup
        // the loop ends at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Button found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void bindingADeviceStoresTheSkuThatTheStartOpensAndUnbindingClearsIt() throws Exception {
        Activity[] screens = openBinding();
        Activity select = screens[0];
        Activity binding = screens[1];
        RecyclerView rows = binding.findViewById(R.id.mj_device_list);
        // Tapping the first device opens the SKU dialog, read as the latest dialog.
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText sku = dialog.findViewById(R.id.device_sku_et);
        TextView product = dialog.findViewById(R.id.device_sku_name_tv);
        Button ok = button(dialog, R.string.ensure_ok);

        // an unknown SKU says so and keeps confirm off; a known one shows its product
        sku.setText("SKU404");
        // The product name is looked up after the text changes and shows only later, hence the
        // waits.
        assertTrue(AppRunner.waitFor(() -> product.getText().toString().equals("No product matches this SKU"), 10000));
        assertFalse(ok.isEnabled());
        sku.setText("SKU10001");
        assertTrue(AppRunner.waitFor(() -> product.getText().toString().equals("Desk Lamp"), 10000));
        assertTrue(ok.isEnabled());
        ok.performClick();
        assertFalse(dialog.isShowing());

        // Confirming stores the SKU together with the did and model of the matched product.
        assertEquals("SKU10001", Preference.getStringPref(app, "pref_show_mj_device_sku", ""));
        assertEquals("100001", Preference.getStringPref(app, "pref_show_mj_device_did", ""));
        assertEquals("lamp.demo.v1", Preference.getStringPref(app, "pref_show_mj_device_model", ""));
        assertEquals("Desk Lamp", ((TextView) binding.findViewById(R.id.current_device_name_tv)).getText().toString());
        assertTrue(AppRunner.waitFor(() -> rows.findViewHolderForAdapterPosition(0) != null && rows
                .findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.selected_mj_device_icon).isShown(), 5000));
        assertTrue(AppRunner.texts(select), AppRunner.texts(select).contains("Bound device\nDesk Lamp\nDevice SKU\nSKU10001"));

        // the next start shows the bound device's page
        AppRunner.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        Intent detail = org.robolectric.Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("SKU10001", detail.getStringExtra("pref_show_mj_device_sku"));

        binding.findViewById(R.id.unbind_current_device).performClick();
        Dialog unbind = ShadowDialog.getLatestDialog();
        // Confirming the unbind dialog clears sku and did and puts the phone's own name back as
        // the current device.
        button(unbind, R.string.ensure_ok).performClick();
        assertEquals("", Preference.getStringPref(app, "pref_show_mj_device_sku", ""));
        assertEquals("", Preference.getStringPref(app, "pref_show_mj_device_did", ""));
        assertEquals("Phone 11T", ((TextView) binding.findViewById(R.id.current_device_name_tv)).getText().toString());
        assertTrue(AppRunner.texts(select).contains("Bound device\nNo device is bound\nDevice SKU\nNo SKU is set"));

        AppRunner.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        // With nothing bound, the screen after the splash may be anything except
        // ProductDetailActivity.
        Activity next = AppRunner.waitForNext(10000);
        assertNotEquals(ProductDetailActivity.class, next.getClass());
    }

    @Test
    public void categoryTabsAndTheSearchFieldNarrowTheDevices() throws Exception {
        Activity binding = openBinding()[1];
        assertEquals("Desk Lamp\nRobot Vacuum\nOther devices\n", shownRows(binding));

        // The tab strip's first child holds the tab views, so index 2 is the third tab and index 0
        // the all tab.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) binding.findViewById(R.id.product_category_tab)).getChildAt(0);
        tabs.getChildAt(2).performClick();
        assertTrue(AppRunner.waitFor(() -> "Robot Vacuum\n".equals(shownRows(binding)), 10000));
        // settled there as the display draws, the pager lets the all tab's page go; searches
        // answered then leave the shown tab as it is
        ContentFlow.frames(binding, 1000);
        EditText search = binding.findViewById(R.id.search_sku_edittext);
        search.setText("Vac");
        // The condition is true only on a change, so assertFalse means the rows stayed as they
        // were for the full two seconds.
        assertFalse(AppRunner.waitFor(() -> !"Robot Vacuum\n".equals(shownRows(binding)), 2000));
        search.setText("");
        assertFalse(AppRunner.waitFor(() -> !"Robot Vacuum\n".equals(shownRows(binding)), 2000));
        tabs.getChildAt(0).performClick();
        // Frames let the pager settle on the all tab before its rows are read.
        ContentFlow.frames(binding, 1000);
        assertTrue(AppRunner.waitFor(() -> "Desk Lamp\nRobot Vacuum\nOther devices\n".equals(shownRows(binding)), 10000));

        search.setText("Vac");
        // On the all tab the search narrows the devices to the match, and clearing it brings all
        // three back.
        assertTrue(AppRunner.waitFor(() -> "Robot Vacuum\n".equals(shownRows(binding)), 10000));
        search.setText("");
        assertTrue(AppRunner.waitFor(() -> "Desk Lamp\nRobot Vacuum\nOther devices\n".equals(shownRows(binding)), 10000));
    }
}
