/*
 * Drives the app as a device would under Robolectric: grant normal permissions, pick the first
 * intent from the start property, then follow up to six screens, launching each activity, waiting
 * for its background loads, saving a PNG of its decor view and taking the next started activity.
 * Intents that resolve to no app activity are treated as system screens, and a permission request
 * among them is granted on the previous activity. When an activity starts nothing, a showing
 * consent dialog is accepted and the wait repeated. grantAtInstall reads the platform manifest to
 * learn which requested permissions are normal.
 */
package com.alvonix.weather;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: does the host's part under Robolectric. Robolectric creates the Application that the manifest
 * names; this launches the launcher activity (or, with -Dstart=, an activity class or a deep-link URI that the
 * manifest declares), lets the main looper run, and follows each activity the app starts, printing it and
 * writing a PNG of each screen to target/screens/. Before the launch it grants the manifest's normal permissions, as a
 * device does at install. The stand-in backend (stubs/backend) serves the app's hosts. Run: mvn -B test -Dtest=Start [-Dstart=...]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    /** The stand-in backend serves the app's hosts from before the Application is created. */
    @BeforeClass
    public static void backend() {
        com.lanrera.testing.TestBackend.start();
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        grantAtInstall(app);
        // Empty launches the launcher activity; a value with a colon is read as a URI, since class
        // names hold none; anything else is an activity class name.
        String arg = System.getProperty("start", "");
        Intent intent;
        if (arg.isEmpty()) {
            intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        } else if (arg.contains(":")) {
            // setPackage limits resolution to this app's activities.
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(arg)).setPackage(app.getPackageName());
        } else {
            intent = new Intent().setClassName(app, arg);
        }
        File dir = new File("target/screens");
        dir.mkdirs();
        Activity activity = null;
        // At most six app screens are captured, so activities that keep starting each other still
        // end the run.
        for (int screen = 1; intent != null && screen <= 6; screen++) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            // No resolved activity and no explicit component means the intent targets something
            // outside the app; an explicit component is launched by class name even when
            // unresolved.
            if (info == null && intent.getComponent() == null) {
                // a system screen (settings, a permission page): not the app's, the host shows none
                System.out.println("outside the app: " + intent.getAction());
                // Activity.requestPermissions starts an intent with this action, so answering it
                // here completes the request of the activity that asked.
                if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
                    grant(activity);
                }
                intent = shadowOf(app).getNextStartedActivity();
                // A skipped system screen does not count toward the six.
                screen--;
                continue;
            }
            String name = info != null ? info.activityInfo.name : intent.getComponent().getClassName();
            // setup() brings the activity to resumed with its window attached, so its decor view
            // has a size to draw.
            activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent)
                    .setup().visible().get();
            // Looper time, real sleep, looper time again: the first idle runs posted work that
            // starts background loads, the sleep lets those threads finish, the second delivers
            // their results to the views.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(1500); // what the screen loads from the backend arrives on other threads, as a user waits for it
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            System.out.println("activity: " + activity.getClass().getName());
            View decor = activity.getWindow().getDecorView();
            // Math.max(1, ...) keeps createBitmap from rejecting a zero size when the decor view
            // was never laid out.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
                    Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            // Files are named by screen number and activity, e.g. "1-SplashActivity.png",
            // replacing any from an earlier run.
            try (FileOutputStream out = new FileOutputStream(new File(dir, screen + "-" + activity.getClass().getSimpleName() + ".png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // Ten seconds of looper time lets timers and delayed starts fire before asking for the
            // next activity.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            intent = shadowOf(app).getNextStartedActivity();
            // With nothing started, a showing consent dialog is accepted and the wait repeated
            // once; without one the null intent ends the loop.
            if (intent == null && consent()) {
                Thread.sleep(2000);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
                intent = shadowOf(app).getNextStartedActivity();
            }
        }
    }

    /** As a device does at install: the manifest's permissions that the platform declares normal are granted. */
    private static void grantAtInstall(Application app) throws Exception {
        // requestedPermissions lists what the app's manifest asks for.
        java.util.List<String> asked = java.util.Arrays.asList(app.getPackageManager().getPackageInfo(app.getPackageName(),
                android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions);
        String ns = "http://schemas.android.com/apk/res/android";
        // The framework's own manifest declares each platform permission with its protection
        // level.
        android.content.res.XmlResourceParser platform = android.content.res.Resources.getSystem().getAssets()
                .openXmlResourceParser("AndroidManifest.xml");
        for (int e = platform.getEventType(); e != org.xmlpull.v1.XmlPullParser.END_DOCUMENT; e = platform.next()) {
            // Only the base bits of protectionLevel are compared, so a normal permission with
            // extra flags still counts; a missing attribute reads 0, which equals
            // PROTECTION_NORMAL.
            if (e == org.xmlpull.v1.XmlPullParser.START_TAG && "permission".equals(platform.getName())
                    && asked.contains(platform.getAttributeValue(ns, "name"))
                    && (platform.getAttributeIntValue(ns, "protectionLevel", 0) & android.content.pm.PermissionInfo.PROTECTION_MASK_BASE)
                    == android.content.pm.PermissionInfo.PROTECTION_NORMAL) {
                shadowOf(app).grantPermissions(platform.getAttributeValue(ns, "name"));
                System.out.println("granted at install: " + platform.getAttributeValue(ns, "name"));
            }
        }
    }

    /** A permission request is answered as a user who grants it. */
    private static void grant(Activity activity) {
        // Null when no activity has run yet or the activity asked for nothing; either way there is
        // nothing to answer.
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request =
                activity == null ? null : shadowOf(activity).getLastRequestedPermission();
        if (request == null) {
            return;
        }
        System.out.println("granted: " + String.join(", ", request.requestedPermissions));
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        // An all-zero int array reports every permission as PERMISSION_GRANTED, whose value is 0.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[request.requestedPermissions.length]);
        // Lets the activity act on the grant before the next screen is looked for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
    }

    /** A dialog that holds the app (a consent) is answered as a user who agrees: its positive button. */
    private static boolean consent() {
        // Only a showing AlertDialog of either the support or the framework class counts; other
        // dialogs and dismissed ones give false.
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.Button agree = null;
        if (dialog instanceof android.support.v7.app.AlertDialog && dialog.isShowing()) {
            agree = ((android.support.v7.app.AlertDialog) dialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE);
        } else if (dialog instanceof android.app.AlertDialog && dialog.isShowing()) {
            agree = ((android.app.AlertDialog) dialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE);
        }
        if (agree == null) {
            return false;
        }
        System.out.println("dialog: " + agree.getText());
        agree.performClick();
        return true;
    }
}
