/*
 * Support-library fragment that shows a WebView inside a SwipeRefreshLayout and hands its
 * lifecycle to a WebSitePresenter. onCreateView inflates the layout and finds both views.
 * onActivityCreated then builds the presenter around that WebView, passes it the fragment
 * arguments wrapped in an Intent, and applies the "refreshEnable" flag. Pause, resume, destroy,
 * activity results and the home menu item are all forwarded to the presenter. Each of those
 * callbacks uses mPresenter directly, so they rely on onActivityCreated having run first.
 */
package com.lanrera.android.hybrid.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.lanrera.android.hybrid.HybridWebViewClient;
import com.lanrera.android.hybrid.R;

public class V4WebSiteFragment extends Fragment implements OnRefreshListener {
    private SwipeRefreshLayout mRefreshLayout;
    protected WebSitePresenter mPresenter;
    protected WebView mWebView;

    /**
     * Options are passed as fragment arguments rather than through a constructor, which is how the
     * framework expects a fragment to be configured.
     */
    public static Fragment createMe(Bundle bundle) {
        V4WebSiteFragment fragment = new V4WebSiteFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Older factory form that builds the same Bundle through BundleBuilder. Navigation colour,
     * dark icon, refresh and loading view keep the builder defaults, so refresh stays enabled.
     */
    @Deprecated
    public static Fragment createMe(String url, boolean setActionBar, String show,
            String title, String subTitle, String color, int supportFlag,
            String hybridClassName, boolean webContentsDebuggingEnabled) {
        Bundle bundle = new BundleBuilder().setUrl(url).setSetActionBar(setActionBar)
                .setShow(show).setTitle(title).setSubTitle(subTitle).setColor(color)
                .setSupportFlag(supportFlag)
                .setHybridClassName(hybridClassName).setWebContentsDebugEnabled(webContentsDebuggingEnabled).create();
        return createMe(bundle);
    }

    @Deprecated
    public static Fragment createMe(String url, boolean setActionBar, String show,
            String title, String subTitle, String color, String hybridClassName,
            boolean webContentsDebuggingEnabled) {
        // Fills in the all-features support flag for callers that do not choose one.
        return createMe(url, setActionBar, show, title, subTitle, color, HybridWebViewClient.SUPPORT_FLAG_ALL, hybridClassName, webContentsDebuggingEnabled);
    }

    @Deprecated
    public static Fragment createMe(String url, boolean setActionBar, String show,
            String title, String subTitle, String color, boolean webContentsDebuggingEnabled) {
        // A null class name is passed through to the presenter, which gives it to HybridFactory.
        return createMe(url, setActionBar, show, title, subTitle, color, null, webContentsDebuggingEnabled);
    }

    /**
     * Needs mRefreshLayout, so it must only be called after onCreateView.
     */
    public void enableRefresh(boolean enable) {
        mRefreshLayout.setEnabled(enable);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);

        Bundle args = getArguments();
        // Arguments are required because they are the only source of the URL and options.
        if (args == null) {
            throw new IllegalArgumentException("argument must not null");
        }
        // mWebView is already set at this point because onCreateView runs before
        // onActivityCreated.
        mPresenter = new WebSitePresenter(getActivity(), mWebView);
        // The Intent has no data URI or scheme, so WebSitePresenter's helpers read these values
        // from extras, not from query parameters.
        Intent intent = new Intent();
        intent.putExtras(args);
        mPresenter.initialize(intent);
        // Bundle.getBoolean returns false for a missing key; Bundles made by BundleBuilder always
        // contain this key, with a default of true.
        enableRefresh(args.getBoolean("refreshEnable"));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mPresenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.zx_web_site_layout, container,
                false);
        mWebView = (WebView) v.findViewById(R.id.web_container);
        mRefreshLayout = (SwipeRefreshLayout) v
                .findViewById(R.id.refreshLayout);
        mRefreshLayout.setColorSchemeResources(R.color.zx_theme_color);
        mRefreshLayout.setOnRefreshListener(this);
        return v;
    }

    @Override
    public void onDestroyView() {
        mPresenter.onDestroy();
        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button is treated as a back press inside the hybrid page.
        if (item.getItemId() == android.R.id.home) {
            mPresenter.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        mPresenter.onPause();
        super.onPause();
    }

    @Override
    public void onRefresh() {
        // The spinner is cleared right after reload is requested, so it does not wait for the page
        // to finish loading.
        mWebView.reload();
        updateFinish();
    }

    @Override
    public void onResume() {
        super.onResume();
        mPresenter.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Intentionally saves no state
    }

    /**
     * Replaces this fragment as the listener, so onRefresh here stops running once another
     * listener is set.
     */
    public void setOnRefreshListener(OnRefreshListener listener) {
        mRefreshLayout.setOnRefreshListener(listener);
    }

    public void updateFinish() {
        mRefreshLayout.setRefreshing(false);
    }
}
