/*
 * Value holder that bundles a type, an orientation, an interval and a URL list, all set through
 * the one constructor. The fields stay public and mutable.
 */
package com.xiaomi.mihomemanager.model.model4;

import java.util.List;

public class ScreenSaveData {
    public int type;
    public int orientation;
    public int interval;
    public List<String> urlList;

    public ScreenSaveData(int type, int orientation, int interval, List<String> urlList) {
        this.type = type;
        this.orientation = orientation;
        this.interval = interval;
        this.urlList = urlList;
    }
}
