/*
 * Hands every command to one static cached pool, which reuses idle threads and starts new ones
 * when all are busy.
 */
package com.meizu.flyme.internet.async;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs commands off the caller's thread on the library's shared pool.
 */
public class CommandService {
    private static final ExecutorService POOL = Executors.newCachedThreadPool();

    public static void execute(Runnable command) {
        POOL.execute(command);
    }
}
