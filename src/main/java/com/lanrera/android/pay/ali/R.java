package com.lanrera.android.pay.ali;

public final class R {

    /**
     * This class is non-instantiable.
     */
    private R(){

    }

}
