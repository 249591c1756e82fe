/*
 * Robolectric tests of the privacy texts and how they are shown. ProtocolResult.obtain gives a
 * name, an optional URL and HTML content for each protocol type. The first prompt lists the
 * protocols in order, and each other type's content must link its own URL. ProtocolActivity shows
 * a title and rendered HTML taken from intent extras, and falls back to defaults when none are
 * given. Its title must stay clear of a status bar inset.
 */
package com.spark.privacysupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.graphics.Insets;
import android.view.View;
import android.view.WindowInsets;
import android.widget.TextView;

import com.unity3d.player.UnityOverridePlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PrivacyTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    /** name, url, and the content's text, which links that url. */
    private String linked(String type) {
        ProtocolResult result = ProtocolResult.obtain(type);
        assertTrue(result.isOpened());
        String text = result.getContent();
        // The content must contain an href to exactly this URL.
        assertTrue(text + " links " + result.getUrl(), text.contains("href=\"" + result.getUrl() + "\""));
        // Returns the name and the URL's last path segment, so a URL ending in /privacy gives
        // privacy.
        return result.getName() + " " + result.getUrl().substring(result.getUrl().lastIndexOf('/') + 1);
    }

    @Test
    public void obtainEachProtocol() {
        // C# asks from within the Unity activity.
        Robolectric.buildActivity(UnityOverridePlayerActivity.class).setup();
        ProtocolResult first = ProtocolResult.obtain(ProtocolInfo.TYPE_FIRST);
        assertEquals("温馨提示", first.getName());
        // The first prompt has no URL of its own.
        assertNull(first.getUrl());
        assertTrue(first.getContent().contains("<h2 style=\"text-align: center;\">温馨提示</h2>"));
        List<String> types = new ArrayList<>();
        for (ProtocolInfo info : first.getProtocolList()) {
            types.add(info.getType());
        }
        // The list holds five entries in this order, with third appearing twice.
        assertEquals(List.of("user", "policy", "third", "reduce", "third"), types);

        assertEquals("用户协议 user-register-privacy", linked(ProtocolInfo.TYPE_USER));
        assertEquals("隐私政策 privacy", linked(ProtocolInfo.TYPE_POLICY));
        assertEquals("双减政策响应声明 double-privacy", linked(ProtocolInfo.TYPE_REDUCE));
        assertEquals("儿童隐私政策 child-privacy", linked(ProtocolInfo.TYPE_THIRD));
        // An unknown type gives null.
        assertNull(ProtocolResult.obtain("other"));
    }

    @Test
    public void protocolActivityShowsTitleAndRenderedContent() {
        Intent intent = new Intent(ctx, ProtocolActivity.class)
                .putExtra(ProtocolActivity.EXTRA_TITLE, "用户协议")
                .putExtra(ProtocolActivity.EXTRA_CONTENT, "<p>Read <b>all</b> terms</p>");
        ProtocolActivity shown = Robolectric.buildActivity(ProtocolActivity.class, intent).setup().get();
        assertEquals("用户协议", ((TextView) shown.findViewById(R.id.title)).getText().toString());
        // The HTML is rendered, so only its text shows; trim drops whitespace the rendering adds
        // at the ends.
        assertEquals("Read all terms", ((TextView) shown.findViewById(R.id.content)).getText().toString().trim());
        // Drawn under a 24px status bar, as a device gives it: the title stays below it.
        View decor = shown.getWindow().getDecorView();
        // A 24 px top status bar inset is applied before measuring, so the layout accounts for it.
        decor.dispatchApplyWindowInsets(new WindowInsets.Builder()
                .setInsets(WindowInsets.Type.statusBars(), Insets.of(0, 24, 0, 0)).build());
        // Lays the window out at exactly 320 by 470 px.
        decor.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 320, 470);
        int[] at = new int[2];
        shown.findViewById(R.id.title).getLocationOnScreen(at);
        // The title's screen y must be at or below the 24 px inset.
        assertTrue("title at " + at[1], at[1] >= 24);

        // Without extras the title falls back to 协议 and the content is empty.
        ProtocolActivity plain = Robolectric.buildActivity(ProtocolActivity.class).setup().get();
        assertEquals("协议", ((TextView) plain.findViewById(R.id.title)).getText().toString());
        assertEquals("", ((TextView) plain.findViewById(R.id.content)).getText().toString());
    }
}
