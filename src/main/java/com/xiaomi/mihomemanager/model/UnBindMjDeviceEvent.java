/*
 * Immutable event carrying a single did string, set once in the constructor.
 */
package com.xiaomi.mihomemanager.model;

public class UnBindMjDeviceEvent {
    private String did;

    public UnBindMjDeviceEvent(String did) {
        this.did = did;
    }

    public String getDid() {
        return did;
    }
}
