/*
 * Fragment base that inflates a layout supplied by a subclass and delays data loading until the
 * fragment is both visible and has a view. setUserVisibleHint and onViewCreated each try the lazy
 * load, which runs at most once per view lifetime. onDestroyView clears both flags, so a recreated
 * view loads again. Subclasses supply the layout id, view setup, visibility callback and fetch.
 */
package com.alvonix.weather.ui.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment {

    protected View mRootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        mRootView = inflater.inflate(getLayoutId(), container, false);
        // Runs after mRootView is assigned, so findView works inside onViewInit, and before
        // onViewCreated sets isViewPrepared.
        onViewInit();
        return mRootView;
    }

    protected abstract int getLayoutId();

    protected abstract void onViewInit();

    protected abstract void onUserVisibilityChanged(boolean isVisibleToUser);

    protected abstract void onLazyFetchData();

    private boolean isViewPrepared; // 标识已经完成初始化

    private boolean hasFetchData; // 标识已经触发过懒加载数据

    // 在这里实现Fragment数据的缓加载
    private void lazyFetchDataIfPrepared() {
        // 用户可见 && 数据未加载 && 已经完成初始化 -> 懒加载数据
        if (getUserVisibleHint() && !hasFetchData && isViewPrepared) {
            // Marked first, so later visibility or view-created calls skip the fetch until
            // onDestroyView resets the flag.
            hasFetchData = true;
            onLazyFetchData();
        }
    }

    // 如果是与ViewPager一起使用，调用的是setUserVisibleHint
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // 可见状态回调
        onUserVisibilityChanged(isVisibleToUser);

        if (isVisibleToUser) {
            // The hint may arrive before the view exists; the fetch then waits for onViewCreated
            // to set isViewPrepared.
            lazyFetchDataIfPrepared();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        isViewPrepared = true;
        // Covers the case where the fragment was already visible before its view was ready.
        lazyFetchDataIfPrepared();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        hasFetchData = false;
        isViewPrepared = false;
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T findView(int id) {
        return (T) mRootView.findViewById(id);
    }
}
