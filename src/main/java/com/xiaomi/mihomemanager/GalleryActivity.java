/*
 * Full-screen activity that pages vertically between a summary page and, when
 * MiHomeManagerService.sInfo.details is non-empty, a product page. It listens on EventBus for
 * ScrollEvent to lock or unlock swiping. It refreshes the page count on every resume, so a change
 * in details shows up when the user returns.
 */
package com.xiaomi.mihomemanager;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.xiaomi.mihome.background.MiHomeManagerService;
import com.xiaomi.mihome.fragment.ProductFragment;
import com.xiaomi.mihome.fragment.SummaryFragment;
import com.xiaomi.mihome.model.ScrollEvent;
import com.xiaomi.mihome.widget.VerticalViewPager;
import com.xiaomi.utils.AppManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class GalleryActivity extends FragmentActivity{

	private VerticalViewPager mVerViewPager;
	private ProductViewAdapter mAdapter;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView; the fullscreen flag hides the
		// status bar.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_gallery);
		AppManager.getAppManager().addActivity(this);
		// Registered here and unregistered in onDestroy, so ScrollEvents reach this activity for
		// its whole lifetime.
		EventBus.getDefault().register(this);
		mVerViewPager =  (VerticalViewPager) findViewById(R.id.vertical_viewpager);
		mAdapter = new ProductViewAdapter(getSupportFragmentManager());
		mVerViewPager.setAdapter(mAdapter);
		mVerViewPager.setCurrentItem(0);
	}
	@Override
	protected void onPause() {
		super.onPause();

	}
	@Override
	protected void onResume() {
		// Makes the pager ask getCount again; with the default getItemPosition, pages already
		// shown keep their fragments.
		if(mAdapter!=null){
			mAdapter.notifyDataSetChanged();
		}
		super.onResume();
	}
	@Override
	protected void onDestroy() {
		AppManager.getAppManager().removeActivity(this);
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	public void setScrollble(boolean state) {
		mVerViewPager.setScrollble(state);
	}
	@Subscribe
	public void onEvent(ScrollEvent event) {
		boolean enable = event.isEnable();
		setScrollble(enable);
	}
	public class ProductViewAdapter extends FragmentStatePagerAdapter {



		public ProductViewAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			if (position == 0) {
				return SummaryFragment.newInstance();
			} else if (position == 1) {
				return ProductFragment.newInstance();
			} 
			return null;
		}

		@Override
		public int getCount() {
			// Requires sInfo to be non-null; an empty or null details string gives one page,
			// otherwise two, matching the two positions getItem handles.
			return TextUtils.isEmpty(MiHomeManagerService.sInfo.details)? 1:2;
		}

		@Override
		public void destroyItem(ViewGroup container, int position,Object object) {
			super.destroyItem(container, position, object);

		}

	}
}
