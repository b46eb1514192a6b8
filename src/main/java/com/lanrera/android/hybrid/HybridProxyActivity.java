/*
 * Trampoline activity for opening hybrid pages. Callers build its intent with Builder, which turns
 * the collected settings into extras and adds setActionBar=true. On creation the activity adjusts
 * the window, then points the same intent at the theme-supported activity class, starts it and
 * finishes, so the page itself runs there.
 */
package com.lanrera.android.hybrid;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.lanrera.android.hybrid.app.BundleBuilder;
import com.lanrera.android.hybrid.support.theme.ThemeSupport;
import com.lanrera.android.hybrid.utils.StatusBarUtil;

/**
 * Hybrid的代理Activity
 */
public class HybridProxyActivity extends Activity{

    @Deprecated
    public static void startHybridActivity(Context context,
                                           String url, String show,
                                           String title, String subTitle, String color,
                                           int supportFlag, String hybridClassName,
                                           boolean isDebugEnabled) {
        // Maps each argument onto a Builder and launches, so it behaves the same as building one
        // directly.
        Builder builder = new Builder(context);
        builder.setUrl(url)
               .setShow(show)
               .setTitle(title)
               .setSubTitle(subTitle)
               .setColor(color)
               .setSupportFlag(supportFlag)
               .setHybridClassName(hybridClassName)
               .setWebContentsDebugEnabled(isDebugEnabled);
        builder.launch();
    }

    @Deprecated
    public static void startWithDefaults(Context context, String url, String show,
                                         String title, String subTitle, String color,
                                         boolean isDebugEnabled) {
        // Fills in SUPPORT_FLAG_ALL and a null class name.
        startHybridActivity(context, url, show, title, subTitle, color, HybridWebViewClient.SUPPORT_FLAG_ALL, null, isDebugEnabled);
    }

    public static class Builder extends BundleBuilder{
        protected Context context;
        public Builder(Context context){
            this.context = context;
        }

        public Intent createIntent() {
            Intent intent = new Intent(context, HybridProxyActivity.class);
            intent.putExtras(create());
            // Added after the bundle, so it overrides any setActionBar value the bundle carries.
            intent.putExtra("setActionBar", true);
            return intent;
        }

        public void launch() {
            Intent intent = createIntent();
            // Starting an activity from a non-Activity context requires a new task; the flag is
            // added on every launch, including launches from activities.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }


    /** {@inheritDoc} */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Immersive, hidden-navigation mode is applied only below Android N.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            getWindow ().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }

        StatusBarUtil.setTranslucentStatus (this);

        ActionBar actionBar = getActionBar ();
        if (actionBar != null) {
            actionBar.hide ();
        }

        // get interested intent.
        Intent intent = this.getIntent();

        // The original intent is reused, extras included, with only its target class changed.
        // finish removes this activity, so back does not return to it.
        intent.setClass(this, ThemeSupport.getSupportedAppCompatActivity());
        startActivity(intent);
        finish();
    }
}
