/*
 * Gives every screen the same start: the theme from the settings, then the layout, then views,
 * then data. It also adds an options menu from getMenuId, an up button that acts as back, and
 * helpers for the status and navigation bars.
 */
package com.alvonix.weather.ui.base;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import com.alvonix.weather.store.SettingsUtil;
import com.alvonix.weather.utils.ThemeUtil;

/**
 * Screens of the weather app: the theme the settings hold, the layout of getLayoutId, then
 * initViews and loadData.
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView; otherwise the views are
        // inflated with the manifest theme instead.
        setTheme(ThemeUtil.getTheme(SettingsUtil.getTheme()));
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        // initViews runs after the layout is set, so findView can reach its views, and before
        // loadData.
        initViews(savedInstanceState);
        loadData();
    }

    protected abstract int getLayoutId();

    /** The options menu resource, or 0 for none. */
    protected abstract int getMenuId();

    protected abstract void initViews(Bundle savedInstanceState);

    protected abstract void loadData();

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // A zero id leaves the menu to the superclass.
        if (getMenuId() != 0) {
            getMenuInflater().inflate(getMenuId(), menu);
            return true;
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled through setDisplayHomeAsUpEnabled reports android.R.id.home, and
        // this handler treats it as back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T findView(int id) {
        // This is an unchecked cast: a wrong target type fails with ClassCastException where the
        // caller assigns the result.
        return (T) findViewById(id);
    }

    protected void setDisplayHomeAsUpEnabled(boolean enable) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(enable);
        }
    }

    /** Lets the content draw under a transparent status bar. */
    protected void setStatusBar() {
        // FLAG_TRANSLUCENT_STATUS exists from KitKat on; older systems keep an opaque status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    protected void setStatusBarVisible(boolean visible) {
        if (visible) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /** The height of the navigation bar, 0 where there is none. */
    protected int getNavigationBarHeight() {
        int id = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        boolean shown = getResources().getIdentifier("config_showNavigationBar", "bool", "android") != 0;
        return id > 0 && shown ? getResources().getDimensionPixelSize(id) : 0;
    }
}
