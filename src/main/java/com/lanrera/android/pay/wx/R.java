package com.lanrera.android.pay.wx;

public final class R {

    /**
     * This class is non-instantiable.
     */
    private R(){

    }

}
