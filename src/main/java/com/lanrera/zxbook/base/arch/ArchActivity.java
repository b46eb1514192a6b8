/*
 * Base activity that sets the layout, binds views with ButterKnife, then calls the subclass hooks
 * initData2 and initView in that order, and last applies status bar settings picked by the
 * overridable is* methods. RxJava subscriptions handed to addDisposable are held until onDestroy,
 * which disposes them all and unbinds the views. Each resume and pause reports the name from
 * getClassName to StatsUtils. A registered BackPressedListener gets the first chance to consume
 * the back key.
 */
package com.lanrera.zxbook.base.arch;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.utils.MemoryUtil;
import com.lanrera.zxbook.utils.statusbar.StatusBarUtils;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public abstract class ArchActivity extends AppCompatActivity {

    private Unbinder unbinder;
    private CompositeDisposable compositeDisposable;

    /**
     * Simple name of the runtime subclass, e.g. "FullWebViewActivity" rather than "ArchActivity".
     */
    public final String className = getClass().getSimpleName();
    private BackPressedListener backPressedListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before the subclass hooks so initData2 and initView can already call
        // addDisposable; the field is null before onCreate.
        compositeDisposable = new CompositeDisposable();
        // A layout id of 0 skips setContentView; binding follows so the inflated views already
        // exist when ButterKnife looks them up.
        if (getLayoutId() != 0)
            setContentView(getLayoutId());
        // ButterKnife初始化
        unbinder = ButterKnife.bind(this);

        // 初始化数据
        initData2(savedInstanceState);
        initView();

        //初始化沉浸式状态栏
        if (isImmersiveEnabled()) {
            // Skipped on devices StatusBarUtils reports as unsupported, even when immersive mode
            // is on.
            if (StatusBarUtils.isSupported()) {
                StatusBarUtils.initStatusBar(this);
                StatusBarUtils.setLightStatusBar(this, isStatusBarDarkText());
                StatusBarUtils.setStatusBarTransparent(this, isStatusBarTransparent());
            }
        }


    }

    public void addDisposable(Disposable disposable) {
        compositeDisposable.add(disposable);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposes every subscription added through addDisposable; adding more after this point
        // does not keep them alive.
        compositeDisposable.dispose();
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatsUtils.dispatchPageStop(getClassName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatsUtils.dispatchPageStart(getClassName());
        MemoryUtil.logMemory("onActivityResumed: " + className);
    }


    /**
     * Subclasses may override this to change the page name sent to StatsUtils; the memory log in
     * onResume still uses className.
     */
    protected String getClassName() {
        return className;
    }

    //获取布局文件ID
    protected abstract int getLayoutId();

    //初始化的数据，子类实现
    public abstract void initData2(Bundle savedInstanceState);

    //初始化的View，子类实现
    public abstract void initView();

    public boolean isStatusBarTransparent() {
        return true;
    }

    public boolean isImmersiveEnabled() {
        return true;
    }

    protected boolean isStatusBarDarkText() {
        return true;
    }

    public BackPressedListener getBackPressedListener() {
        return backPressedListener;
    }

    public void setBackPressedListener(BackPressedListener backPressedListener) {
        this.backPressedListener = backPressedListener;
    }

    @Override
    public void onBackPressed() {
        // A null listener or a false return falls through to the default back behaviour; true
        // means the listener consumed the event.
        if (backPressedListener == null || !backPressedListener.onBackPressed()) {
            super.onBackPressed();
        }
    }


    interface BackPressedListener {
        boolean onBackPressed();
    }

}
