// Stand-in for the vendor sign-in SDK's PassportCATokenManager: no server asks for a CA token here, so the app's CA-token helper is taken and never called.
package com.xiaomi.accountsdk.account;

public class PassportCATokenManager {
    private static final PassportCATokenManager INSTANCE = new PassportCATokenManager();

    /**
     * What the app hands the manager for CA-token work.
     */
    public interface PassportCAExternal {
    }

    public static PassportCATokenManager getInstance() {
        return INSTANCE;
    }

    public void setPassportCAExternal(PassportCAExternal passportCAExternal) {
    }

    private PassportCATokenManager() {
    }
}
