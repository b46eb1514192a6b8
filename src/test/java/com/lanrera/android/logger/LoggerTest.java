/*
 * Adds a logcat handler and a file handler to the static Logger. One debug line and one error with
 * an exception are then logged. The test checks the error in the shadow log under tag zxLog, then
 * polls the log directory until the file holds both lines and the exception.
 */
package com.lanrera.android.logger;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** One Logger call reaches logcat and the day's log file, as InitHelper sets the handlers up. */
@RunWith(RobolectricTestRunner.class)
public class LoggerTest {

    @Test
    public void logLineGoesToLogcatAndToTheLogFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File dir = new File(app.getCacheDir(), "logs-test");
        DefaultLogHandler logcat = new DefaultLogHandler();
        FileLogHandler file = new FileLogHandler(app);
        file.setLogDir(dir);
        // Logger's handlers are static, so both handlers stay in place for the rest of the JVM.
        Logger.addLogHandler(logcat);
        Logger.addLogHandler(file);
        Logger.setLoggable(true);

        Logger.d("LoggerTest", "buffered line");
        Logger.e("LoggerTest", "failure line", new IllegalStateException("boom"));

        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("zxLog")) {
            // The logcat handler writes under the tag zxLog and puts the caller's tag in front of
            // the message.
            logged |= item.type == Log.ERROR && item.msg.startsWith("LoggerTest: failure line");
        }
        assertTrue(logged);

        // an error flushes the buffer at once, with the entries before it
        String text = "";
        // The file is written off the test's flow, so this polls up to 100 times at 50 ms and
        // rereads the first file in the directory each time.
        for (int i = 0; i < 100 && !(text.contains("failure line") && text.contains("boom")); i++) {
            Thread.sleep(50);
            File[] files = dir.listFiles();
            // listFiles gives null until the directory exists, which reads as empty text.
            text = files == null || files.length == 0 ? "" : new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8);
        }
        assertTrue(text, text.contains("D/LoggerTest: buffered line"));
        assertTrue(text, text.contains("E/LoggerTest: failure line"));
        assertTrue(text, text.contains("IllegalStateException: boom"));
    }
}
