/*
 * Holds update settings, and leaves building the update dialog to subclasses through show. Most
 * setters return this for chaining; setType does not. UpdateManager calls show only when the class
 * of the currently started activity is in the registered set, and passes the backend, the version
 * info and a dismiss listener.
 */
package com.lanrera.android.update;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import java.util.HashSet;
import java.util.Set;

public abstract class UpdateConfig {
    public static final int TYPE_ZX = 1;
    public static final int TYPE_BUGLY = 2;
    /**
     * Defaults to TYPE_ZX until setType is called.
     */
    private int type = TYPE_ZX;
    private int mCheckPeriod;
    private boolean forceUpdate;
    private String mBuglyAppId;
    private String mChannel;
    private int mSmallIconId;
    private boolean mDebug;
    private boolean mAutoDownloadOnWifi;

    /**
     * Activities are matched by exact class, so a subclass of a registered activity does not get
     * the dialog; the HashSet ignores duplicate registrations.
     */
    private Set<Class<? extends Activity>> mShowUpdateActivities = new HashSet<>();

    public int getCheckPeriod() {
        return mCheckPeriod;
    }

    public UpdateConfig setCheckPeriod(int checkPeriod) {
        mCheckPeriod = checkPeriod;
        return this;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getChannel() {
        return mChannel;
    }

    public UpdateConfig setChannel(String channel) {
        mChannel = channel;
        return this;
    }

    public int getSmallIconId() {
        return mSmallIconId;
    }

    public UpdateConfig setSmallIconId(int smallIconId) {
        mSmallIconId = smallIconId;
        return this;
    }

    public boolean isDebug() {
        return mDebug;
    }

    public UpdateConfig setDebug(boolean debug) {
        mDebug = debug;
        return this;
    }

    public boolean isAutoDownloadOnWifi() {
        return mAutoDownloadOnWifi;
    }

    public UpdateConfig setAutoDownloadOnWifi(boolean autoDownloadOnWifi) {
        mAutoDownloadOnWifi = autoDownloadOnWifi;
        return this;
    }

    public String getBuglyAppId() {
        return mBuglyAppId;
    }

    public UpdateConfig setBuglyAppId(String buglyAppId) {
        mBuglyAppId = buglyAppId;
        return this;
    }

    public UpdateConfig addShowUpdateActivity(Class<? extends Activity> clazz) {
        mShowUpdateActivities.add(clazz);
        return this;
    }

    /**
     * Returns the set itself, so changes made through it affect later dialog decisions.
     */
    public Set<Class<? extends Activity>> getShowUpdateActivities() {
        return mShowUpdateActivities;
    }

    public abstract Dialog show(Activity activity, IUpdate update, ZxUpgradeInfo versionInfo, DialogInterface.OnDismissListener onDismissListener);
}
