/*
 * Marker for payment parameters; Serializable so they can travel in an Intent extra.
 */
package com.lanrera.android.pay;

import java.io.Serializable;

public interface PayParams extends Serializable {

}
