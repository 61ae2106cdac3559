/*
 * Wraps the hidden PackageManager install and delete calls, looking both up once by reflection in
 * the constructor and invoking them on a PackageManager the caller passes in. Both wrappers
 * swallow exceptions, so the outcome reaches the caller only through the observer it supplies. The
 * two nested observer stubs just log the return codes they receive.
 */
package com.xiaomi.utils;

import android.content.Context;
import android.content.pm.IPackageDeleteObserver;
import android.content.pm.IPackageInstallObserver;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.RemoteException;

import java.lang.reflect.Method;

public class PackageManagement {

    private Context mContext=null;
    public static final int INSTALL_SUCCEEDED = 1;
    // instructs the PackageManagerService to replace an existing package
    public static final int INSTALL_REPLACE_EXISTING = 0x00000002;
    /**
     * Flag value meant for the flags argument of deletePackage.
     */
    public static final int DELETE_ALL_USERS = 2;
    private Method deletePackageMethod;
    private Method installPackageMethod;

    public PackageManagement(Context context){
        super();
        mContext = context;
        try {
            installPackageMethod = PackageManager.class.getMethod("installPackage",
                    android.net.Uri.class,
                    IPackageInstallObserver.class,
                    int.class,
                    String.class);
            installPackageMethod.setAccessible(true);

            // Resolved in the same try as the install method, so when the install lookup fails
            // this field stays null too, and later calls end in an exception that is caught and
            // printed.
            deletePackageMethod = PackageManager.class.getMethod("deletePackage",
                    String.class, IPackageDeleteObserver.class, int.class);
            deletePackageMethod.setAccessible(true);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    public void installPackage(PackageManager pm, Uri mPackageUri,
                               IPackageInstallObserver observer, int installFlags, String installerPackageName) {

        try {
            // Nothing is returned and exceptions are only printed, so a failed call looks the same
            // to the caller as one whose observer has not reported yet.
            installPackageMethod.invoke(pm, mPackageUri, observer, installFlags, installerPackageName);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static class PackageInstallObserver extends  IPackageInstallObserver.Stub{

        @Override
        public void packageInstalled(String packageName, int returnCode) throws RemoteException {
            // Every return code is logged at error level, success included.
            MiShowLog.e("MihomeManager 1.8.9", "PackageInstallObserver returnCode = " + returnCode);
        }
    }

    public void deletePackage(PackageManager pm, String packageName,
                              IPackageDeleteObserver observer, int flags) {
        try {
            deletePackageMethod.invoke(pm, packageName, observer, flags);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    public static class PackageDeleteObserver extends  IPackageDeleteObserver.Stub{

        @Override
        public void packageDeleted(String packageName, int returnCode) throws RemoteException {
            // Only logs the code; the caller learns nothing else from this observer.
            MiShowLog.d("MihomeManager 1.8.9", "PackageDeleteObserver returnCode = " + returnCode);
        }

    }

}
