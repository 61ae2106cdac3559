/*
 * Shared helpers for the ui tests. startHome clears the service's content statics, starts the app,
 * waits for sInfo, lets the early idle timer run out, launches SplashActivity, and builds the home
 * it starts. next and nextIntent consume the intents that Robolectric recorded until one matches,
 * then build that screen. content and item read the synced content back from the
 * main_tab_local_data preference, so they work only after a sync has stored it. frames drives
 * drawing over time, and viewWithText finds a visible view by its text.
 */
package com.xiaomi.mihomemanager.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xiaomi.mihomelib.network.utils.GsonUtils;
import com.xiaomi.mihomemanager.AppRunner;
import com.xiaomi.mihomemanager.model.model3.DataContent;
import com.xiaomi.mihomemanager.model.model3.DataItem;
import com.xiaomi.mihomemanager.service.MiHomeManagerService;
import com.xiaomi.mihomemanager.utils.Preference;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start of the older content flow for the tests: the app starts as the given device and syncs
 * its content from the stand-in, then the launcher's SplashActivity opens the home.
 */
final class ContentFlow {

    private ContentFlow() {
    }

    /** Starts the app as the given device and returns the home that SplashActivity opens. */
    static Activity startHome(String model, String region) throws Exception {
        // a new process has nothing synced; an earlier test's content would open its home
        MiHomeManagerService.sInfo = null;
        // Zeroing the version as well makes the answer's version count as new, so the sync takes
        // the content again.
        MiHomeManagerService.sVersion = 0;
        AppRunner.startApp(model, "Showcase", region, true);
        // Failing here stops the test before it looks for a home that could never open.
        if (!AppRunner.waitFor(() -> MiHomeManagerService.sInfo != null, 20000)) {
            throw new AssertionError("no content synced");
        }
        // the idle timer that the service set before anything was synced runs out first
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        AppRunner.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        // null lets next take whichever content home, tab or grid, the splash chose.
        return next(null);
    }

    /** The content the flow received, as the homes and the drawer read it. */
    static DataContent content() {
        // Parses the stored JSON on every call, so each call returns a separate object graph;
        // nothing here writes changes back to the preference.
        return GsonUtils.GsonToBean(Preference.getStringPref(RuntimeEnvironment.getApplication(),
                "main_tab_local_data", ""), DataContent.class);
    }

    /** The item of the content with this title, searched through home, menu and their children. */
    static DataItem item(String title) {
        DataContent content = content();
        // Copies home into a new list, so appending children leaves the content's own lists
        // untouched.
        List<DataItem> all = new ArrayList<>(content.dataContentItem.home);
        all.addAll(content.dataContentItem.menu);
        // The list grows while it is walked and size() is read again on each pass. The search is
        // therefore breadth-first: top-level items first, then their children, and so on.
        for (int i = 0; i < all.size(); i++) {
            if (title.equals(all.get(i).title)) {
                return all.get(i);
            }
            if (all.get(i).dataItemList != null) {
                all.addAll(all.get(i).dataItemList);
            }
        }
        throw new AssertionError("no item " + title);
    }

    /**
     * Builds the next screen of this class (null: of the content flow's homes) that the app
     * started, passing over others such as the idle screensaver.
     */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Class<T> cls) throws Exception {
        // Builds the class named in the intent rather than cls, so with cls null the home actually
        // started is built.
        Intent intent = nextIntent(cls);
        T activity = AppRunner.launch((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
        // A condition that is never true makes waitFor a 300 ms pause, giving the new screen's
        // posted work time to run.
        AppRunner.waitFor(() -> false, 300);
        return activity;
    }

    /** The next intent the app started for a screen of this class (null: a content home). */
    static Intent nextIntent(Class<? extends Activity> cls) throws Exception {
        // A one-slot array lets the lambda hand out the match, because a lambda can capture only
        // effectively final locals.
        Intent[] found = new Intent[1];
        AppRunner.waitFor(() -> {
            Intent intent;
            // Intents that don't match, such as the idle screensaver, are consumed here and are
            // gone for later calls.
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                // An intent without a component compares as an empty name and never matches.
                String name = intent.getComponent() == null ? "" : intent.getComponent().getClassName();
                if (cls == null ? name.equals(MainTabActivity.class.getName()) || name.equals(CommonActivity.class.getName())
                        : name.equals(cls.getName())) {
                    found[0] = intent;
                    return true;
                }
            }
            return false;
        }, 20000);
        // waitFor's result is ignored; a slot still empty after 20 s is the failure signal.
        if (found[0] == null) {
            throw new AssertionError("not started: " + cls);
        }
        return found[0];
    }

    /**
     * Runs the looper for ms while drawing the window as a display would; Robolectric draws no
     * frames itself, and scrolling views such as a drawer settle in their draw pass.
     */
    static void frames(Activity activity, long ms) throws InterruptedException {
        View decor = activity.getWindow().getDecorView();
        // Math.max keeps the bitmap at least 1x1, because createBitmap rejects a zero size before
        // layout has measured the window.
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888));
        // Runs in 50 ms slices with a draw after each: 1000 ms gives 20 draws, and any ms from 1
        // to 50 still gives one.
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            decor.draw(canvas);
        }
    }

    /** The first visible view under root whose text is this text. */
    static View viewWithText(View root, String text) {
        // A hidden or gone view is skipped along with all its children, so text in a closed panel
        // isn't found.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        // contentEquals compares characters with the CharSequence, so styled text matches too.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            // The search is depth-first in child order, so the first match in layout order wins.
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = viewWithText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
