package app.integrity;

import android.os.SystemProperties;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public final class ShellUtil {

    /**
     * Runs the command and returns its trimmed output, or null when it fails or prints nothing.
     */
    public static String execOrNull(String command) {
        try {
            Process process = Runtime.getRuntime().exec(command);
            StringBuilder out = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) out.append(line).append('\n');
            }
            process.waitFor();
            String text = out.toString().trim();
            return text.isEmpty() ? null : text;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Starts the command and returns its output stream; null when it cannot be started.
     */
    public static InputStream execStream(String command) {
        try {
            return Runtime.getRuntime().exec(command).getInputStream();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The system property as an int; 0 when it is unset or not a number.
     */
    public static Integer getSystemPropertyInt(String key) {
        return SystemProperties.getInt(key, 0);
    }
}
