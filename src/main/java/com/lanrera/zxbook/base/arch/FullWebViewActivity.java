/*
 * Full-screen activity that loads the URL passed through start into a transparent WebView driven
 * by WebSitePresenter, with fade transitions on open and close. ArchActivity.onCreate runs first
 * and calls initData2, which reads the URL, shows a loading animation and creates the presenter;
 * the rest of onCreate then hides the navigation bar and extends the layout into the display
 * cutout. Resume, pause, destroy and activity results are forwarded to the presenter.
 */
package com.lanrera.zxbook.base.arch;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import com.lanrera.android.hybrid.app.BundleBuilder;
import com.lanrera.android.hybrid.app.WebSitePresenter;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.image.ImageUtils;
import com.lanrera.zxbook.view.WebPImageView;

public class FullWebViewActivity extends ArchActivity {

    private String url;
    private WebSitePresenter webSitePresenter;
    private WebView webView;
    private WebPImageView loadingView;

    public static void start(Context context, String url) {
        Intent intent = new Intent(context, FullWebViewActivity.class);
        // The same "intent_url" key is read back in initData2.
        intent.putExtra("intent_url", url);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.zx_activitiy_full_webview;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs initData2 inside the base onCreate, so the presenter exists before the window flags
        // below are set.
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.zx_activity_open_fade, 0);
        // 沉浸式
        Window window = getWindow();
        View rootView = window.getDecorView();
        int systemUIVisibility = rootView.getSystemUiVisibility();
        // Existing flags are kept and the new ones are OR-ed in.
        rootView.setSystemUiVisibility(systemUIVisibility | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        //Full screen for device with notch
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = window.getAttributes();
            // On API 28 and up, content is laid out into the cutout area along the short edges.
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
        } else {
            // Before API 28 there is no cutout mode, so an extra system UI flag is added instead.
            rootView.setSystemUiVisibility(rootView.getSystemUiVisibility() | 0x80);
        }
    }

    @Override
    public void initData2(Bundle savedInstanceState) {
        loadingView = findViewById(R.id.wiv_loading);
        ImageUtils.loadWebpResource(loadingView, R.drawable.zx_loading_webp, false);
        url = getIntent().getStringExtra("intent_url");
        webView = findViewById(R.id.web_container);
        // Colour 0 is fully transparent, so the activity background shows through until the page
        // draws.
        webView.setBackgroundColor(0);
        Bundle bundle = new BundleBuilder()
                .setUrl(url)
                .setSetActionBar(false)
                .setShowLoadingView(false)
                .create();
        // The presenter is only created when the builder returns a bundle.
        if (bundle != null) {
            webSitePresenter = new WebSitePresenter(this, webView);
            Intent intent = new Intent();
            intent.putExtras(bundle);
            webSitePresenter.initialize(intent);
        }
    }

    @Override
    public void initView() {

    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish so the close fade replaces the default exit animation.
        overridePendingTransition(0, R.anim.zx_activity_close_fade);
    }

    @Override
    public void onResume() {
        super.onResume();
        webSitePresenter.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        webSitePresenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause() {
        // The presenter pauses before the base class reports the page stop.
        webSitePresenter.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Destroyed before the base class disposes subscriptions and unbinds views.
        webSitePresenter.onDestroy();
        super.onDestroy();
    }


    @Override
    public boolean isStatusBarTransparent() {
        // Keeps the status bar opaque, unlike the base default.
        return false;
    }
}
