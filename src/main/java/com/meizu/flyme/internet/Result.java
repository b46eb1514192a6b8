/*
 * A mutable pair filled in after the call; ok is false and value is null until set.
 */
package com.meizu.flyme.internet;

/**
 * The outcome of a reflective call: ok tells whether it succeeded, value holds what it gave.
 */
public class Result<T> {
    public boolean ok;
    public T value;
}
