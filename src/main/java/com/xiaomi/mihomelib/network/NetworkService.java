/*
 * Lazily created singleton that keeps the current network config and a NetworkInitFactory built
 * from it, and hands out that factory's Retrofit and OkHttpClient; init must receive a config
 * before either getter is used.
 */
package com.xiaomi.mihomelib.network;

import com.xiaomi.mihomelib.network.config.NetWorkConfig;
import com.xiaomi.mihomelib.network.config.NetworkInitFactory;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public class NetworkService {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    private static volatile NetworkService instance;
    private NetworkInitFactory mFactory;
    static private NetWorkConfig mConfig ;

    private NetworkService() {

    }

    public static NetworkService getInstance(){
        if (instance == null) {
            synchronized (NetworkService.class) {
                if (instance == null) {
                    instance = new NetworkService();
                }
            }
        }
        return instance;
    }

    /**
     * Each call replaces the factory, so clients obtained earlier keep their old settings.
     */
    public void init(NetWorkConfig config) {
        mConfig = config;
        mFactory = new NetworkInitFactory(config);
    }

    public Retrofit getRetrofit() {
        // Builds the factory on first use from the config last passed to init.
        if (mFactory == null){
            init(mConfig);
        }
        return mFactory.getRetrofit();
    }

    public OkHttpClient getOkHttpClient() {
        if (mFactory == null){
            init(mConfig);
        }
        return mFactory.getOkHttpClient();
    }

    public void setDebugMode(boolean isDebug) {
        if(mConfig == null) {
            return;
        }
        mConfig.setDebugMode(isDebug);

    }
}
