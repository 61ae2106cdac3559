/*
 * Application subclass that sets up process-wide state at start and exposes it through static
 * getters. onCreate runs a fixed sequence: lifecycle tracking, native libraries, static context
 * and instance, image pipeline, device info, a background service, saved screen data, networking,
 * analytics, system settings, login, a one-time first-launch block and finally Firebase. The
 * static context and instance are assigned before the image pipeline is configured and before
 * isUserDebug is first called, because both read them. The video cache proxy is created lazily on
 * the first getProxy call and then kept on the instance.
 */
package com.xiaomi.mihomemanager;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.bun.miitmdid.core.JLibrary;
import com.danikula.videocache.HttpProxyCacheServer;
import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.common.internal.Supplier;
import com.facebook.common.memory.NoOpMemoryTrimmableRegistry;
import com.facebook.imagepipeline.backends.okhttp3.OkHttpImagePipelineConfigFactory;
import com.facebook.imagepipeline.cache.MemoryCacheParams;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.xiaomi.mihomelib.fresco.FrescoHelper;
import com.xiaomi.mihomelib.network.NetworkService;
import com.xiaomi.mihomelib.network.config.NetWorkConfig;
import com.xiaomi.mihomelib.network.utils.GsonUtils;
import com.xiaomi.mihomemanager.firebase.FirebaseManager;
import com.xiaomi.mihomemanager.model.model4.ScreenSaveData;
import com.xiaomi.mihomemanager.onetrack.OneTrackAnalytics;
import com.xiaomi.mihomemanager.service.MiHomeManagerService;
import com.xiaomi.mihomemanager.utils.AppManager;
import com.xiaomi.mihomemanager.utils.AppUtils;
import com.xiaomi.mihomemanager.utils.ClearUtil;
import com.xiaomi.mihomemanager.utils.DateUtils;
import com.xiaomi.mihomemanager.utils.Device;
import com.xiaomi.mihomemanager.utils.LoginManager;
import com.xiaomi.mihomemanager.utils.MiConfig;
import com.xiaomi.mihomemanager.utils.MiShowLog;
import com.xiaomi.mihomemanager.utils.MihomeActivityManager;
import com.xiaomi.mihomemanager.utils.PackageUtils;
import com.xiaomi.mihomemanager.utils.Preference;
import com.xiaomi.mihomemanager.utils.RedirectInterceptor;
import com.xiaomi.mihomemanager.utils.SignApkUtil;
import com.xiaomi.mihomemanager.utils.SystemPropertiesProxy;

import java.io.File;

import okhttp3.OkHttpClient;

public class MiHomeApp extends Application {

    private static final String IMAGE_PIPELINE_CACHE_DIR = "image_cache";
    public static final String TAG = "MiHomeApp";
    /**
     * Null until onCreate assigns it, so getInstance returns null before that.
     */
    private static MiHomeApp sInstance;
    private static Context sContext;
    private static PackageManager sPm;
    /**
     * Lower bound for the bitmap memory cache: 170 MiB, that is 178257920 bytes.
     */
    private static int MIN_MEM = 170 * 1024 * 1024;
    private HttpProxyCacheServer proxy;

    public static int count = 0;

    public static synchronized MiHomeApp getInstance() {
        return sInstance;
    }

