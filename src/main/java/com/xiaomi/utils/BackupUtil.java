/*
 * Reaches the backup manager through reflection and asks it to acquire the backup service for a
 * given state observer. The constructor resolves both methods once. acquire then fetches the
 * manager instance and calls acquire on it.
 */
package com.xiaomi.utils;

import android.content.Context;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import miui.app.backup.IBackupServiceStateObserver;

public class BackupUtil {
    public static final String TAG = "BackupUtil";
    private Method getBackupManager;
    private Method acquire;
    private Context mContext;

    public BackupUtil(Context context) {
        mContext = context;
        try {
            Class<?> Backup = Class.forName("miui.app.backup.BackupManager");
            getBackupManager = Backup.getMethod("getBackupManager", new Class[] { Context.class });
            acquire = Backup.getMethod("acquire", new Class[] { IBackupServiceStateObserver.class });
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    public boolean acquire(IBackupServiceStateObserver mBackupDeleteObserver) {
        boolean result = false;
        // If the class or either method failed to resolve in the constructor, the call reports
        // false instead of invoking.
        if (getBackupManager == null || acquire == null) return result;
        try {
            // getBackupManager is invoked with a null receiver, so it is called as a static method
            // taking the stored context.
            result = (Boolean) acquire.invoke(getBackupManager.invoke(null, mContext), mBackupDeleteObserver);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return result;
    }

    public class ProxyListener implements InvocationHandler {

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            return null;
        }

    }

}
