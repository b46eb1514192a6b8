/*
 * Builds three CommonDialogs on a plain Robolectric activity through CommonDialogBuilder: a titled
 * confirm dialog with two buttons, an item list, and a dialog with only a positive text and no
 * listener. One shared list records every which value the first two report, so its positions show
 * which dialog reported what.
 */
package com.lanrera.zxbook.view.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrera.zxbook.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The confirm dialog reports which button or list row was chosen; without a listener a choice just closes it. */
@RunWith(RobolectricTestRunner.class)
public class CommonDialogTest {

    @Test
    public void buttonsAndRowsReportTheirChoice() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Integer> chosen = new ArrayList<>();
        // Calling show() on the builder creates and shows in one step; the menu below uses
        // create().show() instead.
        Dialog confirm = new CommonDialog.CommonDialogBuilder(activity)
                .setTitle(R.string.zx_tips)
                .setMessage("message")
                .setPositiveText(R.string.zx_confirm)
                .setNegativeText(R.string.zx_cancel)
                .setButtonListener((dialog, which) -> chosen.add(which))
                .show();
        confirm.findViewById(R.id.tv_dialog_positive).performClick();
        confirm.findViewById(R.id.tv_dialog_negative).performClick();
        // Positive is clicked first, so BUTTON_POSITIVE leads the list.
        assertEquals(Arrays.asList(DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE), chosen);

        Dialog menu = new CommonDialog.CommonDialogBuilder(activity)
                .setItems(new String[]{"remove", "move", "cancel"})
                .setButtonListener((dialog, which) -> chosen.add(which))
                .create().show();
        LinearLayout rows = menu.findViewById(R.id.ll_dialog_items);
        // Each item becomes a child row of ll_dialog_items, in array order.
        assertEquals(3, rows.getChildCount());
        assertEquals("move", ((TextView) rows.getChildAt(1)).getText().toString());
        // When items are set, the button bar is hidden.
        assertEquals(View.GONE, menu.findViewById(R.id.ll_dialog_buttons).getVisibility());
        rows.getChildAt(1).performClick();
        // Rows report their index rather than a button constant: the second row gives 1, which
        // lands at index 2 after the two button values.
        assertEquals(Integer.valueOf(1), chosen.get(2));

        // No listener is set here, yet a click on positive still dismisses the dialog.
        Dialog plain = new CommonDialog.CommonDialogBuilder(activity).setPositiveText("ok").show();
        assertTrue(plain.isShowing());
        plain.findViewById(R.id.tv_dialog_positive).performClick();
        assertFalse(plain.isShowing());
    }
}
