/*
 * Runs a shell command that prints 200000 characters and checks it ends, exits with zero and
 * returns all of them.
 */
package com.meizu.flyme.internet.shell;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ShellTest {

    /**
     * The 60000 ms timeout makes a hang fail the test.
     */
    @Test(timeout = 60000)
    public void aCommandWithMoreOutputThanThePipeHoldsEnds() {
        Result result = Shell.sh().execute("yes | head -c 200000");

        assertEquals(0, result.code());
        assertEquals(200000, result.message().length());
    }
}
