/*
 * Shows an AlertDialog from a context that is not an activity by parking the builder in a static
 * map and launching a bare activity to host it. DialogBuilder.show stores itself under a timestamp
 * key and starts this activity with that key. onCreate looks the builder up and shows the dialog
 * inside the activity. Dismissing the dialog finishes the activity, and finish removes the map
 * entry.
 */
package com.lanrera.android.hybrid.utils;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;

import com.mason.meizu.reflect.RClass;
import com.mason.meizu.reflect.RInstance;
import com.lanrera.android.logger.Logger;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

public class DialogActivity2 extends Activity {

    /**
     * Holds a builder only from show() until its host activity finishes; the map outlives any
     * single activity.
     */
    private static HashMap<Long, DialogBuilder> pendingDialogs = new HashMap<>();
    private long dialogKey = 0;
    @Override
    public void finish() {
        pendingDialogs.remove(dialogKey);
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_IMMERSIVE);
        }
        StatusBarUtil.setTranslucentStatus(this);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        Intent intent = getIntent();
        dialogKey = intent.getLongExtra("SN_KEY", 0);
        try {
            // If no entry exists, for example when the activity is recreated in a fresh process,
            // get returns null and the call throws. The catch then finishes the activity.
            pendingDialogs.get(dialogKey).showInActivity(this);
        } catch (Exception e) {
            Logger.e("ActivityDialog", "onCreate, init Error: " + e.toString());
            this.finish();
        }
    }

    public static class DialogBuilder extends AlertDialog.Builder {
        private Context context = null;
        private DialogInterface.OnDismissListener dismissListener = null;

        public DialogBuilder(Context context) {
            super(context);
            this.context = context;
        }

        private AlertDialog showInActivity(final Activity activity) throws IllegalAccessException, NoSuchFieldException, NoSuchMethodException, InvocationTargetException {
            // Before creating the dialog, replaces the context in the builder's P field with a
            // themed wrapper around the host activity. The dialog is then built on the activity
            // rather than on the original context.
            final RInstance rBuilder = new RInstance(AlertDialog.Builder.class, this);
            RClass rAlertDialog = new RClass(AlertDialog.class);

            // Calls AlertDialog's resolveDialogTheme by name with the activity and 5 to get the
            // theme resource id for that wrapper.
            int themeResId = (int) rAlertDialog.execute("resolveDialogTheme", new Object[]{Context.class, activity, int.class, 5});

            Context contextThemeWrapper = new ContextThemeWrapper(activity, themeResId);
            RInstance rTempParams = new RInstance(rBuilder.getValue("P"));
            rTempParams.setValue("mContext", contextThemeWrapper);
            // Calls super.create directly, because this class's create throws when the stored
            // context is not an Activity, which is always so on this path.
            AlertDialog alertDialog = super.create();

            alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (dismissListener != null) {
                        dismissListener.onDismiss(dialog);
                    }
                    // finish also removes this builder from pendingDialogs.
                    activity.finish();
                }
            });

            alertDialog.show();

            return alertDialog;
        }

        public DialogBuilder setDismissListener(DialogInterface.OnDismissListener listener) {
            dismissListener = listener;
            return this;
        }

        @Override
        public AlertDialog create() {
            if (context instanceof Activity) {
                AlertDialog dialog = super.create();
                dialog.setOnDismissListener(dismissListener);
                return dialog;
            }

            // 当context 不是activity 则不可 create
            throw new IllegalArgumentException("Do not Supoort create!!");
        }

        @Override
        public AlertDialog.Builder setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
            // Keeps the listener in the field rather than in the base builder, so create attaches
            // it or showInActivity wraps it.
            return setDismissListener(onDismissListener);
        }

        @Override
        public AlertDialog show() {
            if (context instanceof Activity) {
                return super.show();
            } else {
                // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK.
                // Null is returned because the dialog is created later, in the new activity.
                long key = System.currentTimeMillis();
                DialogActivity2.pendingDialogs.put(key, this);
                Intent intent = new Intent(context, DialogActivity2.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("SN_KEY", key);
                context.startActivity(intent);
                return null;
            }
        }
    }
}
