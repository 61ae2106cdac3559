/*
 * Binder stub for backup-service state callbacks; its idle notification does nothing.
 */
package com.xiaomi.utils;

import android.os.RemoteException;

import miui.app.backup.IBackupServiceStateObserver;

public class BackupServiceStateObserver extends IBackupServiceStateObserver.Stub {

    @Override
    public void onServiceStateIdle() throws RemoteException {
    }
}
