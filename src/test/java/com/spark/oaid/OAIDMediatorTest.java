/*
 * Robolectric tests of OAIDMediator.getDeviceIdentifier, which answers through IGetterInterface
 * with either an identifier or an error text. Each call sets the device maker and the pps_oaid
 * global setting, read as the maker service's OAID, and then returns what the getter heard.
 * ANDROID_ID is set up front so the fallback path has a value to return. One test forces the SDK
 * level to Android 9 and restores it afterwards.
 */
package com.spark.oaid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OAIDMediatorTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = ctx.getContentResolver();
    private final List<String> heard = new ArrayList<>();
    private final IGetterInterface getter = new IGetterInterface() {
        public void onOAIDGetComplete(String result) { heard.add("id " + result); }
        public void onOAIDGetError(String error) { heard.add("error " + error); }
    };

    @Before
    public void setUp() {
        Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, "android-id");
    }

    /** The device's maker and the OAID its service keeps (null: the service gives none). */
    private List<String> ask(String maker, String oaid) {
        ShadowBuild.setManufacturer(maker);
        Settings.Global.putString(resolver, "pps_oaid", oaid);
        heard.clear();
        OAIDMediator.getDeviceIdentifier(ctx, getter);
        // A copy is returned so that the next ask, which clears heard, cannot change this result.
        return new ArrayList<>(heard);
    }

    @Test
    public void android10AndLater() {
        // From Android 10, a known maker's OAID is returned as it is.
        assertEquals(List.of("id oaid-1"), ask("Xiaomi", "oaid-1"));
        // A missing OAID or an unrecognised maker, robolectric here, gives an error instead of a
        // fallback.
        List<String> failed = ask("HUAWEI", null);
        assertTrue(failed.get(0).startsWith("error 安卓10及10以上获取OAID失败，"));
        assertTrue(ask("robolectric", "oaid-1").get(0).startsWith("error "));
    }

    @Test
    public void android9FallsBackToTheUniqueId() {
        int sdk = Build.VERSION.SDK_INT;
        // Forces API 28 for this test; the finally block restores the real level for other tests.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        try {
            assertEquals(List.of("id oaid-1"), ask("vivo", "oaid-1"));
            // On Android 9 an empty or missing OAID, or an unrecognised maker, falls back to
            // ANDROID_ID.
            assertEquals(List.of("id android-id"), ask("vivo", ""));
            assertEquals(List.of("id android-id"), ask("vivo", null));
            assertEquals(List.of("id android-id"), ask("robolectric", "oaid-1"));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
