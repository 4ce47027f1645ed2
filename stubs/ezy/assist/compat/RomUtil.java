package ezy.assist.compat;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Stand-in for ezy.assist (SettingsCompat, JitPack only): the one ROM check the app makes. Xiaomi's MIUI sets the
 * system property ro.miui.ui.version.name; other ROMs leave it empty.
 */
public class RomUtil {

    public static boolean isMiui() {
        return !TextUtils.isEmpty(getProp("ro.miui.ui.version.name"));
    }

    // Reads a system property through the getprop tool; null when it cannot be read.
    private static String getProp(String name) {
        try {
            Process process = Runtime.getRuntime().exec(new String[]{"getprop", name});
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                return reader.readLine();
            }
        } catch (IOException e) {
            return null;
        }
    }
}
