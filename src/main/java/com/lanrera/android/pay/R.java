package com.lanrera.android.pay;

public final class R {

    /**
     * This class is non-instantiable.
     */
    private R(){

    }

}