    /**
     * Reads FLAG_DEBUGGABLE from the application info; any exception, including the
     * NullPointerException from calling this before sInstance is set, is logged and reported as
     * false.
     */
    public static boolean isUserDebug() {
        try {
            if ((getInstance().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                return true;
            }
            return false;
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered first, so AppManager also receives callbacks for the first activity.
        registerActivityLifecycleCallbacks(AppManager.getAppManager());

        initLibrary();

        MiShowLog.setDebugMode(false);
        // Set before FrescoHelper.init below, because getConfigureCaches reads sContext, and
        // before isUserDebug runs, because it reads sInstance.
        sContext = this.getApplicationContext();
        sPm = getPackageManager();
        sInstance = this;
        FrescoHelper.init(this, getConfigureCaches(getApplicationContext()));
        Device.init(this);
        // sIsPad changes only when the market name is non-empty; a name such as "X Pad 5"
        // lowercases and trims to "x pad 5", which contains "pad", so it becomes true.
        if (!TextUtils.isEmpty(Device.MARKET_NAME)) {
            MiConfig.sIsPad = Device.MARKET_NAME.toLowerCase().trim().contains("pad");
        }
        MiConfig.sIsOverSea = true;

        // Starts MiHomeManagerService by explicit class, with the package restricted to
        // Device.PACKAGE.
        Intent service  = new Intent(this, MiHomeManagerService.class);
        service.setPackage(Device.PACKAGE);
        startService(service);

        //是否是新屏保样式
        MiConfig.sIsNewVersion = Preference.getBooleanPref(this, "pref_new_version", false);
        //获取屏保数据
        MiConfig.sScreenData = GsonUtils.GsonToBean(Preference.getStringPref(getContext(), "pref_new_screen_data", ""), ScreenSaveData.class);
        //生命周期感知
        LiveEventBus.config().lifecycleObserverAlwaysActive(true);

        // The lowercased region becomes a path segment of both base URLs, so debug and release use
        // the same address; all three timeouts are 6, and responses are cached under okhttpcache
        // in the external cache directory.
        String region = Device.getRegion().toLowerCase();
        NetworkService.getInstance()
                .init(new NetWorkConfig()
                        .setContext(this)
                        .setCache(true)
                        .setCachePath(new File(getExternalCacheDir(), "okhttpcache"))
                        .setSaveCookie(true)
                        .setConnectTimeout(6)
                        .setReadTimeout(6)
                        .setWriteTimeout(6)
                        .setDebug(false)
                        .setExchangeMode(false)
                        .setDebugBaseUrl("https://api.mishow.mi.com/" + region + "/")
                        .setReleaseBaseUrl("https://api.mishow.mi.com/" + region + "/")
                );

        //埋点初始化
        OneTrackAnalytics.init(this);

        //初始化mihomemanager的管理类
        MihomeActivityManager.init(this);

        SignApkUtil.init();
        // Runs only on API 28 or later and in non-debuggable builds. The secure setting is
        // rewritten on every start from the preference, which defaults to true, so it is 1 unless
        // the preference was saved as false; writing Settings.Secure needs WRITE_SECURE_SETTINGS.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && !isUserDebug()) {
            setInstalledFlag();
            if (Preference.getBooleanPref(getContext(),"Pref_Prohibit_Lock_screen",true)) {
                Settings.Secure.putInt(getContentResolver(),"disable_security_by_mishow",1);
            } else {
                Settings.Secure.putInt(getContentResolver(),"disable_security_by_mishow",0);
            }

        }

        //登录管理接口
        LoginManager.init(this);

        //非debug版本且首次启动时
        if (!MiHomeApp.isUserDebug() && Preference.getBooleanPref(MiHomeApp.getContext(), "set_unload", true)) {
            Preference.setBooleanPref(MiHomeApp.getContext(), "set_unload", false);
            SystemPropertiesProxy.set("persist.sys.ent_activated", "true");
            // The key is "pkg_" plus the package name's String.hashCode, so it is the same on
            // every start; the value stored is 4.
            MihomeActivityManager.getInstance().putIntForUser("pkg_" + MiHomeApp.getInstance().getPackageName().hashCode(), 4, 0);
            // Both calls run only when PackageUtils reports the app as not uninstallable.
            if (!PackageUtils.isMihomemanagerUninstallable()) {
                PackageUtils.setPackageUninstallForMiuiHome(Device.PACKAGE);
                ClearUtil.clearHome(MiHomeApp.getContext());
            }
        }
        //初始化firebase
        initFirebase();
    }

    /**
     * Any Exception from JLibrary.InitEntry or System.loadLibrary is logged and startup continues;
     * an Error is not caught here.
     */
    private void initLibrary() {
        // so 库初始化
        try {
            JLibrary.InitEntry(this);
            System.loadLibrary("native-lib");
        }catch (Exception e){
            Log.e(TAG, e.toString());
        }

    }

    public static Context getContext() {
        return sContext;
    }

    public static PackageManager getPkgManager() {
        return sPm;
    }

    /**
     * Builds the Fresco config: the bitmap memory cache gets a third of the heap limit but never
     * less than MIN_MEM, with unbounded counts. The int cast applies to maxMemory before the
     * division. Example: a 512 MiB limit gives 536870912 / 3 = 178956970, above MIN_MEM, so that
     * is used; a 256 MiB limit gives 89478485, so MIN_MEM is used.
     */
    private ImagePipelineConfig getConfigureCaches(Context context) {

        int maxSize = (int) Runtime.getRuntime().maxMemory() / 3; //设置最大运行内存1/3用于缓存图片
        int size = maxSize > MIN_MEM ? maxSize : MIN_MEM;
        Log.d("testhan", "maxSize:" + maxSize + ",size:" + size + "=========");
        final MemoryCacheParams bitmapCacheParams = new MemoryCacheParams(
                size, // 内存缓存中总图片的最大大小,以字节为单位。
                Integer.MAX_VALUE,                  // 内存缓存中图片的最大数量。
                size, // 内存缓存中准备清除的总图片的最大大小,以字节为单位。
                Integer.MAX_VALUE,                  // 内存缓存中准备清除的图片的最大数量。
                Integer.MAX_VALUE);                 // 内存缓存中单个图片的最大大小。

        // Returns the same params object on every call, so the cache limits stay fixed for the
        // life of the process.
        Supplier<MemoryCacheParams> supplier = new Supplier<MemoryCacheParams>() {
            @Override
            public MemoryCacheParams get() {
                return bitmapCacheParams;
            }
        };

        // With automatic redirects off, 3xx responses come back through the chain to
        // RedirectInterceptor instead of being followed by OkHttp itself.
        OkHttpClient okHttpClient = new OkHttpClient().newBuilder().followRedirects(false).addInterceptor(new RedirectInterceptor()).build();

        // Disk cache lives in the app cache directory under image_cache, capped at 170 MiB; the
        // no-op trimmable registry means memory-pressure events do not shrink the caches, and
        // RGB_565 decodes at 2 bytes per pixel without alpha.
        File cacheDir = sContext.getCacheDir();
        ImagePipelineConfig.Builder builder = OkHttpImagePipelineConfigFactory.newBuilder(context, okHttpClient);
            builder.setBitmapMemoryCacheParamsSupplier(supplier)
                    .setMemoryTrimmableRegistry(NoOpMemoryTrimmableRegistry.getInstance())
                    .setResizeAndRotateEnabledForNetwork(true)
                    .setMainDiskCacheConfig(DiskCacheConfig.newBuilder(this)
                            .setBaseDirectoryName(IMAGE_PIPELINE_CACHE_DIR)

                            .setBaseDirectoryPath(cacheDir)
                            .setMaxCacheSize(170 * 1024 * 1024)
                            .build())
                    .setBitmapsConfig(Bitmap.Config.RGB_565)
                    .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                    // Enable downsampling
                    .setDownsampleEnabled(true);

        return builder.build();
    }


    /**
     * Reads mishow_installed, defaulting to 0 when absent, and writes 1 only while it is still 0.
     */
    private void setInstalledFlag() {
        int flag = Settings.System.getInt(getContentResolver(),"mishow_installed",0);
        if (flag == 0) {
            Settings.System.putInt(getContentResolver(),"mishow_installed",1);
        }
    }

    /**
     * Creates the proxy on the first call and returns the same one afterwards; it dereferences
     * getInstance(), so onCreate must have run.
     */
    public static HttpProxyCacheServer getProxy() {
        MiHomeApp app = MiHomeApp.getInstance();
        return app.proxy == null ? (app.proxy = app.newProxy()) : app.proxy;
    }

    /**
     * Cache capped at 1024 * 1024 * 1024 = 1073741824 bytes.
     */
    private HttpProxyCacheServer newProxy() {
        return new HttpProxyCacheServer.Builder(this)
                .maxCacheSize(1024 * 1024 * 1024)       // 1 Gb for cache
                .build();
    }

    //初始化firebase
    private void initFirebase() {
        // Firebase is opened when AppUtils reports a debug build or DateUtils.isStartDate() is
        // true; Crashlytics collection is the reverse of the debug check, on only in non-debug
        // builds.
        FirebaseManager.getInstance().init(this);

        FirebaseManager.getInstance().open(AppUtils.isDebug(this) || DateUtils.isStartDate());

        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(!AppUtils.isDebug(this));
    }
}
