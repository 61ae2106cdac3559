package com.xiaomi.mihomemanager.firebase;

/**
 * Tracking entry points. Every event takes a TrackMap, and only Track.Builder.build() can create
 * one.
 */
public interface FbEventInterface {

    /**
     * Turns collection on or off for every call that follows.
     */
    void open(boolean isOpen);
    
    void setUserId(String userId);

    /**
     * 设置用户属性
     *
     * @param key   key
     * @param value value
     */
    void setUserProperty(String key, String value);

    /**
     * 触发点击事件
     *
     * @param trackMap map
     */
    void clickEvent(TrackMap<String, String> trackMap);

    /**
     * 触发曝光事件
     *
     * @param trackMap map
     */
    void exposeEvent(TrackMap<String, String> trackMap);

    /**
     * 触发PageView事件
     *
     * @param trackMap map
     */
    void viewEvent(TrackMap<String, String> trackMap);


    /**
     * 触发Monitor事件
     *
     * @param trackMap map
     */
    void monitorEvent(TrackMap<String, String> trackMap);

    /**
     * 触发launch启动事件
     *
     * @param trackMap map
     */
    void launchEvent(TrackMap<String, String> trackMap);

    /**
     * 触发exit退出事件
     *
     * @param trackMap map
     */
    void exitEvent(TrackMap<String, String> trackMap);


}
