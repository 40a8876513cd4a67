/*
 * Each test edits init_notice in the stub's settings, starts MainActivity, and inspects the dialog
 * shown from the init answer. A text notice shows a NoticeDialog with aligned content and a link.
 * An image notice shows a NoticeAdDialog whose portrait or landscape image comes from a local
 * server. A notice missing a field shows nothing and init continues. A ban notice shows an
 * AlertDialog, after which login asks for init again. SDKManager's static isban is cleared by
 * reflection after each test so a ban does not carry into the next one.
 */
package com.welvotia.common.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.welvotia.channel.AppApplication;
import com.welvotia.common.service.gm.impl.GmPageActivity;
import com.welvotia.common.view.NoticeAdDialog;
import com.welvotia.common.view.NoticeDialog;
import com.welvotia.demo.MainActivity;
import com.welvotia.stub.server.ApiServerStub;
import com.welvotia.testsupport.TestSupport;
import com.welvotia.utils.ui.FindResHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

/** The init answer's notice: text notice, image notice, a broken notice, and the ban notice. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppApplication.class)
public class InitNoticeTest {

    /**
     * This is the object held inside the stub's settings, not a copy, so edits to it change what
     * the stub answers.
     */
    private JSONObject notice;

    @Before
    public void setUp() {
        TestSupport.freshProgram();
        notice = ApiServerStub.settings().optJSONObject("init_notice");
    }

    @After
    public void clearBan() throws Exception {
        java.lang.reflect.Field f = SDKManager.class.getDeclaredField("isban");
        f.setAccessible(true);
        f.set(null, "");
    }

    static TextView text(View v, String s) {
        // The search is depth first and returns the first TextView whose whole text equals s, or
        // null.
        if (v instanceof TextView && s.equals(((TextView) v).getText().toString())) {
            return (TextView) v;
        }
        // The instanceof check in the condition skips the loop for leaf views.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView t = text(((ViewGroup) v).getChildAt(i), s);
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    @Test
    public void textNoticeShowsAlignedContentOpeningItsUrl() throws Exception {
        // url and align are added to the stub's default notice.
        notice.put("url", "http://127.0.0.1/news").put("align", "center");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof NoticeDialog);
        Dialog d = ShadowDialog.getLatestDialog();
        View root = d.getWindow().getDecorView();
        assertNotNull(text(root, "游戏公告"));
        TextView content = text(root, "欢迎来到游戏，祝您游戏愉快！");
        // The mask keeps only the horizontal gravity bits; "center" must map to CENTER_HORIZONTAL.
        assertEquals(Gravity.CENTER_HORIZONTAL, content.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        // Tapping the content opens the notice url with ACTION_VIEW.
        content.performClick();
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("http://127.0.0.1/news", open.getDataString());
        // The 确定 button closes the dialog.
        text(root, "确定").performClick();
        assertFalse(d.isShowing());
    }

    /** Serves a 30x20 PNG on its own port; returns the paths asked for. */
    private List<String> showImageNotice() throws Exception {
        // Paths are recorded in request order; after the dialog closes, a layout marker is
        // appended.
        List<String> asked = new CopyOnWriteArrayList<>();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The image is 30 × 20; its width of 30 later confirms that the served bitmap was decoded.
        ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "png", png);
        // Port 0 lets the system choose a free port, which is read back for the base URL.
        HttpServer img = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        img.createContext("/", ex -> {
            asked.add(ex.getRequestURI().getPath());
            // The response length is the exact PNG size, so the client reads the whole image.
            ex.sendResponseHeaders(200, png.size());
            ex.getResponseBody().write(png.toByteArray());
            ex.close();
        });
        img.start();
        String base = "http://127.0.0.1:" + img.getAddress().getPort();
        // Both orientations get an image URL, and url_type "1" makes a tap open the SDK's own
        // page.
        notice.put("image", base + "/p.png").put("image_land", base + "/l.png").put("url", "http://127.0.0.1/ad").put("url_type", "1");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        try {
            TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof NoticeAdDialog);
            Dialog d = ShadowDialog.getLatestDialog();
            ImageView image = d.findViewById(FindResHelper.RId("dalvotor_commonsdk_notice_ad_img"));
            // The test waits until the drawable is a 30-wide bitmap, meaning the downloaded image
            // and not a placeholder is shown.
            TestSupport.waitFor(() -> image.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 30);
            image.performClick();
            Intent open = shadowOf(a).getNextStartedActivity(); // url_type "1": the SDK's own page
            assertEquals(GmPageActivity.class.getName(), open.getComponent().getClassName());
            assertEquals("http://127.0.0.1/ad", open.getStringExtra("gm_url"));
            d.findViewById(FindResHelper.RId("dalvotor_commonsdk_notice_ad_close")).performClick();
            assertFalse(d.isShowing());
            // This marks the layout: "wide" when the layout width exceeds the height, otherwise
            // "tall".
            asked.add(image.getLayoutParams().width > image.getLayoutParams().height ? "wide" : "tall");
        } finally {
            img.stop(0);
        }
        return asked;
    }

    @Test
    public void imageNoticeLoadsPortraitImage() throws Exception {
        // In portrait, only /p.png is fetched and the layout is taller than wide.
        assertEquals(List.of("/p.png", "tall"), showImageNotice());
    }

    @Test
    @Config(qualifiers = "land")
    public void imageNoticeInLandscapeLoadsLandImageOnLandLayout() throws Exception {
        // The land qualifier selects /l.png and the wide layout.
        assertEquals(List.of("/l.png", "wide"), showImageNotice());
    }

    @Test
    public void noticeMissingAFieldShowsNothingAndInitGoesOn() throws Exception {
        // Even with isban set, a notice missing align shows no dialog at all, and login_verify is
        // still sent.
        notice.remove("align");
        notice.put("isban", "true");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        a.findViewById(0).performClick();
        TestSupport.waitFor(() -> !ApiServerStub.requests("user/login_verify").isEmpty());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void banNoticeStopsInitAndLoginAsksInitAgain() throws Exception {
        notice.put("isban", "true").put("title", "封禁通知").put("content", "账号已封禁");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog ban = ShadowAlertDialog.getLatestAlertDialog();
        View root = ban.getWindow().getDecorView();
        assertNotNull(text(root, "封禁通知"));
        // The ban content is shown with two leading tabs.
        assertNotNull(text(root, "\t\t账号已封禁"));

        a.findViewById(0).performClick();
        // While banned, tapping login triggers a second sdk/init.
        TestSupport.waitFor(() -> ApiServerStub.requests("sdk/init").size() == 2);
        a.findViewById(3).performClick();
        // The button with id 3 only gets a toast, and no login_verify request is sent.
        assertEquals("初始化未成功，请重新打开游戏", ShadowToast.getTextOfLatestToast());
        assertTrue(ApiServerStub.requests("user/login_verify").isEmpty());

        // The rl_confrim view dismisses the ban dialog.
        ban.findViewById(FindResHelper.RId("rl_confrim")).performClick();
        assertFalse(ban.isShowing());
    }
}
