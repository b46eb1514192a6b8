/*
 * Checks that ChargeDialogHelper.checkReadable accepts books whose media type is TEXT, EPUB or
 * unset, and that it rejects any other type, or a missing book, by showing a dialog. Robolectric
 * supplies a real Activity to host that dialog, and ShadowDialog remembers the last dialog shown,
 * so the test can tell whether one appeared.
 */
package com.lanrera.zxbook.book.detail;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Book detail's "read": text and EPUB books open, a book of a type this client can't read shows
 * the upgrade dialog instead.
 */
@RunWith(RobolectricTestRunner.class)
public class ChargeDialogHelperTest {

    /**
     * Builds a bean with a fixed id, so the media type is the only thing that differs between
     * cases.
     */
    private static BookDetailChargeBean book(String mediaType) {
        BookDetailChargeBean bean = new BookDetailChargeBean();
        bean.id = 1;
        bean.mediaType = mediaType;
        return bean;
    }

    @Test
    public void onlyKnownBookTypesAreReadable() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ChargeDialogHelper helper = new ChargeDialogHelper();

        assertTrue(helper.checkReadable(activity, book("TEXT")));
        assertTrue(helper.checkReadable(activity, book("EPUB")));
        // A null media type counts as readable, the same as TEXT and EPUB.
        assertTrue(helper.checkReadable(activity, book(null)));
        // Asserted before the rejecting calls, so it proves the three accepted books showed no
        // dialog; the dialog checked below can then only come from the PDF or null call.
        assertNull(ShadowDialog.getLatestDialog());

        assertFalse(helper.checkReadable(activity, book("PDF")));
        // A missing book is rejected with a false result rather than an exception.
        assertFalse(helper.checkReadable(activity, null));
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
