/*
 * Shows the free-reading page: a search button above a book list whose content comes from a child
 * BookListFragment built once in initView. The page reports a "free" exposure stat when it is
 * shown through show/hide or when its visible hint turns true, and it reapplies the light status
 * bar when shown.
 */
package com.lanrera.zxbook.book.free;

import android.support.v4.app.FragmentManager;
import android.view.View;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchFragment;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.book.list.BookListFragment;
import com.lanrera.zxbook.book.search.SearchActivity;
import com.lanrera.zxbook.utils.ResourceUtil;
import com.lanrera.zxbook.utils.DisplayUtil;
import com.lanrera.zxbook.utils.StatusBarHelper.StatusBarUtils;

import java.util.ArrayList;

/**
 * 免费阅读页
 */
public class FreeFragment extends ArchFragment {
    @Override
    protected int getLayoutId() {
        return R.layout.zx_fragment_free;
    }

    @Override
    public void initView(View rootView) {
        // Top padding equal to the status bar height keeps the content below the status bar.
        rootView.setPadding(0, DisplayUtil.getStatusBarHeight(mActivity), 0, 0);
        View searchBtn = rootView.findViewById(R.id.iv_search);
        searchBtn.setOnClickListener(this::onSearchClick);

        FragmentManager childFragmentManager = getChildFragmentManager();
        // The same string is passed to newInstance and used as the transaction tag.
        String tag = ResourceUtil.getString2(R.string.zx_free);
        BookListFragment fragment = BookListFragment.newInstance(2, tag, false, new ArrayList<>());
        // commitNow runs the replace synchronously, so the child is attached before its visible
        // hint is set below.
        childFragmentManager.beginTransaction()
                .replace(R.id.container, fragment, tag)
                .commitNowAllowingStateLoss();
        // Marks the child visible as soon as it is attached.
        fragment.setUserVisibleHint(true);
        StatusBarUtils.setLightStatusBar(mActivity, true);
    }

    @Override
    public void initData() {

    }

    /**
     * Runs on show/hide transactions; each time the page is shown again it records exposure and
     * restores the light status bar.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            StatsUtils.trackPageExposedSimple("free");
            StatusBarUtils.setLightStatusBar(mActivity, true);
        }
    }

    /**
     * Covers the visible-hint path; a page shown through both paths reports exposure from each.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            StatsUtils.trackPageExposedSimple("free");
        }
    }

    public void onSearchClick(View v) {
        SearchActivity.launch(v.getContext());
    }
}
