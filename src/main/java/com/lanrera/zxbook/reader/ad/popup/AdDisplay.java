/*
 * Contract for a prepared reader ad that can be shown or discarded.
 */
package com.lanrera.zxbook.reader.ad.popup;

import android.support.v4.app.FragmentActivity;

public interface AdDisplay {

    void show(FragmentActivity activity);

    void dismiss();
}
