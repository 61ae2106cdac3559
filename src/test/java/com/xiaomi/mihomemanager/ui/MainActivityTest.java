/*
 * Checks where MainActivity gets its page data on a phone start: once from a server reply for a
 * model the server knows, once from preferences left by an earlier start for a model it has no
 * data for. Both tests start through PhoneHome and then read the first page's image, the rows of
 * the second page, and the preferences and MiConfig.sScreenData that the reply or the cache fills.
 * The cached test then waits out the server's error reply to show that it leaves the cache as it
 * was.
 */
package com.xiaomi.mihomemanager.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.xiaomi.mihomemanager.AppRunner;
import com.xiaomi.mihomemanager.AppTestRunner;
import com.xiaomi.mihomemanager.R;
import com.xiaomi.mihomemanager.utils.Constant;
import com.xiaomi.mihomemanager.utils.MiConfig;
import com.xiaomi.mihomemanager.utils.Preference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.Arrays;

@RunWith(AppTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MainActivityTest {

    @Test
    public void phoneStartsOnItsHomeWithTheStandInsPageData() throws Exception {
        // PhoneHome.start prepares the model before launch; the launched screen is checked to be
        // MainActivity before the cast, with its name as the failure message.
        PhoneHome.start("M2101K9G");
        Activity next = PhoneHome.launch();
        assertTrue(String.valueOf(next), next instanceof MainActivity);
        MainActivity home = (MainActivity) next;
        Context app = RuntimeEnvironment.getApplication();

        // first page: the background image of the reply
        assertTrue(AppRunner.waitFor(() -> home.findViewById(R.id.main_page_image) != null, 30000));
        assertTrue(PhoneHome.shows(home.findViewById(R.id.main_page_image), "https://api.mishow.mi.com/media/screen_purple.png"));

        // the reply is cached for the pages and the next start, and its screensaver settings taken
        assertTrue(Preference.getStringPref(app, Constant.MAIN_SELLING_LOCAL_DATA, "")
                .contains("\"indexUrl\":\"https://api.mishow.mi.com/media/screen_purple.png\""));
        // Interval and urlList come from the same reply, held in the static MiConfig.sScreenData
        // and also saved as pref_new_screen_data.
        assertEquals(5, MiConfig.sScreenData.interval);
        assertEquals(Arrays.asList("https://api.mishow.mi.com/media/screen_purple.png",
                "https://api.mishow.mi.com/media/banner_blue.png"), MiConfig.sScreenData.urlList);
        assertTrue(Preference.getStringPref(app, "pref_new_screen_data", "").contains("\"interval\":5"));

        // second page: three selling points, one outer-adapter point, the parameters, the statement
        RecyclerView list = PhoneHome.secondPage(home, 7);
        // secondPage waits for 7 rows; their view types must read 1, 1, 1 for the three selling
        // points, 2 for the outer-adapter point, then one row each of types 3, 4 and 5.
        int[] types = new int[7];
        for (int i = 0; i < types.length; i++) {
            types[i] = list.getAdapter().getItemViewType(i);
        }
        assertEquals("[1, 1, 1, 2, 3, 4, 5]", Arrays.toString(types));
        // texts joins the shown texts with newlines, so one contains check proves both the content
        // and the order of the parameters and notes.
        assertTrue(PhoneHome.texts(home, list).contains("Specifications\n6.55\" AMOLED display\n4250 mAh battery\n"
                + "64 MP main camera\nNotes\nPrices include tax. Pictures are for illustration.\nCompare phones\nMIUI\n"));
    }

    @Test
    public void cachedPageDataOpensTheHomeAtOnceAndStaysWithoutAReply() throws Exception {
        // a phone that the stand-in knows no page data for, with the caches of an earlier start
        PhoneHome.start("M2102J20SG");
        Context app = RuntimeEnvironment.getApplication();
        // pref_new_version is set along with the two cached replies, as an earlier start leaves
        // them.
        Preference.setBooleanPref(app, "pref_new_version", true);
        Preference.setStringPref(app, "main_phone_local_data",
                "{\"statementTitle\":\"Cached notes\",\"statementContent\":\"From the last start\"}");
        // The cached interval of 7 differs from the 5 in the server's reply, so the checks below
        // show which source was used.
        Preference.setStringPref(app, Constant.MAIN_SELLING_LOCAL_DATA, "{\"bannerUrl\":\"https://api.mishow.mi.com/media/banner_blue.png\","
                + "\"indexUrl\":\"https://api.mishow.mi.com/media/point_green.png\",\"parameters\":\"Cached parameters\","
                + "\"screenType\":0,\"screenDirection\":1,\"screenInterval\":7,\"screenUrl\":[\"https://api.mishow.mi.com/media/point_green.png\"],"
                + "\"salePoints\":[{\"title\":\"Cached\",\"url\":\"https://api.mishow.mi.com/media/point_green.png\",\"pages\":[]}]}");

        Activity next = PhoneHome.launch();
        assertTrue(String.valueOf(next), next instanceof MainActivity);
        MainActivity home = (MainActivity) next;
        // the pages are there at once, from the cache, and so are its screensaver settings
        assertNotNull(home.viewPager2.getAdapter());
        assertEquals(7, MiConfig.sScreenData.interval);
        assertTrue(Preference.getStringPref(app, "pref_new_screen_data", "").contains("\"interval\":7"));
        // The cache yields 4 rows, and their text holds the cached parameters and the statement
        // from main_phone_local_data.
        RecyclerView list = PhoneHome.secondPage(home, 4);
        assertTrue(PhoneHome.texts(home, list).contains("Specifications\nCached parameters\nCached notes\nFrom the last start\n"));

        // the stand-in answers with an error, which leaves the cache as it was
        AppRunner.waitFor(() -> false, 2000);
        assertTrue(Preference.getStringPref(app, Constant.MAIN_SELLING_LOCAL_DATA, "").contains("Cached parameters"));
    }
}
