/*
 * Opens the pad compare screen with the contrast model taken from the home page data that the app
 * stores in preferences. It checks both products' texts side by side, then checks that picking a
 * product from the right-hand drop-down replaces the right column. The home and its second page
 * are loaded first so that the stored JSON can be read. The compare screen's own loads are given
 * up to thirty seconds.
 */
package com.xiaomi.mihomemanager.ui.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.xiaomi.mihomelib.network.utils.GsonUtils;
import com.xiaomi.mihomemanager.AppRunner;
import com.xiaomi.mihomemanager.AppTestRunner;
import com.xiaomi.mihomemanager.R;
import com.xiaomi.mihomemanager.model.model4.PadMainPageData;
import com.xiaomi.mihomemanager.utils.Constant;
import com.xiaomi.mihomemanager.utils.Preference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(AppTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class NewPadCompareActivityTest {

    /**
     * Opened by its intent as the home's compare buttons do (hidden overseas), with the page's
     * contrast model as "default compare productId".
     */
    @Test
    public void compareShowsBothProductsAndTheDropDownSwapsTheRightOne() throws Exception {
        PadMainActivity home = PadHome.open(true);
        // Waiting for the five rows of the second page comes before the stored page data is read
        // on the next line.
        PadHome.secondPage(home, 5);
        PadMainPageData page = GsonUtils.getInstance().fromJson(
                Preference.getStringPref(home, Constant.MAIN_SELLING_PAD_LOCAL_DATA, ""), PadMainPageData.class);
        NewPadCompareActivity compare = AppRunner.launch(NewPadCompareActivity.class, new Intent(home, NewPadCompareActivity.class)
                .putExtra(PadMainActivity.EXTRA_DEFAULT_COMPARE_PRODUCT_ID, page.contrastModel));
        TextView right = compare.findViewById(R.id.right_model_name);
        // "6000 mAh" is the left product's battery figure, so it marks that both products'
        // parameters have loaded.
        assertTrue(AppRunner.waitFor(() -> AppRunner.texts(compare).contains("6000 mAh"), 30000));
        String texts = AppRunner.texts(compare);
        assertTrue(texts, texts.contains("Showcase Pad 5\nShowcase Pad 4\n"));
        assertTrue(texts, texts.contains("128GB\n¥349\n64GB\n¥249\n256GB\n¥399\n"));
        assertTrue(texts, texts.contains("Display\n11\" 120 Hz\n10.1\" 60 Hz\nBattery\n8720 mAh\n6000 mAh\n"));

        // the right name opens the drop-down of products; picking one compares against it
        right.performClick();
        View dropDown = compare.findViewById(R.id.select_phone);
        assertEquals(View.VISIBLE, dropDown.getVisibility());
        RecyclerView products = compare.findViewById(R.id.phone_rv);
        // The drop-down lists three products, counted as laid-out children of its list.
        assertTrue(AppRunner.waitFor(() -> products.getChildCount() == 3, 10000));
        assertTrue(AppRunner.texts(compare).contains("Showcase Pad 5\nShowcase Pad 4\nRival Tab S\n"));
        // Position 2 is the third product, "Rival Tab S".
        products.findViewHolderForAdapterPosition(2).itemView.performClick();
        // Picking a product hides the drop-down at once. The right name and parameters change only
        // after the new product loads, hence the waits that follow.
        assertEquals(View.GONE, dropDown.getVisibility());
        assertTrue(AppRunner.waitFor(() -> "Rival Tab S".contentEquals(right.getText()), 30000));
        assertTrue(AppRunner.waitFor(() -> AppRunner.texts(compare).contains("8000 mAh"), 10000));
        // After the swap, both columns list 128GB and 256GB versions, so the prices now come in
        // pairs.
        assertTrue(AppRunner.texts(compare).contains("128GB\n¥349\n128GB\n¥499\n256GB\n¥399\n256GB\n¥549\n"));
    }
}
