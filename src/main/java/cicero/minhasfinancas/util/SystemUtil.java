/*
 * Reads an Android system property by running getprop and taking the first line of its output,
 * trimmed.
 */
package cicero.minhasfinancas.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Informações do sistema do aparelho.
 */
public class SystemUtil {

    /** O aparelho usa a MIUI (Xiaomi), que bloqueia tarefas em segundo plano. */
    public static boolean isMiui() {
        // A missing or empty first line, or any failure running the command, yields an empty
        // string, which counts as false.
        return !getSystemProperty("ro.miui.ui.version.name").isEmpty();
    }

    private static String getSystemProperty(String name) {
        try {
            Process process = Runtime.getRuntime().exec("getprop " + name);
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024)) {
                String line = reader.readLine();
                return line != null ? line.trim() : "";
            }
        } catch (Exception e) {
            return "";
        }
    }
}
