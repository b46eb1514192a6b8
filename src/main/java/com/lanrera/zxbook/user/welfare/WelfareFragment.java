/*
 * Shows the welfare tab's sign-in page inside a child WebViewFragment. initData reuses the URL
 * cached by SigninManager unless it is empty or due for refresh. Otherwise loadSignin fetches
 * sign-in info on an io thread, caches the new URL and calls loadWeb, while StateLayout shows
 * loading, empty or error states and retry restarts the fetch. Through ThemeSupport the fragment
 * also serves as the IActionBar for web content, so title and visibility calls reach its own title
 * bar and most other action bar calls are ignored.
 */
package com.lanrera.zxbook.user.welfare;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanrera.android.hybrid.app.BundleBuilder;
import com.lanrera.android.hybrid.method.HandlerMethodInfo;
import com.lanrera.android.hybrid.support.theme.ThemeSupport;
import com.lanrera.android.hybrid.support.theme.actionbar.IActionBar;
import com.lanrera.android.logger.Logger;
import com.lanrera.network.ApiServiceFactory;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchFragment;
import com.lanrera.zxbook.base.arch.WebViewFragment;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.common.BuildFlags;
import com.lanrera.zxbook.user.signin.SigninApiService;
import com.lanrera.zxbook.user.signin.SigninInfo;
import com.lanrera.zxbook.user.signin.SigninManager;
import com.lanrera.zxbook.utils.DisplayUtil;
import com.lanrera.zxbook.utils.StatusBarHelper.StatusBarUtils;
import com.lanrera.zxbook.view.StateLayout;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

public class WelfareFragment extends ArchFragment implements IActionBar, StateLayout.OnRetryClickListener {

    /**
     * Holds the page address; loadWeb replaces it with the form carrying the source parameter.
     */
    private String url;

    private StateLayout stateLayout;

    private WebViewFragment webFragment;

    private TextView titleView;
    private FrameLayout titleBar;
    /**
     * Set by initData, so visibility changes reach SigninManager only after this fragment has
     * loaded.
     */
    private boolean loaded = false;

    @Override
    protected int getLayoutId() {
        return R.layout.zx_fragment_welfare;
    }

    @Override
    public void initView(View mRoot) {
        // Registers this fragment as the action bar for hybrid pages; onDestroy removes the
        // provider again.
        ThemeSupport.setActionBarProvider(this::provideActionBar);
        ((FrameLayout) mRoot.findViewById(R.id.fl_title)).setPadding(0, DisplayUtil.getStatusBarHeight(mActivity), 0, 0);
        stateLayout = mRoot.findViewById(R.id.state_layout);
        titleView = mRoot.findViewById(R.id.tv_title);
        titleBar = mRoot.findViewById(R.id.fl_title);
        stateLayout.setOnRetryClickListener(this);

        //选择状态栏字体颜色为黑色
        StatusBarUtils.setLightStatusBar(mActivity, true);
    }

    @Override
    public void initData() {
        loaded = true;
        url = SigninManager.getInstance().getSignInUrl();
        // A cached URL is used directly unless SigninManager reports it should be refreshed, in
        // which case the server is asked again.
        if (TextUtils.isEmpty(url) || SigninManager.getInstance().shouldRefresh()) {
            // Drops the cached value so the field holds nothing until the fetch returns a fresh
            // URL.
            url = null;
            stateLayout.showLoading();
            loadSignin();
        } else {
            loadWeb();
        }
    }

