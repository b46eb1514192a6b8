/*
 * Hosts a WebViewFragment under a CommonTitleView and serves as the web page's action bar and H5
 * share target. Callers use the static start methods, which pack the URL, title, refresh flag and
 * optional menu text and link into intent extras that initViews reads back. initViews registers
 * this activity with ShareManager and ThemeSupport, adds the fragment and sets up the title and
 * back button; onDestroy removes both registrations. When the page supplies share data through
 * onH5Share, a share icon appears, and its dialog builds a ShareInfo for the chosen platform and
 * logs a stats event. Many IActionBar calls are ignored.
 */
package com.lanrera.zxbook.base.arch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lanrera.android.hybrid.app.BundleBuilder;
import com.lanrera.android.hybrid.method.HandlerMethodInfo;
import com.lanrera.android.hybrid.support.theme.ThemeSupport;
import com.lanrera.android.hybrid.support.theme.actionbar.IActionBar;
import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.ToastUtil;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.common.BuildFlags;
import com.lanrera.zxbook.common.router.Router;
import com.lanrera.zxbook.common.share.H5ShareListener;
import com.lanrera.zxbook.common.share.ShareDialog;
import com.lanrera.zxbook.common.share.ShareInfo;
import com.lanrera.zxbook.common.share.ShareInfoH5;
import com.lanrera.zxbook.common.share.ShareManager;
import com.lanrera.zxbook.common.share.SharePlatform;
import com.lanrera.zxbook.common.share.SharePlatformListener;
import com.lanrera.zxbook.view.CommonTitleView;
import com.lanrera.zxbook.widget.swipeback.SwipeBackActivity;

import java.util.HashMap;

public class WebViewActivity extends SwipeBackActivity implements IActionBar, H5ShareListener {

    /**
     * Latest share data from the page, read when the share icon is tapped and again when a
     * platform is chosen.
     */
    private ShareInfoH5 shareInfo;
    private String menuText;
    private String menuLinkUrl;

