/*
 * Robolectric test of the price screen, which the home's price button opens. The home is opened
 * first so the content is loaded. The price screen is then launched with a bare intent, and its
 * colour list, version rows, accessories and closing statement are read through the joined view
 * texts.
 */
package com.xiaomi.mihomemanager.ui.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.xiaomi.mihomemanager.AppRunner;
import com.xiaomi.mihomemanager.AppTestRunner;
import com.xiaomi.mihomemanager.R;
import com.xiaomi.mihomemanager.widget.ColorCircleBtn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(AppTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PadViewPriceActivityTest {

    /** Opened by its intent as the home's price button does (hidden overseas); it reads no extra. */
    @Test
    public void priceShowsTheModelsColoursVersionsAccessoriesAndStatement() throws Exception {
        PadMainActivity home = PadHome.open(true);
        // The intent names only the component. Whatever the screen shows therefore comes from
        // state already loaded when the home was opened.
        PadViewPriceActivity price = AppRunner.launch(PadViewPriceActivity.class, new Intent(home, PadViewPriceActivity.class));
        assertTrue(AppRunner.waitFor(() -> AppRunner.texts(price).contains("Keyboard"), 30000));
        String texts = AppRunner.texts(price);
        // The texts are joined in view order, so this one string fixes the order: colours, then
        // each storage option with its memory and price, then accessories with their tags. Passing
        // texts as the message prints the full text on failure.
        assertTrue(texts, texts.contains("Grey\nGreen\n128GB\n6GB+128GB\n¥349\n256GB\n6GB+256GB\n¥399\nNew\nSmart Pen\nHot\nKeyboard\n"));

        // a colour tap moves the selection to it
        RecyclerView colours = price.findViewById(R.id.view_price_color_rv);
        colours.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The selection is polled because the click reaches the circle views only after a rebind.
        // Position 0 then losing its mark shows the selection moved rather than being added.
        assertTrue(AppRunner.waitFor(() -> ((ColorCircleBtn) colours.getChildAt(1).findViewById(R.id.circle_btn)).selected, 5000));
        assertEquals(false, ((ColorCircleBtn) colours.getChildAt(0).findViewById(R.id.circle_btn)).selected);

        RecyclerView rows = price.findViewById(R.id.view_price_rv);
        // The list has four rows. Scrolling to the last one binds the notes row, so its text can
        // be waited for.
        assertEquals(4, rows.getAdapter().getItemCount());
        rows.scrollToPosition(3);
        assertTrue(AppRunner.waitFor(() -> AppRunner.texts(price).contains("Notes\nAccessories are sold separately."), 10000));

        price.findViewById(R.id.view_price_close).performClick();
        assertTrue(price.isFinishing());
    }
}
