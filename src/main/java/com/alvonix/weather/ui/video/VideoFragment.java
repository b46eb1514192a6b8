/*
 * Supplies the video tab to a tab host: one lazily created, cached empty Fragment, plus the tab's
 * icon, title and a flag asking for no status bar.
 */
package com.alvonix.weather.ui.video;

import android.support.v4.app.Fragment;

import com.alvonix.weather.R;
import com.alvonix.weather.ui.base.TabFragment;
import com.obmevel.android.common.log.LOG;

public class VideoFragment implements TabFragment {
	private static final String TAG = "VideoFragment";
	private Fragment mFragment;
	
	@Override
	public Fragment getFragment() {
		return createFragment();
	}
	
	/**
	 * Synchronized so concurrent first calls still share a single instance; each later call
	 * returns the same cached Fragment.
	 */
	private synchronized Fragment createFragment() {
		if(mFragment == null) {
			LOG.i(TAG, "create little video fragment ...");
			mFragment = new Fragment();
		}
		
		return mFragment;
	}

	@Override
	public int getIconResId() {
		return R.drawable.tab_video_selector;
	}
	
	@Override
	public String getTitle() {
		return "视频";
	}

	@Override
	public boolean needStatusBar() {
		return false;
	}

}
