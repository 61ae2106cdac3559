/*
 * Screen-saver activity that fills its container with a video, image or mystify fragment chosen by
 * MiHomeManagerService.sInfo.play_type, and keeps the screen on and shown over the lock screen
 * while in front. Shaking the device or pressing back can open GalleryActivity when sInfo has a
 * price picture URL; the static isClick flag, cleared on each resume, limits this to one launch.
 * onResume and onPause pair up the shake sensor, the wake lock and the ClockingUtils calls. While
 * the static video_back is true, resume skips the fragment and wake-lock steps.
 */
package com.xiaomi.mihomemanager;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.umeng.analytics.MobclickAgent;
import com.xiaomi.mihome.background.MiHomeManagerService;
import com.xiaomi.mihome.background.OnBootReceiver;
import com.xiaomi.mihome.fragment.ScreenSaverImagesFragment;
import com.xiaomi.mihome.fragment.ScreenSaverMystifyFragment;
import com.xiaomi.mihome.fragment.ScreenSaverVideoFragment;
import com.xiaomi.mihome.model.ImgFragmentEvent;
import com.xiaomi.mihome.model.NetRequestEvent;
import com.xiaomi.mihome.model.UserTouchEvent;
import com.xiaomi.utils.AppManager;
import com.xiaomi.utils.ClockingUtils;
import com.xiaomi.utils.MiShowLog;
import com.xiaomi.utils.SensorManagerHelper;
import com.xiaomi.utils.SensorManagerHelper.OnShakeListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ScreenSaverActivity extends Activity {
	public final static String PATH = Environment.getExternalStorageDirectory()
			.getAbsolutePath();
	/**
	 * Last play_type applied to the container; onBackPressed reads it to tell whether the image
	 * fragment is showing.
	 */
	private static int mode = 0;
	public static boolean video_back = false;
	/**
	 * Set just before a gallery launch and cleared in onResume, so repeated shakes or back presses
	 * start at most one GalleryActivity.
	 */
	public volatile static boolean isClick = false;
	public static WakeLock mWakeLock; 
	
	SensorManagerHelper sensorHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// While OnBootReceiver.isFirstSet is false, an explicit broadcast is sent to that receiver
		// before the screen is built.
		if (OnBootReceiver.isFirstSet == false) {
			MiShowLog.e("ScreenSaverActivity"," OnBootReceiver.isFirstSet = "+OnBootReceiver.isFirstSet);
			Intent intent = new Intent(MiHomeApp.getContext(), OnBootReceiver.class);
			MiHomeApp.getContext().sendBroadcast(intent);
		}
		EventBus.getDefault().register(this);
		MiShowLog.d("ScreenSaverActivity", " onCreate ");
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.screen_saver);
		AppManager.getAppManager().addActivity(this);
		
		sensorHelper = new SensorManagerHelper(this);
		sensorHelper.setOnShakeListener(new OnShakeListener() {
					@Override
					public void onShake() {
						// Checks run in this order so price_pic_url is known non-null before trim;
						// a blank URL or null details makes the shake do nothing.
						if(MiHomeManagerService.sInfo == null){
							return;
						}
						if(MiHomeManagerService.sInfo.price_pic_url == null){
							return;
						}
						
						if (TextUtils.isEmpty(MiHomeManagerService.sInfo.price_pic_url.trim())) {
							return;
						}
						if(MiHomeManagerService.sInfo.details == null){
							return;
						}

						if(isClick) return;
						isClick = true;
						Intent intent = new Intent(ScreenSaverActivity.this, GalleryActivity.class);
						startActivity(intent);
						finish();
						sensorStop();
					
					}
				});
		
	}
	public void sensorStop(){
		sensorHelper.stop();
	}
	@Override
	protected void onPostResume() {
		super.onPostResume();
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
	}

	@Override
	protected void onResume() {
		isClick = false;
		if(sensorHelper != null){
			sensorHelper.start(); 
		}
		
		if (ScreenSaverActivity.video_back == false) {
			if (MiHomeManagerService.sInfo != null) {
				ScreenSaverActivity.mode = MiHomeManagerService.sInfo.play_type;
				// The back stack is cleared first so the replace leaves only the new fragment; a
				// play_type other than 0, 1 or 2 adds no fragment.
				getFragmentManager().popBackStack(null,FragmentManager.POP_BACK_STACK_INCLUSIVE);
				if (ScreenSaverActivity.mode == 1) {
					getFragmentManager().beginTransaction().replace(R.id.container, ScreenSaverVideoFragment.newInstance()).commitAllowingStateLoss();
				} else if (ScreenSaverActivity.mode == 0) {
					getFragmentManager().beginTransaction().replace(R.id.container, ScreenSaverImagesFragment.newInstance()).commitAllowingStateLoss();
				} else if (ScreenSaverActivity.mode == 2) {
					getFragmentManager().beginTransaction().replace(R.id.container, ScreenSaverMystifyFragment.newInstance()).commitAllowingStateLoss();
				}
			} else {
				// With no sInfo yet, no fragment is chosen; a NetRequestEvent is posted instead.
				EventBus.getDefault().post(new NetRequestEvent("net_request"));
			}
			PowerManager pManager = (PowerManager)getSystemService(Context.POWER_SERVICE);  
			// A new lock is made and acquired on each such resume and stored in the static field
			// that onPause releases.
			mWakeLock = pManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "ScreenSaver");  
			mWakeLock.acquire(); 
			// Lets the window show over and dismiss the keyguard, turn the screen on, hide the
			// status bar and stay lit.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
					| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_FULLSCREEN
					| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
		}
		MiShowLog.d("ScreenSaverActivity", "ScreenSaverActivity  onResume video_back = "+ScreenSaverActivity.video_back);
		MiHomeApp.getWifiAdmin().ifConnectWifi();
		ClockingUtils.endClock();
		super.onResume();
		MobclickAgent.onResume(this); 
	}

	@Override
	protected void onPause() {
		if(sensorHelper != null){
			sensorHelper.stop();
		}
		MiShowLog.d("ScreenSaverActivity", "ScreenSaverActivity onPause");
		// Any Throwable from release, such as releasing a lock no longer held, is ignored so pause
		// always completes.
		if(mWakeLock != null){
			try{
				mWakeLock.release();
			}catch(Throwable e){
				
			}
		}
		ClockingUtils.startClock();
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		AppManager.getAppManager().removeActivity(this);
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		MiShowLog.d("ScreenSaverActivity", "onBackPressed video_back = "+video_back);
		boolean visible = ScreenSaverImagesFragment.foreground_view_visibility;
		// In image mode with the fragment's foreground view visible, back is passed to that
		// fragment as a back_press event and the activity stays, re-acquiring the wake lock if
		// released.
		if(mode == 0  && video_back == false && visible){
			 EventBus.getDefault().post(new ImgFragmentEvent("back_press"));
			if (!mWakeLock.isHeld()) {
				mWakeLock.acquire(); 
			}
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
					| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_FULLSCREEN
					| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
			
		}else{
			// This path checks only that price_pic_url is non-null and non-empty and that no
			// launch has started; the activity finishes either way.
			if (MiHomeManagerService.sInfo !=null && MiHomeManagerService.sInfo.price_pic_url != null
					&&  TextUtils.isEmpty( MiHomeManagerService.sInfo.price_pic_url) == false && isClick == false) {
				isClick = true;
				Intent intent = new Intent(this, GalleryActivity.class);
				startActivity(intent);
			}
			finish();
		}
	}

	@Subscribe
	public void onEvent(UserTouchEvent event) {
		String msg = event.getMsg();
		if (TextUtils.equals(msg, "user touch icon")) {
			if (MiHomeManagerService.sInfo != null) {
				ScreenSaverActivity.mode = MiHomeManagerService.sInfo.play_type;
				// Same fragment selection as onResume, run when the message is exactly "user touch
				// icon" and sInfo is present, even while video_back is true.
				getFragmentManager().popBackStack(null,FragmentManager.POP_BACK_STACK_INCLUSIVE);
				if (ScreenSaverActivity.mode == 1) {
					getFragmentManager().beginTransaction().replace(R.id.container, ScreenSaverVideoFragment.newInstance()).commitAllowingStateLoss();
				} else if (ScreenSaverActivity.mode == 0) {
					getFragmentManager().beginTransaction().replace(R.id.container, ScreenSaverImagesFragment.newInstance()).commitAllowingStateLoss();
				} else if (ScreenSaverActivity.mode == 2) {
					getFragmentManager().beginTransaction().replace(R.id.container, ScreenSaverMystifyFragment.newInstance()).commitAllowingStateLoss();
				}
			}
		}
	}
}
