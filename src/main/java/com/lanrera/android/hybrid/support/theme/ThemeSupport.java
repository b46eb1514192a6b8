/*
 * Picks an IActionBar adapter for an activity, and a process-wide provider can override the
 * default choice. Without a provider it wraps the support action bar for AppCompatActivity
 * subclasses or the platform bar for other activities. It returns null when the chosen bar is
 * absent.
 */
package com.lanrera.android.hybrid.support.theme;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import com.lanrera.android.hybrid.app.WebSiteActivityForAndroid;
import com.lanrera.android.hybrid.support.theme.actionbar.IActionBar;
import com.lanrera.android.hybrid.support.theme.actionbar.SupportActionBar;
import com.lanrera.android.hybrid.support.theme.actionbar.FrameworkActionBar;

public class ThemeSupport {
    /**
     * Shared by every caller in the process until removeActionBarProvider clears it.
     */
    private static IActionBarProvider sActionBarProvider;

    /**
     * 注:AppCompatActivity的子类是可支持自定义actionbar的。
     */

    public static Class<? extends Activity> getSupportedAppCompatActivity() {
        return WebSiteActivityForAndroid.class;
    }

    public static void setActionBarProvider(IActionBarProvider actionBarProvider) {
        ThemeSupport.sActionBarProvider = actionBarProvider;
    }

    public static void removeActionBarProvider() {
        sActionBarProvider = null;
    }

    public static IActionBar getActionBarFromActivity(@NonNull Activity activity) {
        if (sActionBarProvider != null) {
            // A provider's answer is returned even when it is null; the built-in lookup is not
            // tried as a fallback.
            return sActionBarProvider.provide(activity);
        } else {
            // An AppCompatActivity without a support bar yields null here; its platform action bar
            // is not checked.
            if (activity instanceof AppCompatActivity) {
                ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
                if (actionBar != null) {
                    return new SupportActionBar(actionBar);
                }
            } else {
                android.app.ActionBar actionBar = activity.getActionBar();
                if (actionBar != null) {
                    return new FrameworkActionBar(actionBar);
                }
            }
        }

        return null;
    }

    public interface IActionBarProvider {
        IActionBar provide(@NonNull Activity activity);
    }
}
