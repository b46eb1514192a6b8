/*
 * Base for reader tests: starts the test backend once per class and, after each test, closes every
 * reader that ReaderActivityTest.open() left open.
 */
package com.lanrera.zxbook.reader;

import org.junit.After;
import org.junit.BeforeClass;

/** A reader test's set-up: the stand-in backend, and the readers ReaderActivityTest.open() started closed after each test. */
public abstract class ReaderTestBase {
    @BeforeClass
    public static void startBackend() {
        com.lanrera.testing.TestBackend.start();
    }

    @After
    public void closeReaders() {
        ReaderActivityTest.closeOpenReaders();
    }
}
