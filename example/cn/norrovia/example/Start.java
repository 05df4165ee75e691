package cn.norrovia.example;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * The start command: boots the application from the manifest under Robolectric, launches the
 * splash activity, then runs standard input line by line (see README).
 */
public class Start {

    public static void main(String[] args) {
        // Session needs Robolectric's runner, which JUnitCore sets up here so the app and its
        // manifest are loaded before run starts.
        Result result = JUnitCore.runClasses(Session.class);
        if (!result.wasSuccessful()) {
            result.getFailures().forEach(f -> System.out.println("FAILED " + f.getTrace()));
        }
        // Robolectric's main thread and Glide's pool would keep the JVM alive
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Session {
        @Test
        public void run() throws Exception {
            // Robolectric's Log shadow writes to this stream, so ULLog output appears among the
            // TOAST and DIALOG lines.
            org.robolectric.shadows.ShadowLog.stream = System.out;
            ULDevice device = new ULDevice();
            device.launch(null);
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                // Blank lines and lines starting with "#" are skipped; every other line is echoed
                // with "> " before it runs.
                if (!line.trim().isEmpty() && !line.startsWith("#")) {
                    System.out.println("> " + line);
                    device.line(line);
                }
            }
        }
    }
}
