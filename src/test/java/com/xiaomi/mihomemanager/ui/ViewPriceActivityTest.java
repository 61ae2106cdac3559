/*
 * Starts the app for a phone model, then opens the price screen directly with an explicit intent.
 * It checks the screen's four-row list, the nested list of services, and that the close button
 * finishes the activity.
 */
package com.xiaomi.mihomemanager.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.xiaomi.mihomemanager.AppRunner;
import com.xiaomi.mihomemanager.AppTestRunner;
import com.xiaomi.mihomemanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(AppTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ViewPriceActivityTest {

    @Test
    public void priceScreenShowsColoursVersionsServicesAndStatement() throws Exception {
        // nothing in the app starts this screen: it opens by its intent
        PhoneHome.start("M2101K9G");
        ViewPriceActivity price = AppRunner.launch(ViewPriceActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ViewPriceActivity.class));
        // The list view can exist before its adapter is set, so both are polled before the rows
        // are counted.
        assertTrue(AppRunner.waitFor(() -> price.findViewById(R.id.view_price_rv) != null
                && ((RecyclerView) price.findViewById(R.id.view_price_rv)).getAdapter() != null, 10000));
        RecyclerView rows = price.findViewById(R.id.view_price_rv);
        // title with colours, versions, services, and the statement as footer
        assertEquals(4, rows.getAdapter().getItemCount());
        String shown = PhoneHome.texts(price, rows);
        assertTrue(shown, shown.contains("Blue\nOrange\n"));
        // Each version shows its storage, its RAM and storage, then its price, so the two versions
        // give this six-line run.
        assertTrue(shown, shown.contains("128GB\n6GB+128GB\n¥299\n128GB\n8GB+128GB\n¥349\n"));
        assertTrue(shown, shown.contains("Notes\nPrices include tax. Pictures are for illustration.\n"));
        // The services row is at position 2. Scrolling it into view is what binds it, which is why
        // its nested service_rv list is waited for before its two entries are counted.
        rows.scrollToPosition(2);
        assertTrue(AppRunner.waitFor(() -> price.findViewById(R.id.view_price_service_rv) != null, 5000));
        assertEquals(2, ((RecyclerView) price.findViewById(R.id.view_price_service_rv)).getAdapter().getItemCount());

        price.findViewById(R.id.view_price_close).performClick();
        assertTrue(price.isFinishing());
    }
}
