/*
 * Keeps one shared object that binds to the security center's memory-check service through an
 * intent aimed at that package, and on connection asks the service to set this app's lock state to
 * 1, then toasts the state it reads back. bindMemoryCheckService must run first. Until the
 * connection callback arrives, getMemoryCheck returns null and isServiceDisconnected returns true.
 * The caller's listener is held only weakly, so a listener that is collected before connection
 * gets no callback.
 */
package com.xiaomi.mihomemanager.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.miui.securitycenter.memory.IMemoryCheck;
import com.xiaomi.mihomemanager.MiHomeApp;

import java.lang.ref.WeakReference;

/**
 * 绑定安全中心的内存检查服务，连接后锁定本应用。
 */
public class MemoryCheckManager {
	private static MemoryCheckManager INST;
	private Context mContext;
	private WeakReference<OnServiceConnectedListener> mOnServiceConnectedListener = null;
	
	private MemoryCheckManager(Context context) {
		mContext = context;
	}
	
	/**
	 * Created lazily without synchronization; only the first caller's context is used, and it is
	 * reduced to the application context so no Activity is retained.
	 */
	public static MemoryCheckManager getInstance(Context context) {
		if (INST == null) {
			INST = new MemoryCheckManager(context.getApplicationContext());
		}
		return INST;
	}
	
	private IMemoryCheck mIMemoryCheck;
	
	public interface OnServiceConnectedListener {
		public void onServiceConnected();
	}
	
	public void bindMemoryCheckService(OnServiceConnectedListener l) {
		// 连接内存检查服务
		mOnServiceConnectedListener = new WeakReference<OnServiceConnectedListener>(l);
		Intent intentMemoryCheck = new Intent("miui.intent.action.MEMORY_CHECK_SERVICE");
		intentMemoryCheck.setPackage("com.miui.securitycenter");
		// The result of bindService is ignored, so if the service cannot be found no callback
		// fires and mIMemoryCheck stays null.
		mContext.bindService(intentMemoryCheck, mConnection, Context.BIND_AUTO_CREATE);
	}
	
	private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Clearing the stub makes isServiceDisconnected report true until the service
			// reconnects.
			mIMemoryCheck = null;
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mIMemoryCheck = IMemoryCheck.Stub.asInterface(service);
			
			try {
				mIMemoryCheck.setAppLockState("com.xiaomi.mihomemanager".trim(), 1);
				ToastUtils.show(MiHomeApp.getContext(), "lock success" + mIMemoryCheck.getAppLockState("com.xiaomi.mihomemanager".trim()));
			} catch (RemoteException e) {
				// A remote failure is only printed, and the listener below is still notified.
				e.printStackTrace();
			}
			OnServiceConnectedListener listener = mOnServiceConnectedListener == null ? null : mOnServiceConnectedListener.get();
			if (listener != null) {
				listener.onServiceConnected();
			}
		}
		
	};
	
	public IMemoryCheck getMemoryCheck() {
		return mIMemoryCheck;
	}
	
	public boolean isServiceDisconnected() {
		return mIMemoryCheck == null;
	}
	
	private void checkSyncLockedTasksWithMemoryCheck() {
	}
}
