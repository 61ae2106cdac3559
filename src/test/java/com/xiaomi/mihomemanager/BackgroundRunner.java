/*
 * Brings the app up for background tests in the state a freshly started process would have.
 * startApp must run first: it starts StandInServer, resets static state left by earlier tests,
 * sets the device's model, market name and region, and returns the application. startService then
 * takes the service start that the application queued, and stopService ends it. uploads and
 * alarmFor let the tests inspect what was sent and scheduled, and get and set read or write a
 * named declared field, which is static when the target is null.
 */
package com.xiaomi.mihomemanager;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.xiaomi.mihome.background.OnBootReceiver;
import com.xiaomi.mihomemanager.service.MiHomeManagerService;
import com.xiaomi.mihomemanager.service.WakefulIntentService;
import com.xiaomi.mihomemanager.utils.AppBehaviorData;
import com.xiaomi.mihomemanager.utils.AppManager;
import com.xiaomi.mihomemanager.utils.NetroidDownLoadUtil;
import com.xiaomi.mihomemanager.utils.WifiUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import standin.StandInServer;

/**
 * AppRunner's start for the background tests: the app starts from the manifest, but the manager
 * service it asks for is started by the test, after it has set the device's state (Wi-Fi, what an
 * earlier run stored). The service's counters and a few singletons live in static fields, which
 * the classes keep from test to test in one sandbox, so each start clears them as a new process
 * would have them. Also reads the stand-in server's uploads and the alarms set.
 */
public final class BackgroundRunner {

    private BackgroundRunner() {
    }

    /**
     * Same as the three-argument start, with the market name "Phone".
     */
    public static MiHomeApp startApp(String model, String region) throws Exception {
        return startApp(model, "Phone", region);
    }

    public static MiHomeApp startApp(String model, String marketName, String region) throws Exception {
        StandInServer.start();
        AppRunner.newProcess();
        // Static service state goes back to a new process's values: no info, versions 0, no update
        // running, and OnBootReceiver.isFirstSet false. The reflective resets below keep the
        // AppBehaviorData instance and clear only its AlarmManager field, and they empty the
        // activity stack in place rather than replacing it.
        MiHomeManagerService.sInfo = null;
        MiHomeManagerService.sSettingInfo = null;
        MiHomeManagerService.sApkInfo = null;
        MiHomeManagerService.sVersion = 0;
        MiHomeManagerService.sSettingVersion = 0;
        MiHomeManagerService.sCompareVersion = 0;
        MiHomeManagerService.updating = false;
        OnBootReceiver.isFirstSet = false;
        // singletons that hold the system services of the process that made them
        set(WifiUtils.class, null, "sWifiAdmin", null);
        set(AppBehaviorData.class, AppBehaviorData.getInstance(), "alarmManager", null);
        set(WakefulIntentService.class, null, "sLock", null);
        // its queue holds the downloads whose end an earlier test's looper never delivered
        set(NetroidDownLoadUtil.class, null, "downLoadUtil", null);
        // the activities an earlier test left open, which the idle timer would finish
        ((List<?>) get(AppManager.class, AppManager.getAppManager(), "mActivityStack")).clear();
        // a device whose shared storage is mounted
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowBuild.setModel(model);
        ShadowSystemProperties.override("ro.product.vendor.marketname", marketName);
        ShadowSystemProperties.override("ro.miui.region", region);
        AppRunner.registerSecurityService(RuntimeEnvironment.getApplication());
        return (MiHomeApp) RuntimeEnvironment.getApplication();
    }

    /** Starts the manager service that the app asked to start, as the system does (AppRunner.startService). */
    public static MiHomeManagerService startService() throws ClassNotFoundException {
        // Takes the oldest start request not yet taken. If there is none, or it names another
        // component, the test fails here instead of with a later null.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (intent == null || !MiHomeManagerService.class.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("the manager service was not started: " + intent);
        }
        return (MiHomeManagerService) AppRunner.startService(intent);
    }

    /** Stops the manager service the test started, as the system does when the process ends. */
    public static void stopService() {
        AppRunner.stopServices();
    }

    /** The uploads to path that the stand-in server has received, with the field name set to value. */
    public static List<JsonObject> uploads(String path, String name, String value) throws IOException {
        // The server reports every upload it has received as a JSON array of objects, each with a
        // path and a fields object, and the filtering happens here.
        Request request = new Request.Builder().url("https://api.mishow.mi.com/standin/uploads").build();
        List<JsonObject> found = new ArrayList<>();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            JsonArray uploads = JsonParser.parseString(response.body().string()).getAsJsonArray();
            for (JsonElement upload : uploads) {
                JsonObject fields = upload.getAsJsonObject().getAsJsonObject("fields");
                // Both the path and the named field must equal the given strings exactly, for
                // example path "/us/sync/behavior" with occurrence_time equal to a stored time.
                // Uploads without the field are skipped, and an empty list means none matched.
                if (upload.getAsJsonObject().get("path").getAsString().equals(path)
                        && fields.has(name) && fields.get(name).getAsString().equals(value)) {
                    found.add(fields);
                }
            }
        }
        return found;
    }

    /** The alarm set for the receiver, or null. */
    public static ShadowAlarmManager.ScheduledAlarm alarmFor(Context context, Class<?> receiver) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Scans the scheduled alarms in order and returns the first whose PendingIntent's saved
        // intent names the receiver class. Alarms set with implicit intents never match.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(receiver.getName())) {
                return alarm;
            }
        }
        return null;
    }

    /**
     * Reads a field declared on cls itself (not an inherited one), made accessible first. A null
     * target reads a static field.
     */
    private static Object get(Class<?> cls, Object target, String name) throws ReflectiveOperationException {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    /**
     * Writes the field the same way. The calls above always pass null, both for static fields and
     * for the singleton's instance field.
     */
    private static void set(Class<?> cls, Object target, String name, Object value) throws ReflectiveOperationException {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
