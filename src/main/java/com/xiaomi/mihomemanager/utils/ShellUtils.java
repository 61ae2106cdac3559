/*
 * Starts one shell process and feeds it the command on standard input. It then reads standard
 * output to the end, waits for the exit and destroys the process.
 */
package com.xiaomi.mihomemanager.utils;

import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;

public class ShellUtils {
    private static final String TAG = "ShellUtils";

    /**
     * Runs command in sh (su when isRoot) and waits for it. Returns its output when needResult is
     * true, else null; a failure is logged and returns null.
     */
    public static String execCommand(String command, boolean isRoot, boolean needResult) {
        java.lang.Process process = null;
        try {
            // "su" needs a su binary. Without one, exec throws and the method returns null.
            process = Runtime.getRuntime().exec(isRoot ? "su" : "sh");
            DataOutputStream os = new DataOutputStream(process.getOutputStream());
            // "exec 2>/dev/null" discards the shell's error output for the rest of the session, so
            // only standard output comes back. The final "exit" ends the shell, which lets the
            // read loop reach the end of the stream.
            os.write(("exec 2>/dev/null\n" + command + "\nexit\n").getBytes());
            os.flush();
            // Closing standard input also tells the shell that no more input is coming.
            os.close();
            StringBuilder result = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            // The output is drained even when it is not wanted, so that the process cannot stall
            // on a full pipe.
            while ((line = reader.readLine()) != null) {
                if (needResult) {
                    result.append(line).append('\n');
                }
            }
            reader.close();
            // The exit value is only logged. A failing command still returns its output, or null,
            // just as a successful one does.
            int exitValue = process.waitFor();
            Log.d(TAG, command + " exit " + exitValue);
            return needResult ? result.toString() : null;
        } catch (Exception e) {
            Log.e(TAG, command + ": " + e);
            return null;
        } finally {
            if (process != null) {
                // Runs after success and after an exception alike, so the process is always
                // destroyed.
                process.destroy();
            }
        }
    }
}
