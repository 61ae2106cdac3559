/*
 * Turns a NetWorkConfig into one configured OkHttpClient and a Retrofit built on it; both are
 * created in the constructor and the getters only return them. initOkHttp fills a single
 * OkHttpClient.Builder step by step, and initRetrofit must run after it because it wraps the
 * finished client. The order of the setup calls fixes the order of the application interceptors:
 * cookies, cache, optional base-URL switch, the network interceptor, headers, caller interceptors,
 * then logging.
 */
package com.xiaomi.mihomelib.network.config;

import android.os.Environment;

import com.xiaomi.mihomelib.converter.CustomGsonConverterFactory;
import com.xiaomi.mihomelib.network.interceptor.AddCookiesInterceptor;
import com.xiaomi.mihomelib.network.interceptor.BaseUrlInterceptor;
import com.xiaomi.mihomelib.network.interceptor.CacheInterceptor;
import com.xiaomi.mihomelib.network.interceptor.HeaderInterceptor;
import com.xiaomi.mihomelib.network.interceptor.NetWorkInterceptor;
import com.xiaomi.mihomelib.network.interceptor.ReceivedCookiesInterceptor;
import com.xiaomi.mihomelib.network.interceptor.RxHttpLogger;
import com.xiaomi.mihomelib.network.utils.GsonUtils;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class NetworkInitFactory {

    private NetWorkConfig mNetWorkConfig;
    private OkHttpClient.Builder okHttpClientBuilder;
    private Retrofit mRetrofit;
    private OkHttpClient mOkHttpClient;
    /**
     * 1024 * 1024 * 100 = 104857600 bytes, used when the configured cache size or path is
     * unusable.
     */
    private static final long defaultCacheSize = 1024 * 1024 * 100;     //100M
    private static final long defaultTimeout = 30;
    /**
     * Computed once when the class loads, from the external storage directory.
     */
    private static final String defaultCachePath = Environment.getExternalStorageDirectory().getPath() + "/rxHttpCacheData";

    public NetworkInitFactory(NetWorkConfig rxHttpConfig) {
        mNetWorkConfig = rxHttpConfig;
        // Checked before any builder work because cookie, cache and HTTP DNS setup all pass the
        // context on.
        if (mNetWorkConfig.context == null)
            throw new NullPointerException("NetWorkConfig context == null please init first");

        initOkHttp();
        initRetrofit();
    }

    private void initOkHttp() {
        okHttpClientBuilder = new OkHttpClient.Builder();
        setCookieConfig();
        setCacheConfig();
        setInterceptor();
        setHeadersConfig();
        addInterceptors();
        setTimeout();
        setDebugConfig();

        // Must be built before initRetrofit runs, which reads this field.
        mOkHttpClient = okHttpClientBuilder.build();

    }

    private void initRetrofit() {

        //选择服务器 true 测试服务器 false 正式服务器
        String baseUrl = mNetWorkConfig.isDebug ? mNetWorkConfig.debugBaseUrl : mNetWorkConfig.releaseBaseUrl;

        // Retrofit tries converter factories in the order added, so the scalars converter takes
        // String and primitive types before the Gson converter sees them.
        mRetrofit = new Retrofit.Builder()
                .client(mOkHttpClient)
                // 支持 RxJava2
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                // 添加转换工厂支持返回类型String
                .addConverterFactory(ScalarsConverterFactory.create())
                // 添加转换工厂支持返回类型Gson
                .addConverterFactory(CustomGsonConverterFactory.create(GsonUtils.getInstance()))
                .baseUrl(baseUrl)
                .build();

    }

    public Retrofit getRetrofit() {
        return mRetrofit;
    }

    public OkHttpClient getOkHttpClient() {
        return mOkHttpClient;
    }

    //添加拦截器
    private void addInterceptors() {
        // A null array means no caller interceptors; they come after the header interceptor, so
        // they see the request after it has run.
        if (mNetWorkConfig.interceptors != null) {
            for (Interceptor interceptor : mNetWorkConfig.interceptors) {
                okHttpClientBuilder.addInterceptor(interceptor);
            }
        }
    }

    private void setDebugConfig() {
        //设置打印请求过程中拦截的日志，用于调试
        if (mNetWorkConfig.isDebug) {
            // Added last among the application interceptors, so it logs the request as changed by
            // all the ones before it.
            HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor(new RxHttpLogger());
            //设置打印数据的级别
            httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            //设置 Debug Log 模式
            okHttpClientBuilder.addInterceptor(httpLoggingInterceptor);
        }
    }

    //header管理
    private void setHeadersConfig() {
        //header管理
        okHttpClientBuilder.addInterceptor(new HeaderInterceptor(mNetWorkConfig.headerCollector));
    }

    /**
     * The two cookie interceptors are added together and ahead of every other interceptor.
     */
    private void setCookieConfig() {
        //cookie持久化
        if (mNetWorkConfig.isSaveCookie)
            okHttpClientBuilder
                    .addInterceptor(new AddCookiesInterceptor(mNetWorkConfig.context))
                    .addInterceptor(new ReceivedCookiesInterceptor(mNetWorkConfig.context));
    }

    public void setInterceptor(){
        // url切换拦截器（可选）与网络拦截器
        if (mNetWorkConfig.canExchangeMode){
            // Added only when canExchangeMode is true, whereas NetWorkInterceptor below is added
            // in every case.
            okHttpClientBuilder.addInterceptor(new BaseUrlInterceptor(mNetWorkConfig));
        }

        okHttpClientBuilder.addInterceptor(new NetWorkInterceptor());
    }

    //设置缓存
    private void setCacheConfig() {
        if (mNetWorkConfig.isCache) {
            Cache cache;
            // A null path, a path that does not exist yet, or a size of 0 or less sends both
            // values to the defaults; for example, an existing path with size 0 still gets the
            // external-storage path and 100 MB.
            if (mNetWorkConfig.cachePath == null || !mNetWorkConfig.cachePath.exists() || mNetWorkConfig.cacheMaxSize <= 0)
                cache = new Cache(new File(defaultCachePath), defaultCacheSize);
            else
                cache = new Cache(mNetWorkConfig.cachePath, mNetWorkConfig.cacheMaxSize);

            CacheInterceptor interceptor = new CacheInterceptor(mNetWorkConfig.context);
            // The same CacheInterceptor is registered as an application and as a network
            // interceptor, so it sees calls both before OkHttp's cache and on the network side of
            // it.
            okHttpClientBuilder.cache(cache)
                    .addInterceptor(interceptor)
                    .addNetworkInterceptor(interceptor);

        }
    }

    //设置DNS与超时
    private void setTimeout() {
        // Also picks the resolver: HTTP DNS when enabled, otherwise DnsExt.
        if (mNetWorkConfig.useHttpDns) {
            OkHttpDns okHttpDns = new OkHttpDns(mNetWorkConfig.context, mNetWorkConfig.accountID, mNetWorkConfig.secretKey,mNetWorkConfig.preResolveHosts);
            okHttpClientBuilder.dns(okHttpDns);
        } else {
            //在构建OkHttpClient时,将自定义的DNS类DnsExt设置进去
            DnsExt dnsExt = new DnsExt(3000);
            okHttpClientBuilder.dns(dnsExt);
        }

        // A configured 0 means unset and becomes 30, so readTimeout 0 gives 30 s and readTimeout
        // 15 gives 15 s.
        okHttpClientBuilder.readTimeout(
                mNetWorkConfig.readTimeout == 0 ? defaultTimeout : mNetWorkConfig.readTimeout,
                TimeUnit.SECONDS);

        okHttpClientBuilder.writeTimeout(
                mNetWorkConfig.writeTimeout == 0 ? defaultTimeout : mNetWorkConfig.writeTimeout,
                TimeUnit.SECONDS);


        okHttpClientBuilder.connectTimeout(
                mNetWorkConfig.connectTimeout == 0 ? defaultTimeout : mNetWorkConfig.connectTimeout,
                TimeUnit.SECONDS);

        // Lets OkHttp retry a request after a connection failure.
        okHttpClientBuilder.retryOnConnectionFailure(true);
    }


}
