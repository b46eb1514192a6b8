/*
 * Shows two buttons that each hand the reader's router a URI built from a path, one for the shelf
 * and one for the store. The tab fetches nothing itself.
 */
package com.alvonix.weather.ui.reading;

import android.support.v4.app.Fragment;
import android.view.View;

import com.alvonix.weather.R;
import com.alvonix.weather.ui.base.BaseFragment;
import com.alvonix.weather.ui.base.TabFragment;
import com.lanrera.zxbook.common.router.Router;

/**
 * The reading tab: the way into the book reader that App started, to its shelf or its store. It goes through
 * the reader's router, which opens the reader's consent first when the reader's main screen is not running.
 */
public class ReadingFragment extends BaseFragment implements TabFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_reading;
    }

    @Override
    protected void onViewInit() {
        findView(R.id.btn_reading_shelf).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The path alone picks the reader's screen; "/bookstore" below opens the store the
                // same way.
                Router.handleUri(getActivity(), Router.buildUri("/bookshelf").build());
            }
        });
        findView(R.id.btn_reading_store).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Router.handleUri(getActivity(), Router.buildUri("/bookstore").build());
            }
        });
    }

    @Override
    protected void onUserVisibilityChanged(boolean isVisibleToUser) {
    }

    @Override
    protected void onLazyFetchData() {
    }

    @Override
    public Fragment getFragment() {
        return this;
    }

    @Override
    public int getIconResId() {
        return R.drawable.tab_reading_selector;
    }

    @Override
    public String getTitle() {
        // This is the same text as this tab's entry in SettingFragment.MODULES, under which its on
        // or off switch is stored.
        return "阅读";
    }

    @Override
    public boolean needStatusBar() {
        return true;
    }
}
