/*
 * Shared steps for the pad shop tests, called in order: newProcess resets static state left by
 * earlier tests in the same JVM, startPad sets the channel, model, market name, region and screen
 * and optionally a test account, and launch starts from SplashActivity. rows, open and addSuit
 * then walk from the shop home through a series list and its suits to the cart, each waiting for
 * the next screen. serverCart reads the server's cart over plain HTTP, so a test can compare it
 * with what the app shows.
 */
package com.xiaomi.mihomemanager.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.xiaomi.mihomemanager.AppRunner;
import com.xiaomi.mihomemanager.ChannelApp;
import com.xiaomi.mihomemanager.R;
import com.xiaomi.mihomemanager.model.CartData;
import com.xiaomi.mihomemanager.utils.LoginManager;
import com.xiaomi.passport.accountmanager.MiAccountManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Set;

import standin.StandInServer;

/**
 * Steps shared by the pad shop tests: a pad on the "padpackage" channel, its shop home, a suit
 * added to the cart, and the stand-in's own record of the cart.
 */
final class PadShop {

    private PadShop() {
    }

    /**
     * A fresh process: no cart id, no sign-in state and no account listeners left over from an
     * earlier test in this JVM.
     */
    static void newProcess() {
        // Static fields outlive any activity in a JVM, so each singleton is reset to null by
        // reflection.
        ShoppingCartActivity.sCartId = null;
        ReflectionHelpers.setStaticField(LoginManager.class, "instance", null);
        ReflectionHelpers.setStaticField(MiAccountManager.class, "sInstance", null);
        ((Set<?>) ReflectionHelpers.getStaticField(LoginManager.class, "accountListenerSet")).clear();
    }

    /**
     * Starts a pad on the padpackage channel, as AppRunner.startApp does but without creating the
     * services the app starts: the showcase service opens its screensaver over every screen after
     * one second of idle time. userId, when not null, is an account for the next sign-in.
     */
    static void startPad(String userId) throws Exception {
        // Channel, server, model and properties are all set before
        // RuntimeEnvironment.getApplication(), so they are in place when the application is
        // obtained.
        ChannelApp.sChannel = "padpackage";
        StandInServer.start();
        ShadowBuild.setModel("21051182G");
        ShadowSystemProperties.override("ro.product.vendor.marketname", "Showcase Pad 5");
        ShadowSystemProperties.override("ro.miui.region", "us");
        RuntimeEnvironment.getApplication();
        // Landscape at 1280 by 800 dp and mdpi, a pad-sized screen, set before anything launches.
        RuntimeEnvironment.setQualifiers("w1280dp-h800dp-land-mdpi");
        if (userId != null) {
            // The token is built from the id, e.g. user 42 gets token-42.
            MiAccountManager.get(RuntimeEnvironment.getApplication()).addTestAccount(userId, "token-" + userId);
        }
    }

    /** Launches the app and returns the screen that SplashActivity opens. */
    static Activity launch() throws Exception {
        AppRunner.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        // Waits up to five seconds for the screen the splash starts.
        return AppRunner.waitForNext(5000);
    }

    /** Waits until the list shows count rows. */
    static RecyclerView rows(Activity activity, int listId, int count) throws InterruptedException {
        RecyclerView list = activity.findViewById(listId);
        // Both the count and a bound holder at count - 1 are needed, since a count alone does not
        // mean the last row is laid out; count must be at least 1, as position -1 never has a
        // holder.
        assertTrue(AppRunner.waitFor(() -> list.getAdapter().getItemCount() == count
                && list.findViewHolderForAdapterPosition(count - 1) != null, 10000));
        return list;
    }

    /** Taps a row and returns the screen it opens. */
    static Activity open(RecyclerView list, int position) throws Exception {
        // The position must be a row that is laid out now, or the holder is null and the call
        // throws.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        return AppRunner.waitForNext(10000);
    }

    /** From the shop home, opens a series and adds one of its suits: the cart screen. */
    static ShoppingCartActivity addSuit(Activity home, int series, int suit, int seriesCount, int suitCount) throws Exception {
        // series and suit are row positions; seriesCount and suitCount are the row counts waited
        // for on each list before tapping.
        Activity suits = open(rows(home, R.id.series_list, seriesCount), series);
        Activity cart = open(rows(suits, R.id.series_detail_list, suitCount), suit);
        assertEquals(ShoppingCartActivity.class, cart.getClass());
        return (ShoppingCartActivity) cart;
    }

    /** Waits until the screen shows the text. */
    static void waitForText(Activity activity, String text) throws InterruptedException {
        // The failure message includes the whole text the screen shows, to see what was there
        // instead.
        assertTrue(text + " in\n" + AppRunner.texts(activity),
                AppRunner.waitFor(() -> AppRunner.texts(activity).contains(text), 10000));
    }

    /** The stand-in's most recent cart, as cart/info answers it (fetched past the app's cache). */
    static CartData serverCart() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://store-backend.example/cart/info").openConnection();
        try (Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
            // Only the data member of the reply becomes CartData; when the reply has no data
            // member, Gson returns null.
            JsonObject reply = JsonParser.parseReader(reader).getAsJsonObject();
            return new Gson().fromJson(reply.get("data"), CartData.class);
        } finally {
            // Disconnect runs in finally, also when reading or parsing the reply fails.
            connection.disconnect();
        }
    }
}
