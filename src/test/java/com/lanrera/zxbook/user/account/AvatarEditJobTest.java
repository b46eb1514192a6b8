/*
 * Writes a small PNG, serves it through FeedbackJobTest's Gallery provider, hands its content URI
 * back to the account page as the picker's result, and checks that the icon the current user ends
 * up with is one the test backend recorded as uploaded.
 */
package com.lanrera.zxbook.user.account;

import static com.lanrera.zxbook.user.UserTestSupport.idleUntil;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.user.UserTestSupport;
import com.lanrera.zxbook.user.feedback.FeedbackJobTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import backend.UserService;

/** Avatar edit: a tap on the avatar picks a picture from the gallery, which is uploaded and becomes the account's avatar. */
@RunWith(RobolectricTestRunner.class)
public class AvatarEditJobTest extends UserTestSupport.GuestTest {
    @Test
    public void pickedPictureBecomesTheAvatar() throws Exception {
        // A real 32x32 PNG in the cache directory, because the upload reads the file at the path
        // that Gallery hands back.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "face.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Gallery.path is static and shared with FeedbackJobTest, so it is set here before the
        // provider is registered under the "gallery" authority.
        FeedbackJobTest.Gallery.path = picture.getPath();
        Robolectric.setupContentProvider(FeedbackJobTest.Gallery.class, "gallery");

        Activity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        account.findViewById(R.id.iv_avatar).performClick();
        // The avatar tap starts the picker with a plain start (not for a result), and the picked
        // URI is fed back as that activity's OK result.
        shadowOf(account).receiveResult(shadowOf(account).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://gallery/images/1")));
        idleUntil(() -> account.getString(R.string.zx_avatar_updated).equals(ShadowToast.getTextOfLatestToast()));

        String icon = UserManager.getInstance().getCurrentUser().icon;
        // The icon URL itself is the failure message, so a miss shows which URL the backend did
        // not know as uploaded.
        assertTrue(icon, UserService.uploaded(icon));
    }
}
