/*
 * Keeps the system smart touch button hidden exactly while the reader is both enabled and resumed.
 * The constructor binds the service once if the system resolves it, and every state change calls
 * apply, which sends enabled && resumed to the service. The connection callback applies again once
 * the binder arrives, so state set before the connection is not lost. release shows the button and
 * unbinds.
 */
package com.lanrera.zxbook.smarttouch;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.RemoteException;

import com.alnovia.systemui.smarttouch.ISmartTouchService;
import com.lanrera.android.logger.Logger;

/**
 * Hides the system's smart touch button while the reader is in front and enabled, through the system UI's
 * ISmartTouchService. Where the system has no such service nothing is bound and every call does nothing.
 */
public class SmartTouchController {
    private static final String TAG = "SmartTouchController";
    private static final String ACTION = "com.alnovia.systemui.smarttouch.ISmartTouchService";

    private final Context context;
    private ISmartTouchService service;
    private boolean bound;
    private boolean enabled;
    private boolean resumed;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = ISmartTouchService.Stub.asInterface(binder);
            apply();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    public SmartTouchController(Activity activity) {
        // The application context is used to bind and unbind, so the binding holds no reference to
        // the activity.
        context = activity.getApplicationContext();
        Intent intent = new Intent(ACTION);
        ResolveInfo info = context.getPackageManager().resolveService(intent, 0);
        if (info != null) {
            // The intent is made explicit with the resolved component, which bindService needs for
            // services on current Android.
            intent.setClassName(info.serviceInfo.packageName, info.serviceInfo.name);
            try {
                // bound stays false when binding fails or throws, and release then skips
                // unbindService.
                bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
            } catch (SecurityException e) {
                Logger.w(TAG, "bind: " + e);
            }
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        apply();
    }

    public void onResume() {
        resumed = true;
        apply();
    }

    public void onPause() {
        resumed = false;
        apply();
    }

    /** The system shows the button again after the screen wakes, so it is hidden again. */
    public void onScreenOn() {
        apply();
    }

    public void release() {
        // Clearing resumed before the last apply sends false, so the button shows again before the
        // service is dropped.
        resumed = false;
        apply();
        if (bound) {
            context.unbindService(connection);
            bound = false;
        }
        service = null;
    }

    private void apply() {
        // Read once into a local, since onServiceDisconnected can clear the field.
        ISmartTouchService s = service;
        if (s == null) {
            return;
        }
        try {
            s.forceHideSmartTouch(enabled && resumed);
        } catch (RemoteException e) {
            Logger.w(TAG, "forceHideSmartTouch: " + e);
        }
    }
}
