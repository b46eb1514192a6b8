/*
 * Base fragment that inflates its layout, binds it with ButterKnife, calls initView once the view
 * exists and initData once per instance. With isLjzLoad returning true, initData also waits for
 * setUserVisibleHint(true); otherwise it runs right after onViewCreated. On attach the fragment
 * registers itself as the host ArchActivity's back-pressed listener and clears that on detach only
 * if it is still the one registered. RxJava subscriptions added through addDisposable live until
 * onDestroy.
 */
package com.lanrera.zxbook.base.arch;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.lanrera.android.logger.Logger;
import com.lanrera.zxbook.utils.MemoryUtil;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public abstract class ArchFragment extends Fragment implements ArchActivity.BackPressedListener {
    /**
     * 日志输出标志
     **/
    public final String TAG = this.getClass().getSimpleName();
    /**
     * 判断是否需要或已经数据加载过了
     **/
    protected boolean isInitData = false;
    /**
     * 判断Fragment对用户是否可见
     **/
    protected boolean isVisibleToUser = false;
    /**
     * 用于判断Fragment的View是否已经创建
     **/
    protected boolean isPrepareView = false;

    protected Activity mActivity;
    private Unbinder unbinder;
    private CompositeDisposable compositeDisposable;

    /**
     * Needs a public no-argument constructor on clazz; on any failure the error is logged and null
     * is returned, so callers must check.
     */
    public static <T extends ArchFragment> T newInstance(Bundle args, Class<T> clazz) {
        try {
            T fragment = clazz.newInstance();
            fragment.setArguments(args);
            return fragment;
        } catch (Exception e) {
            Logger.e(clazz.getSimpleName(), "new Fragment error!", e);
            return null;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        // Visibility changes only trigger loading in lazy mode; in normal mode the hint is stored
        // but initData is driven by onViewCreated.
        if (isLjzLoad()) {
            initDataIfReady();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mActivity = (Activity) context;
        // Registering replaces any listener set earlier, so the fragment attached last gets the
        // back key.
        if (context instanceof ArchActivity) {
            ((ArchActivity) context).setBackPressedListener(this);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Context context = getContext();
        if (context instanceof ArchActivity) {
            ArchActivity activity = (ArchActivity) context;
            // Only clears the slot if another fragment has not taken it since.
            if (activity.getBackPressedListener() == this) {
                ((ArchActivity) context).setBackPressedListener(null);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        // Set after initView so initData never runs before the views are ready.
        isPrepareView = true;
        initDataIfReady();
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no layout id, the base Fragment view is used and nothing is bound, leaving unbinder
        // null.
        if (getLayoutId() == 0) {
            return super.onCreateView(inflater, container, savedInstanceState);
        } else {
            View view = inflater.inflate(getLayoutId(), container, false);
            // 让控件和该类绑定
            unbinder = ButterKnife.bind(this, view);
            return view;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        compositeDisposable = new CompositeDisposable();
    }

    @Override
    public void onResume() {
        super.onResume();
        MemoryUtil.logMemory("onFragmentResumed: " + TAG);

    }

    /**
     * View创建完毕（懒加载时还需对用户可见）后初始化数据 {@link #initData()}，只执行一次
     */
    private void initDataIfReady() {
        // Example in lazy mode: a hint of true before the view exists stores the flag only;
        // onViewCreated then sets isPrepareView and calls initData. isInitData is never reset, so
        // a recreated view does not reload.
        if (isLjzLoad()) {
            if (!isInitData && isVisibleToUser && isPrepareView) {
                isInitData = true;
                initData();
            }
        } else {
            if (!isInitData && isPrepareView) {
                isInitData = true;
                initData();
            }
        }
    }

    public void addDisposable(Disposable disposable) {
        compositeDisposable.add(disposable);
    }

    @Override
    public void onDestroy() {
        // Disposed before super.onDestroy so no subscription outlives the fragment.
        compositeDisposable.dispose();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    public final ActionBar getActionBar() {
        // Assumes the host is an AppCompatActivity; any other host makes this cast fail.
        return ((AppCompatActivity) getActivity()).getSupportActionBar();
    }

    /**
     * 得到当前界面的布局文件id(由子类实现)
     */
    protected abstract int getLayoutId();

    /**
     * 数据初始化操作(由子类实现)
     */
    public abstract void initData();

    /**
     * 初始化View(由子类实现)
     */
    public abstract void initView(View view);

    protected boolean isLjzLoad() {
        return false;
    }

    @Override
    public boolean onBackPressed() {
        // False lets the activity run its default back handling; subclasses return true to consume
        // it.
        return false;
    }
}