    private void loadSignin() {
        // Single.just only starts the chain: the map runs the blocking request on an io thread,
        // and the result is handled on the main thread.
        addDisposable(Single.just(true)
                .map(new Function<Boolean, SigninInfo>() {
                    @Override
                    public SigninInfo apply(Boolean aBoolean) throws Exception {
                        return fetchSigninInfo(aBoolean);
                    }

                    public SigninInfo fetchSigninInfo(Boolean flag) throws Exception {
                        Logger.d(TAG, "load signin");
                        return ApiServiceFactory.getInstance()
                                .create(SigninApiService.class)
                                .getSigninStatus()
                                .getValue();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<SigninInfo>() {
                    @Override
                    public void accept(SigninInfo signinInfo) throws Exception {
                        handleSigninInfo(signinInfo);
                    }

                    public void handleSigninInfo(SigninInfo signinInfo) throws Exception {
                        // Removes the loading view before either the empty view or the web content
                        // is shown.
                        stateLayout.clear();
                        // 未知签到url，显示空视图
                        if (signinInfo == null
                                || signinInfo.linkInfo == null
                                || TextUtils.isEmpty(signinInfo.linkInfo.url)) {
                            stateLayout.showEmpty();
                            return;
                        }
                        url = signinInfo.linkInfo.url;
                        // The URL is cached together with its enableRefresh flag so the next
                        // initData can read it back through getSignInUrl.
                        SigninManager.getInstance().saveSignInUrl(url, signinInfo.linkInfo.enableRefresh);
                        loadWeb();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        handleError(throwable);
                    }

                    public void handleError(Throwable throwable) throws Exception {
                        Logger.e(TAG, "load signin error", throwable);
                        // Any exception from the request shows the error view, and its retry
                        // button leads to onRetryClick.
                        stateLayout.showError();
                    }
                }));
    }

    private void loadWeb() {
        // Parses the stored URL, adds source=1 and reads enableRefresh from the original query,
        // defaulting to true when it is absent. Example: a URL whose query is enableRefresh=false
        // becomes one ending in enableRefresh=false&source=1, and refresh is turned off for the
        // web view.
        final Uri uri = Uri.parse(url);
        final Uri target = uri.buildUpon().appendQueryParameter("source", "1").build();
        final boolean param = uri.getBooleanQueryParameter("enableRefresh", true);
        // The field now holds the URL with source added, and the bundle passes that URL to the web
        // view.
        this.url = target.toString();
        Logger.d(TAG, "fillView: " + this.url);

        webFragment = WebViewFragment.newInstance(new BundleBuilder()
                .setUrl(url)
                .setRefreshEnable(param)
                .setWebContentsDebugEnabled(BuildFlags.isLocalRelease)
                .create());
        // replace swaps out any earlier web fragment. commitAllowingStateLoss lets the commit
        // happen even if the callback arrives after state was saved, at the cost of this
        // transaction not being restored.
        getChildFragmentManager().beginTransaction().replace(R.id.fl_content, webFragment).commitAllowingStateLoss();
    }

    @Override
    public void onRetryClick() {
        stateLayout.showLoading();
        loadSignin();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Before initData runs nothing is loaded, so SigninManager is not told about visibility.
        if (loaded) {
            SigninManager.getInstance().notifyVisibility(!hidden);
        }

        if (!hidden) {
            // Exposure is tracked here for show and hide transactions, and in setUserVisibleHint
            // for pager visibility changes.
            StatsUtils.trackPageExposedSimple("welfare");
            //选择状态栏字体颜色为黑色
            StatusBarUtils.setLightStatusBar(mActivity, true);
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            StatsUtils.trackPageExposedSimple("welfare");
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    @Override
    public void show() {
        titleBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hide() {
        titleBar.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the provider set in initView so it no longer returns this destroyed
        // fragment.
        ThemeSupport.removeActionBarProvider();
    }

    private IActionBar provideActionBar(Activity activity) {
        return this;
    }

    /**
     * This method and the remaining IActionBar methods do nothing, so these requests from web
     * content leave the title bar unchanged.
     */
    @Override
    public void setTitleTextColor(int color) {
    }

    @Override
    public void setHomeButtonEnabled(boolean enable) {

    }

    @Override
    public void setDisplayShowHomeEnabled(boolean show) {

    }

    @Override
    public void setDisplayHomeAsUpEnabled(boolean show) {

    }

    @Override
    public void setHomeAsUpIndicator(Drawable icon) {

    }

    @Override
    public void setBackgroundDrawable(Drawable drawable) {

    }

    @Override
    public void setSubtitle(CharSequence title) {

    }

    @Override
    public void hideMenu() {

    }

    @Override
    public void showMenu(String menuName, HandlerMethodInfo.InvokeWebCallback callback) {

    }
}
