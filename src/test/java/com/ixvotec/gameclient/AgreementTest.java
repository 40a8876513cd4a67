/*
 * Robolectric tests of the privacy-agreement gate on first launch. The splash waits two seconds of
 * fake time and starts SecretActivity, which shows the agreement in a PopupWindow holding a
 * ProgressWebView. agreementFrom drives that sequence and keeps the SecretActivity in the secret
 * field. Popup views are found by resource name. Agreeing must record consent, close both screens,
 * start GameActivity and skip the agreement on later launches. Cancelling must end the process.
 */
package com.ixvotec.gameclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;

import com.ixvotec.connector.BaseApplication;
import com.welvotia.common.model.QxClientInfo;
import com.welvotia.common.service.secret.SecretActivity;
import com.welvotia.common.service.secret.view.ProgressWebView;
import com.welvotia.testsupport.TestSupport;
import com.welvotia.utils.ConfigJsonCatchUtil;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** First run of the H5 client: the splash asks for the privacy agreement before the game opens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class AgreementTest {

    private SecretActivity secret;

    @Before
    public void setUp() {
        TestSupport.freshProgram();
    }

    /** Starts the splash, waits out its two seconds and opens the agreement screen it asks for. */
    private PopupWindow agreementFrom(SplashActivity splash) {
        // Advances the main Looper's fake clock past the splash delay so its scheduled start of
        // the next screen runs.
        shadowOf(Looper.getMainLooper()).idleFor(2000, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(SecretActivity.class.getName(), next.getComponent().getClassName());
        // Builds the agreement screen from the splash's own intent, so any extras it carries reach
        // the screen.
        secret = Robolectric.buildActivity(SecretActivity.class, next).setup().get();
        // Idles once more so a popup posted during setup is showing before it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup;
    }

    private static View byName(View root, String id) {
        // Resolves the id by name in the view's own package, the same lookup ResUtils performs.
        return root.findViewById(root.getResources().getIdentifier(id, "id", root.getContext().getPackageName()));
    }

    @Test
    public void firstRunAgreementOpensTheGameAndIsNotAskedAgain() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        PopupWindow popup = agreementFrom(splash);
        View content = popup.getContentView();
        ProgressWebView page = (ProgressWebView) ((android.view.ViewGroup) byName(content, "qxyx_dialog_content")).getChildAt(0);
        // The agreement page must load the SECRET_URL from the app's config file and refuse mixed
        // content.
        assertEquals(ConfigJsonCatchUtil.readConfigFromFile(splash, "SECRET_URL", ""), shadowOf(page).getLastLoadedUrl());
        assertEquals(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW, page.getSettings().getMixedContentMode());
        // No consent is recorded until the action button is pressed.
        assertFalse(QxClientInfo.isAgreeSecret(splash));

        byName(content, "qxyx_dialog_action").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(QxClientInfo.isAgreeSecret(splash));
        assertFalse(popup.isShowing());
        assertTrue(secret.isFinishing());
        assertEquals("com.ixvotec.connector.GameActivity",
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // A later start goes straight to the game.
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // With consent stored, the same two-second wait leads straight to GameActivity with no
        // agreement screen in between.
        shadowOf(Looper.getMainLooper()).idleFor(2000, TimeUnit.MILLISECONDS);
        assertEquals("com.ixvotec.connector.GameActivity",
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cancellingTheAgreementEndsTheApp() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        PopupWindow popup = agreementFrom(splash);
        try {
            byName(popup.getContentView(), "qxyx_dialog_cancel").performClick();
            fail("取消 must end the app");
        } catch (TestSupport.ExitTrapped expected) {
        }
        // After a cancel no consent is saved and the splash starts nothing further.
        assertFalse(QxClientInfo.isAgreeSecret(splash));
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
    }
}
