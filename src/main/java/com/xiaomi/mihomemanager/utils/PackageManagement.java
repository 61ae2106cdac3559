/*
 * Reaches PackageManager.clearApplicationUserData, a hidden platform method, through reflection,
 * and keeps that lookup in a lazily created shared instance. It also defines Binder observer stubs
 * that only log the codes they receive for install, delete and clear-data operations.
 */
package com.xiaomi.mihomemanager.utils;

import android.content.pm.IPackageDataObserver;
import android.content.pm.IPackageDeleteObserver;
import android.content.pm.IPackageInstallObserver;
import android.content.pm.PackageManager;
import android.os.RemoteException;

import java.lang.reflect.Method;

public class PackageManagement {
	public static final int INSTALL_SUCCEEDED = 1;
	public static final int INSTALL_REPLACE_EXISTING = 2;
	public static final int DELETE_ALL_USERS = 2;

	/**
	 * Looked up in the constructor; it stays null if the method is not found on this platform.
	 */
	private Method clearApplicationUserDataMethod;

	private static PackageManagement packageManagement;

	private static void init() {
		packageManagement = new PackageManagement();
	}

	public static PackageManagement getInstance() {
		if (packageManagement == null)
			init();
		return packageManagement;
	}

	public PackageManagement() {
		try {

			// The lookup is made on PackageManager itself, so the Method can later be invoked on
			// whichever concrete manager is passed in.
			clearApplicationUserDataMethod = PackageManager.class.getMethod("clearApplicationUserData", String.class, IPackageDataObserver.class);
			clearApplicationUserDataMethod.setAccessible(true);

		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Invokes the method on pm for pkg. Any failure, including a null Method after a failed
	 * lookup, is caught and only printed, so the caller sees no error and the observer may never
	 * be called.
	 */
	public void clearApplicationUserData(PackageManager pm, String pkg, IPackageDataObserver pPackageDataObserver) {
		try {

			clearApplicationUserDataMethod.invoke(pm, pkg, pPackageDataObserver);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Binder stubs that only log the return code, for callers that must supply an observer object.
	 */
	public static class PackageInstallObserver extends IPackageInstallObserver.Stub {
		@Override
		public void packageInstalled(String packageName, int returnCode) throws RemoteException {
			MiShowLog.e("PackageManagement", "PackageInstallObserver returnCode = " + returnCode);
		}
	}

	public static class PackageDeleteObserver extends IPackageDeleteObserver.Stub {
		@Override
		public void packageDeleted(String packageName, int returnCode) throws RemoteException {
			MiShowLog.e("PackageManagement", "PackageDeleteObserver returnCode = " + returnCode);
		}

	}

	public static class PackageDataObserver extends IPackageDataObserver.Stub {
		@Override
		public void onRemoveCompleted(String packageName, boolean returnCode) throws RemoteException {
			MiShowLog.e("PackageManagement", "PackageDataObserver returnCode = " + returnCode);

		}
	}

}
