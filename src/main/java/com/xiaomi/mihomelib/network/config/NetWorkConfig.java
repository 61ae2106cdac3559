/*
 * Mutable, chainable settings object that describes how the HTTP stack is built: timeouts,
 * caching, cookies, DNS mode, base URLs, headers and extra interceptors. Each setter stores its
 * argument and, except setDebugMode, returns this so calls can be chained. NetworkInitFactory
 * reads the fields once in its constructor, so later changes do not alter a client that is already
 * built.
 */
package com.xiaomi.mihomelib.network.config;

import android.content.Context;

import com.xiaomi.mihomelib.network.header.HeaderCollector;

import java.io.File;

import okhttp3.Interceptor;

public class NetWorkConfig {
    /**
     * Read by the factory to add body-level HTTP logging and to pick debugBaseUrl over
     * releaseBaseUrl.
     */
    public boolean isDebug;//是否debug模式（是否输出log日志）
    public boolean canExchangeMode = false;//是否开启url切换模式
    public boolean isCache;//是否启用缓存
    public boolean isSaveCookie;//是否保存cookie
    /**
     * Separate from isDebug; NetworkService.setDebugMode writes this flag, and the factory itself
     * does not read it.
     */
    public boolean isDebugMode = false;//什么环境发送请求，release环境还是test环境

    /**
     * Boxed and defaulted to false; the factory unboxes it to choose between the HTTP DNS resolver
     * and DnsExt.
     */
    public Boolean useHttpDns = false;//是httpdns还是LocalDns

    /**
     * In bytes; zero or a negative value makes the factory fall back to its 100 MB default.
     */
    public long cacheMaxSize;//缓存文件最大值
    /**
     * All three timeouts are in seconds, and a value of 0 is replaced by a 30 second default.
     */
    public long readTimeout;//读取超时
    public long writeTimeout;//写入超时
    public long connectTimeout;//连接超时

    public String accountID;//httpDns ID
    public String secretKey;//httpDns key

    /**
     * Used only if it is non-null and already exists; otherwise the factory caches under external
     * storage.
     */
    public File cachePath;//缓存路径
    /**
     * Required: the factory constructor throws NullPointerException when this is null.
     */
    public Context context;//上下文
    /**
     * Added as application interceptors after the built-in ones, in array order.
     */
    public Interceptor[] interceptors;//添加的拦截器
    public HeaderCollector headerCollector;//请求头
    public String releaseBaseUrl;//release地址
    public String debugBaseUrl;//test地址
    /**
     * Handed to OkHttpDns for pre-resolution when useHttpDns is true.
     */
    public String preResolveHosts[];//httpDns预域名解析


    /**
     * 设置上下文，用于缓存等等操作
     */
    public NetWorkConfig setContext(Context context) {
        this.context = context;
        return this;
    }

    /**
     * 是否debug模式
     */
    public NetWorkConfig setDebug(boolean debug) {
        isDebug = debug;
        return this;
    }

    /**
     * 是否开启url切换模式
     */
    public NetWorkConfig setExchangeMode(boolean canExchangeMode) {
        this.canExchangeMode = canExchangeMode;
        return this;
    }

    /**
     * 是否使用缓存
     */
    public NetWorkConfig setCache(boolean cache) {
        isCache = cache;
        return this;
    }

    /**
     * 缓存路径
     */
    public NetWorkConfig setCachePath(File cachePath) {
        this.cachePath = cachePath;
        return this;
    }

    /**
     * 缓存文件最大值
     */
    public NetWorkConfig setCacheMaxSize(long cacheMaxSize) {
        this.cacheMaxSize = cacheMaxSize;
        return this;
    }

    /**
     * cookie缓存
     */
    public NetWorkConfig setSaveCookie(boolean saveCookie) {
        isSaveCookie = saveCookie;
        return this;
    }

    /**
     * 读取超时
     */
    public NetWorkConfig setReadTimeout(long readTimeout) {
        this.readTimeout = readTimeout;
        return this;
    }

    /**
     * 写入超时
     */
    public NetWorkConfig setWriteTimeout(long writeTimeout) {
        this.writeTimeout = writeTimeout;
        return this;
    }

    /**
     * 连接超时
     *
     */
    public NetWorkConfig setConnectTimeout(long connectTimeout) {
        this.connectTimeout = connectTimeout;
        return this;
    }

    /**
     * 拦截器
     */
    public NetWorkConfig setAddInterceptor(Interceptor... interceptor) {
        // Stores the varargs array itself, so a second call replaces the earlier interceptors
        // instead of adding to them.
        this.interceptors = interceptor;
        return this;
    }

    /**
     * release版本地址
     */
    public NetWorkConfig setReleaseBaseUrl(String baseUrl) {
        releaseBaseUrl = baseUrl;
        return this;
    }

    /**
     * debug版本test地址
     * debug状态下发送到test地址
     */
    public NetWorkConfig setDebugBaseUrl(String debugUrl) {
        debugBaseUrl = debugUrl;
        return this;
    }

    /**
     * 请求头设置接口
     */
    public NetWorkConfig setHeaderCollector(HeaderCollector headerCollector) {
        this.headerCollector = headerCollector;
        return this;
    }

    /**
     * Returns void, unlike the other setters, so it cannot be chained.
     */
    public void setDebugMode(boolean debugMode) {
        isDebugMode = debugMode;
    }

    /**
     * http dns ID
     */
    public NetWorkConfig setAccountID(String accountID) {
        this.accountID = accountID;
        return this;
    }

    /**
     * http dns key
     */
    public NetWorkConfig setSecretKey(String securityKey) {
        this.secretKey = securityKey;
        return this;
    }

    /**
     * 是否使用httpdns
     */
    public NetWorkConfig setUseHttpDns(boolean isUseHttpDns) {
        this.useHttpDns = isUseHttpDns;
        return this;
    }

    /**
     * 设置httpdns预域名解析
     */
    public NetWorkConfig setPreResolveHosts(String[] hosts) {
        this.preResolveHosts = hosts;
        return this;
    }


}
