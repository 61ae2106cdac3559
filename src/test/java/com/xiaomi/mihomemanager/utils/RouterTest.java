/*
 * Robolectric tests that give DataItem trees to Router.startActivity and check which activity, if
 * any, it starts and what it puts in the extras. The @Before method starts the app, builds a plain
 * Activity to route from, and drains every activity started so far. route() can then read Router's
 * start as the next started intent, or null when Router started none. item() builds the trees from
 * a level, a type code, a source and optional children. extra_data_item is read back as JSON
 * through GsonUtils.
 */
package com.xiaomi.mihomemanager.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.xiaomi.mihomelib.network.utils.GsonUtils;
import com.xiaomi.mihomemanager.AppRunner;
import com.xiaomi.mihomemanager.AppTestRunner;
import com.xiaomi.mihomemanager.MiHomeApp;
import com.xiaomi.mihomemanager.model.model3.DataItem;
import com.xiaomi.mihomemanager.ui.FingerprintInputActivity;
import com.xiaomi.mihomemanager.ui.FoldMutiImageActivity;
import com.xiaomi.mihomemanager.ui.FoldVideoActivity;
import com.xiaomi.mihomemanager.ui.GalleryActivity;
import com.xiaomi.mihomemanager.ui.InteractionWebViewActivity;
import com.xiaomi.mihomemanager.ui.MutiImageActivity;
import com.xiaomi.mihomemanager.ui.MutiVideoActivity;
import com.xiaomi.mihomemanager.ui.PageGalleryActivity;
import com.xiaomi.mihomemanager.ui.PhoneCompareActivity;
import com.xiaomi.mihomemanager.ui.VideoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;

/**
 * Router's rules for the content's data items: level "1" pages, the type codes, the dolby case and
 * what opens nothing.
 */
