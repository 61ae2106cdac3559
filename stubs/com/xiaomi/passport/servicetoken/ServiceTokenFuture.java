// Stand-in for the vendor sign-in SDK's service-token future: the local store answers at once, so get never waits.
package com.xiaomi.passport.servicetoken;

public class ServiceTokenFuture {
    private final ServiceTokenResult mResult;

    public ServiceTokenFuture(ServiceTokenResult result) {
        mResult = result;
    }

    public ServiceTokenResult get() {
        return mResult;
    }
}
