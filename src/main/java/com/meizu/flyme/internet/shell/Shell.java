/*
 * Runs one command by starting an interpreter process, writing the command and then exit to its
 * input, and collecting output, error text and exit code into a Result. The sh and su accessors
 * each lazily create one shared instance; subclasses differ only in the program getProcess starts.
 * Each execute starts and destroys its own process.
 */
package com.meizu.flyme.internet.shell;

import android.util.Log;

import com.meizu.flyme.internet.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/*
Runs a single command in a shell process, e.g. Shell.sh().execute(cmd).
 */
public abstract class Shell {
    private String TAG = "Shell";

    private static Shell sSH;
    private static Shell sSU;

    /**
     * Creation locks on SH.class while su() locks on SU.class, so the two accessors never wait on
     * each other.
     */
    public static Shell sh() {
        if (sSH == null) {
            synchronized (SH.class) {
                if (sSH == null) {
                    sSH = new SH();
                }
            }
        }
        return sSH;
    }

    public static Shell su() {
        if (sSU == null) {
            synchronized (SU.class) {
                if (sSU == null) {
                    sSU = new SU();
                }
            }
        }
        return sSU;
    }

    private static class SH extends Shell {
        @Override
        protected Process getProcess() throws IOException {
            return Runtime.getRuntime().exec("sh");
        }
    }

    private static class SU extends Shell {
        @Override
        protected Process getProcess() throws IOException {
            return Runtime.getRuntime().exec("su");
        }
    }

    protected abstract Process getProcess() throws IOException;

    private String string(InputStream is) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[256];
        int n;
        // Reads until read returns -1 at end of stream, buffering everything in memory before
        // decoding it as UTF-8.
        while ((n = is.read(buffer)) > 0) {
            bos.write(buffer, 0, n);
        }
        return bos.toString("UTF-8");
    }

    public Result execute(String cmd) {
        Process process = null;
        OutputStream os ;
        Result result = new Result();
        try {
            process = getProcess();

            os = process.getOutputStream();
            // A newline is added when missing so the line gets run. The exit that follows ends the
            // shell, which lets the reads below reach end of stream.
            os.write((cmd.endsWith("\n") ? cmd : cmd + "\n").getBytes("UTF-8"));
            os.flush();

            os.write("exit\n".getBytes("UTF-8"));
            os.flush();

            // Output is read before waiting for the exit, so a command writing more than the pipe
            // holds is not left blocked on a full pipe.
            result.mOut = string(process.getInputStream());
            result.mErr = string(process.getErrorStream());
            result.mExitCode = process.waitFor();
        } catch (Exception e) {
            // -101 marks a failure inside this method rather than a code returned by the command.
            // The stack trace becomes the error text.
            result.mExitCode = -101;
            result.mErr = Log.getStackTraceString(e);
            Logger.e(TAG,"",e);
        }finally {
            if(process != null){
                process.destroy();
            }
        }
        return result;
    }
}