@RunWith(AppTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RouterTest {

    private MiHomeApp app;
    /** The screen whose item is tapped. */
    private Activity screen;

    @Before
    public void startApp() throws Exception {
        app = AppRunner.startApp("M2003J15SG", "Showcase Phone C", "us", false);
        // An empty Activity is the caller, so the routes below do not depend on any app screen.
        screen = Robolectric.buildActivity(Activity.class).setup().get();
        // getNextStartedActivity consumes as it reads, so this loop empties the queue of starts
        // made during app start-up.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // only what Router starts counts below
        }
    }

    @Test
    public void levelOnePagesWithoutOrWithHomeTypeOpenThePageGalleryWhenTheyHaveChildren() {
        // A level 1 page of type home with one child opens the page gallery with the whole item
        // serialized, and its first child's source reads back as a.png.
        DataItem page = item("1", "home", "", item("2", "7", "a.png"));
        assertEquals(PageGalleryActivity.class.getName(), route(page).getComponent().getClassName());
        assertEquals("a.png", GsonUtils.GsonToBean(lastIntent.getStringExtra("extra_data_item"), DataItem.class).dataItemList.get(0).source);
        assertEquals(PageGalleryActivity.class.getName(), route(item("1", "", "", item("2", "7", "a.png"))).getComponent().getClassName());

        // without children: a data error, nothing opens
        assertNull(route(item("1", "home", "")));
        assertEquals("The data could not be loaded", ShadowToast.getTextOfLatestToast());
        // "home" below level 1 is no type code
        assertNull(route(item("2", "home", "", item("3", "7", "a.png"))));
    }

    @Test
    public void typeCodesPickTheScreen() {
        // The same clip is reused as child. One child with type 6 opens VideoActivity with
        // extra_flag_30 set, and two children open MutiVideoActivity.
        DataItem clip = item("3", "6", "https://host/v/demo.mp4");
        assertEquals(VideoActivity.class.getName(), route(item("2", "6", "", clip)).getComponent().getClassName());
        assertTrue(lastIntent.getBooleanExtra("extra_flag_30", false));
        assertEquals(MutiVideoActivity.class.getName(), route(item("2", "6", "", clip, clip)).getComponent().getClassName());
        // Types 7, 9 and 12 all open MutiImageActivity, and 13 opens the fold variant. Types 2, 8
        // and 11 open their screens without any children.
        for (String type : new String[]{"7", "9", "12"}) {
            assertEquals(MutiImageActivity.class.getName(), route(item("2", type, "", clip)).getComponent().getClassName());
        }
        assertEquals(FoldMutiImageActivity.class.getName(), route(item("2", "13", "", clip)).getComponent().getClassName());
        assertEquals(GalleryActivity.class.getName(), route(item("2", "2", "")).getComponent().getClassName());
        assertEquals(PhoneCompareActivity.class.getName(), route(item("2", "8", "")).getComponent().getClassName());
        assertEquals(FingerprintInputActivity.class.getName(), route(item("2", "11", "")).getComponent().getClassName());

        // the activity page gets the first child, or the item itself when it has none
        route(item("2", "10", "", item("3", "10", "https://host/page.html")));
        assertEquals(InteractionWebViewActivity.class.getName(), lastIntent.getComponent().getClassName());
        assertEquals("https://host/page.html", GsonUtils.GsonToBean(lastIntent.getStringExtra("extra_data_item"), DataItem.class).source);
        // With no children, the item's own source is what reaches the activity page.
        route(item("2", "10", "https://host/own.html"));
        assertEquals("https://host/own.html", GsonUtils.GsonToBean(lastIntent.getStringExtra("extra_data_item"), DataItem.class).source);

        // the router's own keys win over the caller's parameters of the same name
        HashMap<String, String> params = new HashMap<>();
        params.put("extra_data_item", "caller's");
        params.put("from", "home");
        Router.startActivityWithParams(screen, item("2", "7", "", clip), params);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals("home", intent.getStringExtra("from"));
        // Router's serialized item starts with "{" and the caller's plain string does not, so this
        // shows which value survived, while from passes through unchanged.
        assertTrue(intent.getStringExtra("extra_data_item").startsWith("{"));
    }

    @Test
    public void singleVideoNamedDolbyGoesToTheFoldPlayer() {
        // The file name is matched without regard to case, so Dolby_Demo.MP4 counts.
        assertEquals(FoldVideoActivity.class.getName(),
                route(item("2", "6", "", item("3", "6", "https://host/clips/Dolby_Demo.MP4"))).getComponent().getClassName());
        // a source without any "/" is the file name itself
        assertEquals(FoldVideoActivity.class.getName(), route(item("2", "6", "", item("3", "6", "dolby.mp4"))).getComponent().getClassName());
        // only the file name counts, and only for a single video
        assertEquals(VideoActivity.class.getName(),
                route(item("2", "6", "", item("3", "6", "https://host/dolby/clip.mp4"))).getComponent().getClassName());
        DataItem dolby = item("3", "6", "https://host/dolby.mp4");
        assertEquals(MutiVideoActivity.class.getName(), route(item("2", "6", "", dolby, dolby)).getComponent().getClassName());
    }

    @Test
    public void unknownTypesAndItemsWithoutWhatTheyNeedOpenNothing() {
        // An unknown code, a null type, the padded code 06, a video item without children, an app
        // item without children and a null item each start nothing. The 06 case shows codes are
        // matched as strings, not numbers.
        assertNull(route(item("2", "99", "")));
        assertNull(route(item("2", null, "")));
        assertNull(route(item("2", "06", "", item("3", "6", "a.mp4"))));
        assertNull(route(item("2", "6", "")));
        assertNull(route(item("2", "5", "")));
        assertNull(route(null));
        // an app that is not installed: the install tip
        assertNull(route(item("2", "5", "", item("3", "5", "com.example.absent"))));
        assertEquals("Please install this app first", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Keeps the intent of the last route() call, so a test can read its extras after checking the
     * class name.
     */
    private Intent lastIntent;

    private Intent route(DataItem item) {
        // The next started intent is consumed here, so each route() sees only its own start, and
        // null means Router started nothing.
        Router.startActivity(screen, item);
        lastIntent = shadowOf(app).getNextStartedActivity();
        return lastIntent;
    }

    private static DataItem item(String level, String type, String source, DataItem... children) {
        // Every item has the title t. Any children given are wrapped in a fixed-size list, and
        // none leaves dataItemList null.
        DataItem item = new DataItem("t", source);
        item.level = level;
        item.type = type;
        item.dataItemList = children.length == 0 ? null : Arrays.asList(children);
        return item;
    }
}
