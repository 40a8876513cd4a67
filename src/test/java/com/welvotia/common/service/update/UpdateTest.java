/*
 * Tests the in-app update flow against Robolectric shadows of the package manager, the download
 * manager and dialogs. Each test starts from an installed version of 1.2.0 and calls
 * UpdaterManager.update with a mode, an announced version, a URL and a message. The tests then tap
 * the dialog's buttons, complete or fail the shadow download, and check what is installed or
 * cached. The flow runs update, then the update dialog, then a DownloadManager request with a
 * progress dialog, then the completion broadcast handled on the main looper, and finally an
 * install intent.
 */
package com.welvotia.common.service.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.welvotia.channel.AppApplication;
import com.welvotia.common.service.update.view.DownloadProgressDialog;
import com.welvotia.common.service.update.view.UpdateDialog;
import com.welvotia.testsupport.TestSupport;
import com.welvotia.utils.ui.FindResHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppApplication.class)
public class UpdateTest {
    /**
     * Robolectric's DownloadManager shadow only records requests, so nothing is fetched from this
     * address; tests only compare it with the recorded request URI.
     */
    private static final String URL = "http://127.0.0.1:18615/game.apk";
    private Activity activity;
    private UpdaterManager manager;

    @Before
    public void setUp() {
        TestSupport.freshProgram();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The installed versionName is the baseline every announced version is compared against:
        // 1.2.0 and 1.1.9 show nothing, while 1.10 and above show a dialog.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionName = "1.2.0";
        manager = UpdaterManager.getInstance(activity);
    }

