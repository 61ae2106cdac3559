// Stand-in for the vendor sign-in SDK's ServiceTokenResult: the signed-in user id and service token for a service id, both null when no account is signed in.
package com.xiaomi.passport.servicetoken;

public class ServiceTokenResult {
    public final String sid;
    public final String userId;
    public final String serviceToken;

    public ServiceTokenResult(String sid, String userId, String serviceToken) {
        this.sid = sid;
        this.userId = userId;
        this.serviceToken = serviceToken;
    }
}
