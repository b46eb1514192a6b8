/*
 * Turns a start-then-callback flow into a blocking call. handle starts the flow and waits on the
 * monitor until a callback clears pending, then returns the result or throws the error.
 */
package com.lanrera.android.pay;

import com.lanrera.android.logger.Logger;

public final class BlockHandler<E extends Exception, R> {

    private volatile R result;
    private volatile E error;

    private volatile boolean pending = false;

    public final synchronized R handle(TransferActivityStarter starter) throws IllegalStateException,E, InterruptedException {
        // Only the first caller starts the flow; a caller arriving while it is pending joins the
        // wait and gets the same outcome.
        if(!pending){
            error = null;
            result = null;
            starter.performStart();
            pending = true;
        }

        Logger.d("BlockHandler", "handle: wait start...");
        while (pending){
            this.wait();
        }

        Logger.d("BlockHandler", "handle: wait end");
        if(error != null){
            throw error;
        }else{
            return result;
        }

    }

    public final synchronized void onSuccess(R result) {
        this.pending = false;
        this.result = result;
        this.error = null;
        this.notifyAll();
    }

    public final synchronized void onError(E error) {
        this.pending = false;
        this.result = null;
        this.error = error;
        this.notifyAll();
    }

    public final synchronized void onCancel(E error) {
        this.pending = false;
        // Keeps an outcome already recorded: after onSuccess(true), a later onCancel leaves result
        // true, and handle returns it.
        if(result == null && this.error == null){
            this.error = error;
        }
        this.notifyAll();
    }

}