    /** A downloaded file the package manager reads as an APK of that version. */
    private File apk(String path, String version) throws Exception {
        // Writes three placeholder bytes and registers a PackageInfo for the path, so
        // getPackageArchiveInfo on that path reports the given versionName even though the bytes
        // are no real APK.
        File file = new File(path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        PackageInfo info = new PackageInfo();
        info.versionName = version;
        shadowOf(activity.getPackageManager()).setPackageArchiveInfo(path, info);
        return file;
    }

    private View button(Dialog dialog, String id) {
        // Views are looked up by resource name through FindResHelper.RId, so the ids are the
        // layout's names as strings.
        return dialog.findViewById(FindResHelper.RId(id));
    }

    private void assertInstalls(File file) {
        // Consumes the next started activity, so each call checks one install: an ACTION_VIEW
        // intent with the APK MIME type whose data path is the file.
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(file.getPath(), install.getData().getPath());
    }

    @Test
    public void forcedUpdateDownloadsAndInstalls() throws Exception {
        // Enqueuing a dummy request first makes the manager's own download get id 1, the id looked
        // up below and sent in the completion broadcast.
        DownloadManager dm = activity.getSystemService(DownloadManager.class);
        dm.enqueue(new DownloadManager.Request(Uri.parse(URL))); // Robolectric's first id is 0, the system's 1
        // Mode 2 is the forced update, whose dialog hides the later button.
        manager.update(2, "1.3", URL, "发现新版本");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof UpdateDialog && dialog.isShowing());
        assertEquals(View.GONE, button(dialog, "btnUpdateLater").getVisibility());

        button(dialog, "btnUpdateNow").performClick();
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(dm).getRequest(1));
        assertEquals(URL, request.getUri().toString());
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof DownloadProgressDialog && progress.isShowing());
        // Tapping update in forced mode opens the progress dialog on top instead of replacing the
        // update dialog.
        assertTrue(dialog.isShowing()); // forced: stays up

        // The fake APK is placed at the request's destination with the announced version, so the
        // completion handler accepts it.
        File file = apk(request.getDestination().getPath(), "1.3");
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 1L));
        // The completion broadcast's handling is queued on the main looper and only runs once it
        // is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(progress.isShowing());
        assertInstalls(file);
        // The manager remembers the accepted download as its cached APK path.
        assertEquals(file.getPath(), manager.getCacheApkPath());
    }

    @Test
    public void onlyANewerVersionShowsAndNormalUpdateCanWait() {
        // The same version and an older one both leave no dialog at all.
        manager.update(1, "1.2.0", URL, "同版本");
        manager.update(1, "1.1.9", URL, "旧版本");
        assertNull(ShadowDialog.getLatestDialog());

        // "1.10" counts as newer than "1.2.0", so versions are compared by number per segment, not
        // as strings, where "1.10" would sort before "1.2.0".
        manager.update(1, "1.10", URL, "");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // An empty message shows the fixed default text in the content label.
        assertEquals("更新提示", ((TextView) button(dialog, "update_content_lb")).getText().toString());
        button(dialog, "btnUpdateLater").performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void downloadedNewerApkIsOfferedForInstall() throws Exception {
        // The cached APK already matches the announced 2.0, so the dialog adds a ready-to-install
        // note and tapping installs without any download request.
        File file = apk(UpdaterManager.getApkFilePath(activity), "2.0");
        manager.setCacheApkPath(file.getPath());
        manager.update(1, "2.0", URL, "新版本");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("新版本\n最新安装包已下载，可直接安装",
                ((TextView) button(dialog, "update_content_lb")).getText().toString());
        button(dialog, "btnUpdateNow").performClick();
        assertInstalls(file);
        assertEquals(0, shadowOf(activity.getSystemService(DownloadManager.class)).getRequestCount());

        // a cached APK of another version than the announced one is thrown away
        manager.update(1, "2.1", URL, "新版本");
        // Announcing 2.1 with a cached 2.0 deletes the file and shows the message without the
        // note.
        assertFalse(file.exists());
        assertEquals("新版本", ((TextView) button(ShadowDialog.getLatestDialog(), "update_content_lb")).getText().toString());
    }

    /** Taps update on the latest (forced) update dialog for version 1.3; the download is then the given request id. */
    private ShadowDownloadManager.ShadowRequest tapUpdate(DownloadManager dm, long id) {
        // The tap is made on whatever dialog is latest, so callers must have just shown the update
        // dialog.
        button(ShadowDialog.getLatestDialog(), "btnUpdateNow").performClick();
        return shadowOf(shadowOf(dm).getRequest(id));
    }

    @Test
    public void aFailedDownloadClosesItsProgress() {
        DownloadManager dm = activity.getSystemService(DownloadManager.class);
        dm.enqueue(new DownloadManager.Request(Uri.parse(URL)));
        manager.update(2, "1.3", URL, "发现新版本");
        tapUpdate(dm, 1).setStatus(DownloadManager.STATUS_FAILED);
        Dialog progress = ShadowDialog.getLatestDialog();
        // No completion broadcast is sent here; advancing the main clock by 200 ms is enough for
        // the failed status to close the progress dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(progress.isShowing());
    }

    @Test
    public void anUnreadableDownloadIsNotKeptAndTheNextTapDownloadsAgain() throws Exception {
        DownloadManager dm = activity.getSystemService(DownloadManager.class);
        dm.enqueue(new DownloadManager.Request(Uri.parse(URL)));
        manager.update(2, "1.3", URL, "发现新版本");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ShadowDownloadManager.ShadowRequest request = tapUpdate(dm, 1);
        // The file is written at the destination without registering package info, so the version
        // check after completion finds no archive info.
        File file = new File(request.getDestination().getPath());
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[]{1, 2, 3}); // not read as an APK
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 1L));
        shadowOf(Looper.getMainLooper()).idle();
        // A second tap on the still-open forced dialog enqueues request 2, so the rejected file
        // was not kept as the cached APK.
        button(dialog, "btnUpdateNow").performClick();
        assertNotNull(shadowOf(dm).getRequest(2));
    }

    @Test
    public void aNewActivityGetsTheUpdateAlsoAfterTheOldOneIsDestroyed() throws Exception {
        DownloadManager dm = activity.getSystemService(DownloadManager.class);
        dm.enqueue(new DownloadManager.Request(Uri.parse(URL)));
        manager.update(2, "1.3", URL, "发现新版本");
        tapUpdate(dm, 1);
        // The download started from the first activity stays as request 1 while a new activity
        // takes over.
        activity.finish();
        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        UpdaterManager.getInstance(next).update(2, "1.3", URL, "发现新版本");
        // The repeated update shows its dialog on the new activity, whose context the dialog
        // wraps.
        assertSame(next, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());

        UpdaterManager.getInstance(activity).onDestory(); // as SDKManager.onDestroy does
        activity = next;
        manager = UpdaterManager.getInstance(activity);
        manager.update(2, "1.3", URL, "发现新版本");
        // After the old instance is torn down, the next tap makes a new request 2, and its
        // completion installs from the new activity.
        File file = apk(tapUpdate(dm, 2).getDestination().getPath(), "1.3");
        shadowOf(shadowOf(dm).getRequest(2)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 2L));
        shadowOf(Looper.getMainLooper()).idle();
        assertInstalls(file);
    }

    @Test
    public void theBuildersFolderAndFileNameAreTheDestination() {
        DownloadManager dm = activity.getSystemService(DownloadManager.class);
        dm.enqueue(new DownloadManager.Request(Uri.parse(URL)));
        // The builder's folder and file name decide the destination, under the app's external
        // files directory.
        new DownLoader.Builder(activity).setDownloadUrl(URL).setApkDir("update").setApkFileName("game.apk").build()
                .download(manager.downloadLisenter);
        assertEquals(new File(activity.getExternalFilesDir("update"), "game.apk").getPath(),
                shadowOf(shadowOf(dm).getRequest(1)).getDestination().getPath());
    }
}
