/*
 * Exercises the one-key login pages built on UMVerifyHelper, using the TelephonyManager shadow's
 * SIM state to choose success or failure. open() calls the public API, runs the main looper so
 * posted work finishes, then reads the helper's static instance to reach the click listener, page
 * and UI config the page registered. Token results from the listener are kept in arrival order,
 * and failures are prefixed so the two callbacks can be told apart. The screen qualifiers fix the
 * sizes the layout numbers below are derived from.
 */
package com.umeng.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.gyf.immersionbar.ImmersionBar;
import com.spark.onekeylogin.R;
import com.umeng.OneKeyLoginAPI;
import com.umeng.umverify.UMVerifyHelper;
import com.umeng.umverify.listener.UMTokenResultListener;
import com.umeng.umverify.view.UMAuthUIConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class OneKeyLoginPageTest {
    private final List<String> tokens = new ArrayList<>();
    private final UMTokenResultListener listener = new UMTokenResultListener() {
        public void onTokenSuccess(String ret) { tokens.add(ret); }
        public void onTokenFailed(String ret) { tokens.add("failed " + ret); }
    };
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A ready SIM is the default for every test; the failure test switches it to absent.
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE))
                .setSimState(TelephonyManager.SIM_STATE_READY);
    }

    private UMVerifyHelper open(boolean dialogBottom) {
        OneKeyLoginAPI.openLoginPage(activity, dialogBottom, listener);
        shadowOf(Looper.getMainLooper()).idle();
        return ReflectionHelpers.getStaticField(UMVerifyHelper.class, "instance");
    }

    @Test
    public void landscapePageBackButtonQuitsThePage() {
        open(false);
        // The test's marker of a successful page open is code 600000 in the first result.
        assertTrue(tokens.get(0).contains("\"code\":\"600000\""));
        ImageButton back = activity.findViewById(R.id.imageButton);
        // The back button is expected at a quarter of the drawable's width, with integer division;
        // a 100px drawable gives 25px. It sits half that size in from the left, and below the
        // status bar by the same half.
        int size = activity.getDrawable(R.drawable.backbutton).getIntrinsicWidth() / 4;
        assertEquals(size, back.getLayoutParams().width);
        assertEquals(size, back.getLayoutParams().height);
        assertEquals(ImmersionBar.getStatusBarHeight((Context) activity) + size * 0.5f, back.getY(), 0.01f);
        assertEquals(size * 0.5f, back.getX(), 0.01f);

        // Back must remove the page's views but leave the host activity running.
        back.performClick();
        assertNull(activity.findViewById(R.id.imageButton));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void landscapePageRestoresTheHostsOrientation() {
        // The host is put in landscape before the page is configured, and it must still be
        // landscape once the page resumes.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        FullLandConfig config = new FullLandConfig(activity, UMVerifyHelper.getInstance(activity, listener));
        config.configAuthPage();
        config.onResume();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
    }

    @Test
    public void landscapePageClickEvents() {
        UMVerifyHelper helper = open(false);
        // Code 700002 with an unchecked agreement must show the read-the-agreement toast. Code
        // 700003 with the agreement checked must keep the page and the host alive.
        helper.uiClickListener.onClick("700002", activity, "{\"isChecked\":false}");
        assertEquals("请阅读并勾选底部用户协议。", ShadowToast.getTextOfLatestToast());
        helper.uiClickListener.onClick("700003", activity, "{\"isChecked\":true}");
        assertTrue(helper.page != null && !activity.isFinishing());

        for (String code : new String[]{"700000", "700001"}) {
            // Each code gets a freshly opened page, and each must both remove the back button and
            // finish the host.
            open(false).uiClickListener.onClick(code, activity, "{}");
            assertNull(code, activity.findViewById(R.id.imageButton));
            assertTrue(code, activity.isFinishing());
        }
    }

    @Test
    public void bottomDialogIsHalfTheScreenHigh() {
        UMAuthUIConfig config = open(true).authUIConfig;
        // 640dp high: a 320dp dialog, so the offset unit is (320 - 50) / 10 = 27.
        assertEquals(320, config.get("dialogHeight"));
        assertEquals(true, config.get("dialogBottom"));
        // Read against the unit of 27: numFieldOffsetY is one unit plus 10 (37), sloganOffsetY is
        // three units (81), and logBtnOffsetY is four units (108).
        assertEquals(37, config.get("numFieldOffsetY"));
        assertEquals(81, config.get("sloganOffsetY"));
        assertEquals(108, config.get("logBtnOffsetY"));
        assertEquals(32, config.get("logBtnHeight"));
        assertNull("no back button on this style", activity.findViewById(R.id.imageButton));
    }

    @Test
    public void failureAnswersTheListenerAndLeavesNoPage() {
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE))
                .setSimState(TelephonyManager.SIM_STATE_ABSENT);
        // With no SIM the listener must receive a failure, and nothing may be added to the content
        // view.
        open(true);
        assertTrue(tokens.get(0).startsWith("failed "));
        assertEquals(0, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
    }
}
