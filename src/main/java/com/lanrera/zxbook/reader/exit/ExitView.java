/*
 * Contract ExitDialog uses to plug in content: it receives the listener and info first, supplies
 * the layout to inflate, then binds to the inflated root.
 */
package com.lanrera.zxbook.reader.exit;

import android.view.View;

interface ExitView {
    int getLayoutId();

    void bindView(View root);

    void setListener(ExitDialogListener listener);

    void setDialogInfo(DialogInfo dialogInfo);
}
