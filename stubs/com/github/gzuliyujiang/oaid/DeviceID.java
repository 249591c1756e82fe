package com.github.gzuliyujiang.oaid;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the device identifier library (not served here), answering from device state:
 * OAID is supported on devices whose maker runs an OAID service; the OAID is the one that such a
 * service keeps in the global setting "pps_oaid" (an error when there is none); the unique id is
 * the device's Android id.
 */
public class DeviceID {
    private static final List<String> OAID_MAKERS = Arrays.asList(
            "huawei", "honor", "xiaomi", "redmi", "oppo", "realme", "oneplus", "vivo", "samsung",
            "meizu", "lenovo", "motorola", "asus", "zte", "nubia", "coolpad");

    /**
     * Decides by the maker name alone; the library instead checks whether that maker's OAID
     * service is actually present.
     */
    public static boolean supportedOAID(Context context) {
        return OAID_MAKERS.contains(String.valueOf(Build.MANUFACTURER).toLowerCase(Locale.ROOT));
    }

    public static void getOAID(Context context, IGetter getter) {
        String oaid = Settings.Global.getString(context.getContentResolver(), "pps_oaid");
        if (oaid == null) {
            getter.onOAIDGetError(new IllegalStateException("OAID service gave no identifier"));
        } else {
            getter.onOAIDGetComplete(oaid);
        }
    }

    public static String getUniqueID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
