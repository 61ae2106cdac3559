/*
 * Boots the app under Robolectric and plays the system's part for it. startApp sets the device
 * identity, network and security service, clears the service registry and starts every service the
 * app queued. startService keeps one ServiceController per class name in sServices and gives each
 * start a rising id, so repeat starts reach the same instance. launchNext and waitForNext build
 * activities from the app's started-activity queue, waitFor pumps the main looper while background
 * threads run, and texts and screenshot read a built activity back. The registry and counter are
 * static, so newProcess or stopServices must run between apps.
 */
package com.xiaomi.mihomemanager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * Runs the app in Robolectric as a device would: the device's identity is set first (the host's
 * part), then MiHomeApp starts from the manifest (tests run with a lazy application), then
 * activities are built from the intents the app starts. Used by the tests and the start command.
 */
public final class AppRunner {

    /** The running services, one object each, as the system keeps them. */
    private static final Map<String, ServiceController<? extends Service>> sServices = new HashMap<>();
    /**
     * Shared by all services and reset to 0 by newProcess, so the first start after it gets id 1.
     */
    private static int sStartId;

    private AppRunner() {
    }

    /** Sets the device's model, market name and region, lets the stand-in server answer or not, and starts the app. */
    public static MiHomeApp startApp(String model, String marketName, String region, boolean server) throws Exception {
        // True when server is false; set before StandInServer.start() and before the app exists.
        System.setProperty("standin.off", String.valueOf(!server));
        StandInServer.start();
        ShadowBuild.setModel(model);
        ShadowSystemProperties.override("ro.product.vendor.marketname", marketName);
        ShadowSystemProperties.override("ro.miui.region", region);
        // With the lazy application this creates the app, after the model and properties are in
        // place.
        MiHomeApp app = (MiHomeApp) RuntimeEnvironment.getApplication();
        // a showcase device is on Wi-Fi
        wifiConnected(app);
        registerSecurityService(app);
        // Drops controllers an earlier test left, before the services the app queued while
        // starting are run.
        newProcess();
        startServices();
        return app;
    }

    /** The device's Wi-Fi is on and connected, with the lease its router gave it. */
    public static void wifiConnected(Context context) {
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The per-type lookup and the active network report the same connected info.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(true);
        DhcpInfo lease = new DhcpInfo();
        lease.ipAddress = 0x6401A8C0;
        lease.netmask = 0x00FFFFFF;
        lease.gateway = 0x0101A8C0;
        lease.serverAddress = 0x0101A8C0;
        lease.dns1 = 0x0101A8C0;
        lease.leaseDuration = 86400;
        shadowOf(wifiManager).setDhcpInfo(lease);
    }

    /** A new process: no service of the app runs yet (those of an earlier test's app are dropped). */
    static void newProcess() {
        // Only forgets the controllers; stopServices destroys them first.
        sServices.clear();
        sStartId = 0;
    }

    /**
     * Registers MIUI's "security" system service on the app's context, as a MIUI device has it: the
     * stand-in miui.security.SecurityManager, which keeps the power-on it is given.
     */
    public static void registerSecurityService(Application app) {
        // Set on the base context's shadow, so getSystemService("security") on the app returns
        // this one object, which a test can inspect afterwards.
        ShadowContextImpl context = Shadow.extract(app.getBaseContext());
        context.setSystemService("security", new miui.security.SecurityManager());
    }

    /** Starts each service that the app asked to start, as the system does (see startService). */
    public static void startServices() throws ClassNotFoundException {
        Intent intent;
        // Polled again after each start, so services started by another service's start command
        // run too.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            startService(intent);
        }
    }

    /**
     * Starts the intent's service as the system does: the service is created on its first start
     * (or after it stopped itself) and given each further start command. Returns the service.
     */
    @SuppressWarnings("unchecked")
    public static Service startService(Intent intent) throws ClassNotFoundException {
        // The intent must name a component; an implicit intent fails here.
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> service = sServices.get(name);
        // A service that stopped itself is built and created again, as a fresh start would be.
        if (service == null || shadowOf(service.get()).isStoppedBySelf()) {
            service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
            sServices.put(name, service);
        }
        // Two starts of one running service give one create and start ids n and n+1 on the same
        // object.
        return service.withIntent(intent).startCommand(0, ++sStartId).get();
    }

    /** Stops the running services, as the system does when the process ends. */
    public static void stopServices() {
        for (ServiceController<? extends Service> service : sServices.values()) {
            service.destroy();
        }
        newProcess();
    }

    public static <T extends Activity> T launch(Class<T> activityClass, Intent intent) {
        // setup() takes the activity through create, start, post-create, resume and becoming
        // visible.
        return Robolectric.buildActivity(activityClass, intent).setup().get();
    }

    /** Builds the activity that the app asked to start last, or returns null when there is none. */
    @SuppressWarnings("unchecked")
    public static Activity launchNext() throws ClassNotFoundException {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // An intent with no component, such as an action-only request, is still taken off the
        // queue and yields null.
        if (intent == null || intent.getComponent() == null) {
            return null;
        }
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return launch(cls, intent);
    }

    /** Lets background threads work and runs the main looper until the condition holds, at most ms. */
    public static boolean waitFor(BooleanSupplier condition, long ms) throws InterruptedException {
        // Each round idles the main looper for 100 ms of its clock, checks, then sleeps 50 ms of
        // real time for background threads; after the deadline the condition is checked once more,
        // so a last-moment success still counts.
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return condition.getAsBoolean();
    }

    /** Waits until the app asks to start another activity and builds it. */
    public static Activity waitForNext(long ms) throws Exception {
        Intent[] next = new Intent[1];
        // peek leaves the intent queued for launchNext; the one-element array lets the lambda hand
        // it out.
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity()) != null, ms);
        // Null when nothing was started within ms.
        return next[0] == null ? null : launchNext();
    }

    /** The texts of the visible TextViews, one a line. */
    public static String texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The texts of the visible TextViews under root, one a line. */
    public static String texts(View root) {
        StringBuilder out = new StringBuilder();
        collect(root, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // An invisible or gone view hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts add no blank lines.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            // Depth first in child order, so lines follow the layout.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Draws the activity's window into target/start/NAME.png. */
    public static File screenshot(Activity activity, String name) throws IOException {
        View decor = activity.getWindow().getDecorView();
        // the first draw starts Fresco's fade-in of loaded images; the second shows them
        decor.draw(new Canvas(Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888)));
        // Advances the looper clock 600 ms between the two draws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // Math.max avoids createBitmap rejecting a zero width or height before layout.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // Relative to the working directory.
        File file = new File("target/start/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
