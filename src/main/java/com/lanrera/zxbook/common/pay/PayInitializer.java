/*
 * Provides a static init hook that receives the Application; the method body performs no work.
 */
package com.lanrera.zxbook.common.pay;

import android.app.Application;

public class PayInitializer {
    public static void init(Application application) {
    }
}
