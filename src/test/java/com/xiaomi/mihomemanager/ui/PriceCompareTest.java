/*
 * Each test opens the Price item from the content home through ContentFlow, waits for the
 * gallery's prices, and follows its left button to a comparison screen. Outside cn, the picker
 * dialog's first wheel chooses a phone by name and its second wheel a variant; submit then
 * replaces the right-hand phone. The cn test only checks the mall comparison's first rows. collect
 * gathers the picker's NumberPickers in layout order, and the wheel indexes 0 and 1 rely on that
 * order.
 */
package com.xiaomi.mihomemanager.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.xiaomi.mihomemanager.AppRunner;
import com.xiaomi.mihomemanager.AppTestRunner;
import com.xiaomi.mihomemanager.R;
import com.xiaomi.mihomemanager.utils.Router;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The price gallery and the two phone comparisons it leads to: the synced comparison (outside cn,
 * with its two-wheel picker) and the mall comparison (cn).
 */
@RunWith(AppTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PriceCompareTest {

    @Test
    public void priceGalleryLeadsToTheSyncedComparisonWhosePickerChangesASide() throws Exception {
        Activity home = ContentFlow.startHome("M2003J15SG", "us");
        Router.startActivity(home, ContentFlow.item("Price"));
        GalleryActivity gallery = ContentFlow.next(GalleryActivity.class);
        // Allows 10 s for both variants and their prices to load into the gallery.
        assertTrue(AppRunner.waitFor(() -> AppRunner.texts(gallery).contains("4GB+64GB\n64GB\n199\n6GB+128GB\n128GB\n249"), 10000));
        // the price page, then the two detail pictures
        assertEquals(3, ((ViewPager) gallery.findViewById(R.id.view_pager)).getAdapter().getCount());

        gallery.findViewById(R.id.left_btn).performClick();
        PhoneCompareActivity compare = ContentFlow.next(PhoneCompareActivity.class);
        assertTrue(AppRunner.waitFor(() -> AppRunner.texts(compare).contains(
                "Showcase Phone C\nShowcase Phone B\n4GB+64GB\n6GB+128GB\n01\nDisplay\n6.53\"\n6.67\"\n02\nBattery\n5000 mAh\n5020 mAh"), 10000));

        compare.findViewById(R.id.right_model_layout).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        List<NumberPicker> wheels = new ArrayList<>();
        collect(picker.getWindow().getDecorView(), wheels);
        // setValue takes an index, so the wanted name is first looked up among the wheel's
        // displayed values.
        wheels.get(0).setValue(Arrays.asList(wheels.get(0).getDisplayedValues()).indexOf("Showcase Phone A"));
        // Index 0 is the first variant listed for the chosen phone.
        wheels.get(1).setValue(0);
        picker.findViewById(R.id.submit).performClick();
        // A fixed 300 ms wait gives the submit time to update the screen before the checks.
        AppRunner.waitFor(() -> false, 300);
        assertEquals("Showcase Phone A", ((TextView) compare.findViewById(R.id.right_model_name)).getText().toString());
        // The right column now shows Phone A's 6.55" and 4250 mAh, while the left still shows
        // Phone C's values.
        assertTrue(AppRunner.texts(compare).contains("Display\n6.53\"\n6.55\"\n02\nBattery\n5000 mAh\n4250 mAh"));
    }

    @Test
    public void cnPriceGalleryLeadsToTheMallComparison() throws Exception {
        Activity home = ContentFlow.startHome("M2003J15SG", "cn");
        Router.startActivity(home, ContentFlow.item("Price"));
        GalleryActivity gallery = ContentFlow.next(GalleryActivity.class);
        assertTrue(AppRunner.waitFor(() -> AppRunner.texts(gallery).contains("249"), 10000));
        gallery.findViewById(R.id.left_btn).performClick();
        MallPhoneCompareActivity mall = ContentFlow.next(MallPhoneCompareActivity.class);
        assertTrue(AppRunner.waitFor(() -> AppRunner.texts(mall).contains(
                "Showcase Phone C\nShowcase Phone B\n¥199\n¥249\n01\nScreen\nSize: 6.53\"\n\nSize: 6.67\""), 10000));
    }

    /**
     * A depth-first search that stops at each NumberPicker, so the picker's own child views are
     * not searched.
     */
    private static void collect(View view, List<NumberPicker> out) {
        if (view instanceof NumberPicker) {
            out.add((NumberPicker) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
