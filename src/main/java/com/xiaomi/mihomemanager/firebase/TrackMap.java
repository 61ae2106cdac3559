/*
 * HashMap whose constructor throws unless it is given Track's fully qualified class name;
 * Track.Builder.build() fills and returns such an instance.
 */
package com.xiaomi.mihomemanager.firebase;

import android.text.TextUtils;

import java.util.HashMap;

public class TrackMap<K, V> extends HashMap<K, V> {

    public TrackMap(String name) {
        super();
        if (TextUtils.isEmpty(name) || !Track.class.getName().equals(name)) {
            throw new RuntimeException(TrackMap.class.getName() + "\n " + "TrackMap can only be used in Track.class! If you want to use it, please follow the following method: ======》》》  new Track.Builder().build()");
        }
    }

}
