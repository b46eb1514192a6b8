/*
 * Opens MainActivity after the reader's start-up and works its bottom tabs. It checks which items
 * the weather build hides, then switches between the store and shelf pages by clicking. Each
 * page's fragment is found by the tag string it is added under. The store fragment found first is
 * kept, so switching back can be seen to hide it rather than remove it. Back then finishes the
 * activity.
 */
package com.lanrera.zxbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.support.v4.app.Fragment;
import android.view.View;

import com.lanrera.zxbook.book.bookstore.BookStoreFragment;
import com.lanrera.zxbook.book.shelf.BookShelfFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The main screen: the weather build's tabs switch their pages, and back leaves the reader. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @BeforeClass
    public static void startBackend() {
        com.lanrera.testing.TestBackend.start();
    }

    @Test
    public void tabsSwitchPagesAndBackLeaves() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        InitHelper.init(app);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();

        // The weather build reads offline: no free or welfare tab.
        assertEquals(View.GONE, main.findViewById(R.id.item3).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.item5).getVisibility());

        main.findViewById(R.id.item4).performClick();
        // The tag must match, character for character, the string MainActivity adds the store
        // fragment under.
        Fragment store = main.getSupportFragmentManager().findFragmentByTag("书库");
        assertTrue(store instanceof BookStoreFragment);
        assertFalse(store.isHidden());
        // A tab's label view is marked selected while its page is showing.
        assertTrue(main.findViewById(R.id.item4).findViewById(R.id.tv_name).isSelected());

        main.findViewById(R.id.item1).performClick();
        Fragment shelf = main.getSupportFragmentManager().findFragmentByTag("书架");
        assertTrue(shelf instanceof BookShelfFragment);
        assertFalse(shelf.isHidden());
        // The same store instance is still attached but hidden, so pages are switched by show and
        // hide.
        assertTrue(store.isHidden());
        // Selection moves with the page, so the store tab's label is no longer selected.
        assertFalse(main.findViewById(R.id.item4).findViewById(R.id.tv_name).isSelected());

        // Hosted in the weather app, back leaves the reader at once.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
