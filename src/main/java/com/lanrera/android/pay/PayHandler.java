/*
 * One payment channel, registered and looked up by its getPayType string.
 */
package com.lanrera.android.pay;

import android.app.Activity;

public interface PayHandler<P extends PayParams> {

    String getPayType();
    boolean handlePay(Activity activity, P payParams) throws PayException;

}
