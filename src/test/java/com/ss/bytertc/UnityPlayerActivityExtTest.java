/*
 * Drives the activity through the screen-sharing consent round trip. Stopping before anything has
 * started must leave no engine. A refused consent, or a result carrying another request code, must
 * start nothing. An accepted consent must start audio-only capture with the very intent it
 * returned, and stopping then clears the media type.
 */
package com.ss.bytertc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.ss.bytertc.engine.data.ScreenMediaType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityExtTest {

    @Test
    public void consentStartsAudioOnlyCaptureUntilStopped() throws Exception {
        UnityPlayerActivityExt activity = Robolectric.buildActivity(UnityPlayerActivityExt.class).setup().get();
        // Stopping comes first to show that the call does nothing harmful while no engine exists
        // yet.
        activity.StopScreenSharing();
        assertNull(activity.mRTCEngine);

        activity.requestForScreenSharing();
        ShadowActivity.IntentForResult consent = shadowOf(activity).getNextStartedActivityForResult();
        // Later results must carry this request code (101) to count; code 7 below stands for any
        // other request.
        assertEquals(101, consent.requestCode);

        shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_CANCELED, null);
        // Both a cancel with the right code and an OK with the wrong code (7) must be ignored.
        ReflectionHelpers.callInstanceMethod(activity, "onActivityResult", ClassParameter.from(int.class, 7),
                ClassParameter.from(int.class, Activity.RESULT_OK), ClassParameter.from(Intent.class, new Intent()));
        assertNull("refused, or another request: nothing starts", activity.mRTCEngine);

        Intent granted = new Intent("granted");
        shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_OK, granted);
        assertEquals(ScreenMediaType.SCREEN_MEDIA_TYPE_AUDIO_ONLY, activity.mRTCEngine.screenMediaType);
        // assertSame checks identity, so the engine must keep the intent object the consent
        // returned.
        assertSame(granted, activity.mRTCEngine.screenCaptureIntent);

        activity.StopScreenSharing();
        // The engine is still there after stopping, since it is dereferenced here; only its media
        // type is reset to null.
        assertNull(activity.mRTCEngine.screenMediaType);
    }
}
