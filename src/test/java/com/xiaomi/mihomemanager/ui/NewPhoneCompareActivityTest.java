/*
 * Tests NewPhoneCompareActivity, opened from the home's button: it compares the current phone with
 * a default one, shows one row per parameter and the statement, and on Wi-Fi lets the right-hand
 * phone be replaced through a picker of phone types and their phones. Wi-Fi is set through the
 * ConnectivityManager shadow just before the right name is tapped. Picking a phone closes the
 * picker and reloads the rows with the new phone.
 */
package com.xiaomi.mihomemanager.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.xiaomi.mihomemanager.AppRunner;
import com.xiaomi.mihomemanager.AppTestRunner;
import com.xiaomi.mihomemanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(AppTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class NewPhoneCompareActivityTest {

    @Test
    public void compareButtonComparesWithTheDefaultPhoneAndThePickerReloads() throws Exception {
        // PhoneHome.open waits for a home whose second page has 7 rows, so the page data is loaded
        // before the compare button is tapped.
        MainActivity home = PhoneHome.open(7);
        home.findViewById(R.id.goto_detail_btn).performClick();
        NewPhoneCompareActivity compare = (NewPhoneCompareActivity) AppRunner.launchNext();

        // both phones with their first colours, one row per parameter, the statement
        TextView rightName = compare.findViewById(R.id.right_model_name);
        // The right name becomes visible and filled once the default phone's data has arrived.
        assertTrue(AppRunner.waitFor(() -> rightName.getVisibility() == View.VISIBLE
                && rightName.getText().toString().equals("Showcase Phone B"), 10000));
        RecyclerView rows = compare.findViewById(R.id.new_compare_rv);
        // The adapter holds 5 rows for the two phones; shown is their text joined with newlines,
        // and it is also the failure message.
        assertEquals(5, rows.getAdapter().getItemCount());
        String shown = PhoneHome.texts(compare, rows);
        assertTrue(shown, shown.contains("Showcase Phone A\nShowcase Phone B\nBlue\nGrey\n"));
        assertTrue(shown, shown.contains("Display\n6.55\"\n6.67\"\nBattery\n4250 mAh\n5020 mAh\nCamera\n64 MP\n48 MP\n"));
        assertTrue(shown, shown.contains("Notes\nPrices include tax. Pictures are for illustration.\n"));

        // on Wi-Fi the right name opens the picker: the types, and the first type's phones
        Context app = RuntimeEnvironment.getApplication();
        // A connected Wi-Fi network is installed just before the tap, so the picker opens when the
        // right name is tapped.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        rightName.performClick();
        assertEquals(View.VISIBLE, compare.findViewById(R.id.select_phone).getVisibility());
        RecyclerView types = compare.findViewById(R.id.phone_type_rv);
        RecyclerView phones = compare.findViewById(R.id.phone_rv);
        assertTrue(AppRunner.waitFor(() -> AppRunner.texts(compare).contains("Number series\nOther brands\nShowcase Phone B\nShowcase Phone C\n"), 5000));
        // each row as wide as its list
        assertTrue(types.getWidth() > 0 && phones.getWidth() > 0);
        assertEquals(types.getWidth(), types.getChildAt(0).getWidth());
        assertEquals(phones.getWidth(), phones.getChildAt(0).getWidth());

        // another type lists its phones, and a phone of it reloads the comparison
        PhoneHome.tap(types, 1);
        assertTrue(AppRunner.waitFor(() -> AppRunner.texts(compare).contains("Other brands\nRival Phone X\n"), 5000));
        PhoneHome.tap(phones, 0);
        // Choosing a phone reloads the comparison, fills the right column with it and hides
        // select_phone again.
        assertTrue(AppRunner.waitFor(() -> rightName.getText().toString().equals("Rival Phone X"), 10000));
        assertEquals(View.GONE, compare.findViewById(R.id.select_phone).getVisibility());
        assertTrue(PhoneHome.texts(compare, rows).contains("Showcase Phone A\nRival Phone X\nBlue\nPurple\n"));
    }
}
