package com.alvonix.weather.ui.reading;

import android.support.v4.app.Fragment;
import android.view.View;

import com.alvonix.weather.R;
import com.alvonix.weather.ui.base.BaseFragment;
import com.alvonix.weather.ui.base.TabFragment;
import com.lanrera.zxbook.MainActivity;

/**
 * The reading tab: the way into the book reader that App started, to its shelf or its store.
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
                MainActivity.startBookShelf(getActivity());
            }
        });
        findView(R.id.btn_reading_store).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.startBookStore(getActivity());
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
        return "阅读";
    }

    @Override
    public boolean needStatusBar() {
        return true;
    }
}