    /**
     * These extra keys must match the ones initViews reads; refreshEnable goes to the fragment
     * through BundleBuilder.
     */
    public static void start(Context context, String url, String title, boolean refreshEnable) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("intent_url", url);
        intent.putExtra("intent_title", title);
        intent.putExtra("intent_refresh_enable", refreshEnable);
        context.startActivity(intent);
    }

    /**
     * Same as start, plus a right-side text whose tap sends menuLinkUrl to Router; an empty
     * menuText adds no menu.
     */
    public static void startWithMenu(Context context, String url, String title, String menuText,
                                     String menuLinkUrl, boolean refreshEnable) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("intent_url", url);
        intent.putExtra("intent_title", title);
        intent.putExtra("intent_refresh_enable", refreshEnable);
        intent.putExtra("intent_menu_text", menuText);
        intent.putExtra("intent_menu_link_url", menuLinkUrl);
        context.startActivity(intent);
    }

    /**
     * Refresh defaults to enabled.
     */
    public static void start(Context context, String url, String title) {
        start(context, url, title, true);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.zx_activitiy_webview;
    }

    CommonTitleView titleView;
    FrameLayout contentLayout;

    private String url;
    private String title;

    @Override
    public void initViews(Bundle savedInstanceState) {
        // Registering here and clearing in onDestroy makes this activity the receiver of H5 share
        // data for as long as it exists.
        ShareManager.getInstance().setH5Listener(this);
        // The provider ignores its activity argument and always returns this instance, so the
        // hybrid layer's action bar calls reach titleView until onDestroy removes the provider.
        ThemeSupport.setActionBarProvider(new ThemeSupport.IActionBarProvider() {
            @Override
            public IActionBar provide(Activity activity) {
                return WebViewActivity.this;
            }
        });
        titleView = findViewById(R.id.ctv_title);
        contentLayout = findViewById(R.id.fl_content);
        url = getIntent().getStringExtra("intent_url");
        WebViewFragment fragment = WebViewFragment.newInstance(
                new BundleBuilder()
                        .setUrl(url)
                        .setRefreshEnable(getIntent().getBooleanExtra("intent_refresh_enable", true))
                        .setWebContentsDebugEnabled(BuildFlags.isLocalRelease)
                        .create());
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fl_content, fragment)
                .commit();
        title = getIntent().getStringExtra("intent_title");
        titleView.setTitle(title);
        titleView.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow goes to the fragment, which forwards it to its presenter's back
                // handling instead of finishing the activity here.
                fragment.goBack();
            }
        });

        // 设置页面右上角的文字和点击事件
        menuText = getIntent().getStringExtra("intent_menu_text");
        menuLinkUrl = getIntent().getStringExtra("intent_menu_link_url");
        if (!TextUtils.isEmpty(menuText)) {
            titleView.setRightText(menuText, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The link is parsed only at tap time and handed to Router with this activity
                    // as context.
                    Router.handleUri(WebViewActivity.this, Uri.parse(menuLinkUrl));
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        Logger.d(className, "onDestroy() called");
        // The action bar provider is removed before super.onDestroy, and the share listener is
        // cleared after it.
        ThemeSupport.removeActionBarProvider();
        super.onDestroy();
        ShareManager.getInstance().clearH5Listener();
    }

    @Override
    public void setTitle(CharSequence title) {
        // A null or empty title from the page is ignored, so the current title stays.
        if (!TextUtils.isEmpty(title)) {
            this.title = title.toString();
            titleView.setTitle(this.title);
        }
    }

    @Override
    public void setSubtitle(CharSequence subtitle) {
        // 不处理
    }

    @Override
    public void showMenu(String text, HandlerMethodInfo.InvokeWebCallback callback) {
        titleView.setRightText(text, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap reports true back to the page through its callback.
                callback.onResult(true);
            }
        });
    }

    @Override
    public void hideMenu() {
        titleView.hideRightView();
    }

    @Override
    public void hide() {
        // 不处理
    }

    @Override
    public void show() {
        // 不处理
    }

    @Override
    public void initData() {
        // 不处理
    }

    @Override
    public void setDisplayHomeAsUpEnabled(boolean b) {
        // 不处理
    }

    @Override
    public void setDisplayShowHomeEnabled(boolean b) {
        // 不处理
    }

    @Override
    public void setHomeAsUpIndicator(Drawable indicator) {
        // 不处理
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
        // 不处理
    }

    @Override
    public void setHomeButtonEnabled(boolean enabled) {
        // 不处理
    }

    @Override
    public void setTitleTextColor(int color) {
        // 不处理
    }

    private void showShareDialog() {
        ShareDialog shareDialog = new ShareDialog(this);
        shareDialog.setListener(new SharePlatformListener() {
            @Override
            public void onPlatformSelected(SharePlatform platform) {
                // Builds a fresh ShareInfo for each selected platform, copying the title, text,
                // link, image and mark from the latest H5 data.
                ShareInfo info = new ShareInfo(platform);
                info.setTitle(shareInfo.title);
                info.setText(shareInfo.text);
                info.setTitleUrl(shareInfo.titleUrl);
                info.setImgUrl(shareInfo.imgUrl);
                info.setMark(shareInfo.mark);
                ShareManager.getInstance().share(info);
                shareDialog.dismiss();
                // The stats event records the share id, platform name and page type under
                // share_activity for H5.
                HashMap<String, String> props = new HashMap<>();
                props.put("id", shareInfo.id);
                props.put("platform", platform.name());
                props.put("type", shareInfo.pageType);
                StatsUtils.dispatchEvent("share_activity", "H5", props);
            }
        });
        shareDialog.show();
    }

    @Override
    public void onH5Share(ShareInfoH5 shareInfo) {
        this.shareInfo = shareInfo;
        // Null share data leaves the current right view as it is.
        if (this.shareInfo != null) {
            // 设置页面右上角的分享图标
            ImageView imageView = new ImageView(this);
            imageView.setImageResource(R.drawable.zx_ic_share_black);
            titleView.setRightView(imageView);
            titleView.setRightListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatsUtils.trackEventOnPage("click_activity_share_button", "H5");
                    // Checked again at tap time because a later onH5Share call may have set
                    // shareInfo to null.
                    if (WebViewActivity.this.shareInfo != null) {
                        showShareDialog();
                    } else {
                        ToastUtil.showShort(R.string.zx_share_fail);
                    }
                }
            });
        }
    }
}
