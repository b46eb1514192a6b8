package com.lanrera.android.logger;

public final class R {

    /**
     * This class is non-instantiable.
     */
    private R(){

    }

}
