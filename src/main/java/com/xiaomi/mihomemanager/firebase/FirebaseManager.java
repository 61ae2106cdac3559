/*
 * Singleton facade that forwards analytics calls to one FirebaseUtils and maps each event method
 * to a fixed name from EventContent.EventName. init(Application) must run first, because it
 * creates the FirebaseUtils that every other method uses. open(true) turns collection on and then
 * sets the user id to Device.ANDROID_ID. launchEvent starts a fresh per-launch UUID mark before
 * logging, so the launch event and all later events carry the new mark.
 */
package com.xiaomi.mihomemanager.firebase;

import android.app.Application;

import com.xiaomi.mihomemanager.firebase.content.EventContent.EventName;
import com.xiaomi.mihomemanager.utils.Device;

public class FirebaseManager implements FbEventInterface {


    private static FirebaseManager instance;
    private FirebaseUtils firebaseUtils;

    private FirebaseManager() {
    }

    /**
     * Creates the single instance lazily; synchronized so two concurrent first calls cannot each
     * build one.
     */
    public static synchronized FirebaseManager getInstance() {
        if (instance == null) {
            instance = new FirebaseManager();
        }
        return instance;
    }

    /**
     * 初始化，在Application中
     *
     * @param application application
     */
    public void init(Application application) {
        // Reusing an existing FirebaseUtils keeps its open flag across repeated init calls, and
        // FirebaseUtils.init fetches the analytics instance only once.
        if (firebaseUtils == null) {
            firebaseUtils = new FirebaseUtils();
        }
        firebaseUtils.init(application);
    }

    @Override
    public void open(boolean isOpen) {
        firebaseUtils.setOpen(isOpen);
        // setOpen must come first, because FirebaseUtils.setUserId returns early while collection
        // is off.
        if (isOpen) {
            setUserId(Device.ANDROID_ID);
        }
    }

    @Override
    public void setUserId(String id) {
        firebaseUtils.setUserId(id);
    }

    /**
     * 刷新用户标志UUID
     */
    private void refreshUUID() {
        firebaseUtils.refreshUUID();
    }

    @Override
    public void setUserProperty(String key, String value) {
        firebaseUtils.setUserProperty(key, value);
    }


    @Override
    public void clickEvent(TrackMap<String, String> trackMap) {
        firebaseUtils.event(EventName.EVENT_CLICK, trackMap);
    }

    @Override
    public void exposeEvent(TrackMap<String, String> trackMap) {
        firebaseUtils.event(EventName.EVENT_EXPOSE, trackMap);
    }

    @Override
    public void viewEvent(TrackMap<String, String> trackMap) {
        firebaseUtils.event(EventName.EVENT_VIEW, trackMap);
    }

    @Override
    public void monitorEvent(TrackMap<String, String> trackMap) {
        firebaseUtils.event(EventName.EVENT_MONITOR, trackMap);
    }


    @Override
    public void launchEvent(TrackMap<String, String> trackMap) {
        // Refreshing before logging makes the launch event itself carry the new mark.
        refreshUUID();
        firebaseUtils.event(EventName.EVENT_LAUNCH, trackMap);
    }

    @Override
    public void exitEvent(TrackMap<String, String> trackMap) {
        firebaseUtils.event(EventName.EVENT_EXIT, trackMap);
    }

}
