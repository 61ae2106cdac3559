/*
 * Taps rows of the second home page and checks which detail screen each opens. PhoneHome.open
 * gives a home with 7 rows, PhoneHome.tap taps one, and the started intent is read from the
 * application shadow, whose extras carry the detail index and whether the detail is a video. The
 * index counts only points that have pages: row 1 has none and is skipped, so row 2 gets index 1
 * and row 3 gets index 2.
 */
package com.xiaomi.mihomemanager.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.xiaomi.mihomemanager.AppRunner;
import com.xiaomi.mihomemanager.AppTestRunner;
import com.xiaomi.mihomemanager.R;
import com.xiaomi.mihomemanager.ui.fragment.MainPageSecondFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(AppTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MainPageSecondFragmentTest {

    @Test
    public void aTapPastASellingPointWithoutPagesOpensTheTappedDetail() throws Exception {
        MainActivity home = PhoneHome.open(7);
        RecyclerView list = home.findViewById(R.id.main_recyclerview);
        assertTrue(PhoneHome.shows(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.sp_imageview),
                "https://api.mishow.mi.com/media/point_orange.png"));

        // "Battery" (row 1) has no pages, so it has no detail and the tap opens nothing
        PhoneHome.tap(list, 1);
        // The never-true wait gives the tap half a second to start something before the check that
        // nothing started.
        AppRunner.waitFor(() -> false, 500);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // "Sound" (row 2) is the second entry of the detail list: a single video
        PhoneHome.tap(list, 2);
        // getNextStartedActivity removes the intent it returns, so the next tap's intent is the
        // next one read.
        Intent sound = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SpDetailActivity.class.getName(), sound.getComponent().getClassName());
        assertEquals(1, sound.getIntExtra(MainPageSecondFragment.EXTRA_DETAIL_INDEX, -1));
        assertTrue(sound.getBooleanExtra(MainPageSecondFragment.EXTRA_DETAIL_ISVIDEO, false));

        // "Camera" (row 3, an outer-adapter point) is the third, and its detail shows its page
        PhoneHome.tap(list, 3);
        // peekNextStartedActivity leaves the intent in place so that launchNext can start the
        // detail from it.
        assertEquals(2, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity()
                .getIntExtra(MainPageSecondFragment.EXTRA_DETAIL_INDEX, -1));
        Activity detail = AppRunner.launchNext();
        // The detail's text appears only after its data loads, hence the wait of up to ten
        // seconds.
        assertTrue(AppRunner.waitFor(() -> AppRunner.texts(detail).contains("Camera\nCamera in detail\n"), 10000));
    }
}
