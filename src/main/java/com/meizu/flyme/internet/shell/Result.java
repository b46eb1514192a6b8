/*
 * Holds the outcome of one Shell.execute call: exit code, standard output and error text, filled
 * in by Shell.
 */
package com.meizu.flyme.internet.shell;

public class Result {
    /**
     * Starts at -100; execute replaces it with the exit code, or -101 on failure.
     */
    int mExitCode = -100;
    String mOut;
    String mErr;

    Result() {
    }

    public int code() {
        return mExitCode;
    }

    public String message() {
        return mOut;
    }

    public String error() {
        return mErr;
    }

    @Override
    public String toString() {
        return "Result{" +
                "mExitCode=" + mExitCode +
                ", mOut='" + mOut + '\'' +
                ", mErr='" + mErr + '\'' +
                '}';
    }
}
