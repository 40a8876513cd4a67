/*
 * Downloads one APK through the system DownloadManager, shows a shared progress dialog, and
 * reports the outcome to a listener. A Builder fills in the URL, destination and notification
 * options on the single shared instance. download() then enqueues a request and starts a Handler
 * loop that polls the download row every 100 ms and forwards byte counts to the dialog. A
 * registered ACTION_DOWNLOAD_COMPLETE receiver handles success: it closes the dialog, stops
 * polling, resets the stored id and passes the local file path on. A failed or vanished row
 * instead removes the download and calls onFailed. onDestroy unregisters the receivers and clears
 * the singleton and dialog, and each instance needs it because the constructor registers them.
 */
package com.welvotia.common.service.update;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;

import com.welvotia.common.service.update.view.DownloadProgressDialog;
import com.welvotia.utils.callback.Callback1;
import com.welvotia.utils.futils.LoggerUtil;
import com.welvotia.utils.ui.DialogUtil;

import java.io.File;
import java.lang.ref.WeakReference;

public class DownLoader {

    /**
     * Static, so one dialog is shared by every instance. It is created lazily by
     * displayProgressDialog and nulled in onDestroy.
     */
    static DownloadProgressDialog progressDialog;
    private static DownLoader mUpdater;
    private String apkDirName;
    private String apkFilePath;
    private String apkFileName;
    private String downloadUrl;
    private Activity mActivity;
    private DownloadManager mDownloadManager;
    /**
     * Zero means no tracked download. enqueue sets it and a successful completion resets it, and
     * download() treats any nonzero value as a possibly running task.
     */
    private long mDownloadId = 0;
    private DownloadLisenter mDownloadLisenter;
    private UpdateHandler mHandler;
    private boolean hideNotification = false;
    private String title;
    private boolean allowedOverRoaming = false;
    private QueryRunnable mQueryProgressRunnable;


    //系统下载完成监听
    private final BroadcastReceiver mDownloadCompleteReceiver = new BroadcastReceiver() {
        // Runs for each ACTION_DOWNLOAD_COMPLETE broadcast the Activity receives. Only a row whose
        // status is STATUS_SUCCESSFUL leads to the success path; failures are picked up by
        // queryState polling instead.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                // The id defaults to 0 when the extra is absent.
                long downloadId = intent.getLongExtra(
                        DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(downloadId);

                Cursor c = mDownloadManager.query(query);
                if (c != null && c.moveToFirst()) {
                    int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    if (DownloadManager.STATUS_SUCCESSFUL == status) {
                        String localUri = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                        // COLUMN_LOCAL_URI holds a URI string; getPath drops the scheme, so the
                        // listener receives a plain filesystem path.
                        Uri fileUri = Uri.parse(localUri);
                        if (progressDialog != null) {
                            progressDialog.cancel();
                        }
                        stopQuery();
                        // Clearing the id lets the next download() enqueue a new request instead
                        // of finding the finished row and returning false.
                        mDownloadId = 0;
                        mDownloadLisenter.onSuccess(fileUri.getPath());

                    }
                }
                // The cursor is closed whether or not the row was successful.
                if (c != null && !c.isClosed()) {
                    c.close();
                }
            }
        }
    };


    //下载通知被点击
    private final BroadcastReceiver mDownloadDetailsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(action)) {
                DownLoader.this.lookDownload();//跳转至下载列表
            }
        }
    };

    /**
     * Holds the DownLoader only weakly, so a pending post does not keep it alive. stopQuery clears
     * this reference, which turns any still-queued run into a no-op and ends the loop.
     */
    private static class QueryRunnable implements Runnable {
        private WeakReference<DownLoader> mWeakReference;
        public QueryRunnable(DownLoader downLoader) {
            mWeakReference = new WeakReference<>(downLoader);
        }
        @Override
        public void run() {
            DownLoader updater = mWeakReference.get();
            if (updater != null) {
                updater.queryState();
                // Reposts the runnable currently stored in the field 100 ms later, so polling
                // continues until stopQuery removes it or clears its reference.
                updater.mHandler.postDelayed(updater.mQueryProgressRunnable, 100);
            }
        }
    }

    /**
     * Created with no Looper argument, so it handles messages on the thread that constructed the
     * DownLoader.
     */
    private static class UpdateHandler extends Handler {
        private WeakReference<DownLoader> mWeakReference;

        public UpdateHandler(DownLoader downLoader) {
            mWeakReference = new WeakReference<>(downLoader);
        }

        @Override
        public void handleMessage(Message msg) {
            DownLoader updater = mWeakReference.get();
            if (updater != null && msg.what == 1001) {
                if (progressDialog != null) {
                    // Byte counts are shown in whole megabytes by integer division: arg1 =
                    // 5,500,000 gives 5,371 after the first /1024 and 5 after the second, so
                    // anything under 1 MB displays as 0.
                    progressDialog.setProgress(msg.arg1 / 1024 / 1024);
                    progressDialog.setMax(msg.arg2 / 1024 / 1024);
                }
            }
        }
    }


    /**
     * Registers both receivers at once, which is why every instance must later go through
     * onDestroy.
     */
    private DownLoader(Activity context) {
        this.mActivity = context;
        initReceiver();
        this.mHandler = new UpdateHandler(this);
    }

    /**
     * Returns the existing instance and ignores the new Activity until onDestroy nulls mUpdater.
     * It is not locked itself; the Builder calls it while holding the DownLoader.class lock.
     */
    public static DownLoader getInstance(Activity context) {
        if (mUpdater == null) {
            mUpdater = new DownLoader(context);
        }
        return mUpdater;
    }

    private void initReceiver() {
        IntentFilter downloadCompleteIntentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        mActivity.registerReceiver(mDownloadCompleteReceiver, downloadCompleteIntentFilter);
        IntentFilter downloadDetailsIntentFilter = new IntentFilter(DownloadManager.ACTION_NOTIFICATION_CLICKED);
        mActivity.registerReceiver(mDownloadDetailsReceiver, downloadDetailsIntentFilter);
    }

    /***
     *
     * @return 是否成功开启下载任务
     */


    public boolean download(DownloadLisenter listener) {
        this.mDownloadLisenter = listener;
        if (mActivity == null) {
            throw new NullPointerException("context must not be null");
        }
        // An empty URL also triggers this exception, not just null.
        if (TextUtils.isEmpty(downloadUrl)) {
            throw new NullPointerException("downloadUrl must not be null");
        }
        if (mDownloadManager == null) {
            mDownloadManager = (DownloadManager) mActivity.getSystemService(Context.DOWNLOAD_SERVICE);
        }

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        request.setAllowedOverRoaming(allowedOverRoaming);
        // Without a title, the notification shows apkFilePath.
        request.setTitle(TextUtils.isEmpty(title) ? apkFilePath : title);
        request.setNotificationVisibility(hideNotification ? DownloadManager.Request.VISIBILITY_HIDDEN : DownloadManager.Request.VISIBILITY_VISIBLE);


        // The destination is chosen in this order. With neither a path nor a dir, the file goes to
        // the app's external "files" subdirectory. A dir wins over a path. With only a path, that
        // exact file is used.
        if (TextUtils.isEmpty(apkFilePath) && TextUtils.isEmpty(apkDirName)) {
            request.setDestinationInExternalFilesDir(mActivity, "files", apkFileName);
        } else if (!TextUtils.isEmpty(apkDirName)) {
            request.setDestinationInExternalFilesDir(mActivity, apkDirName, apkFileName);
        } else {
            File file = new File(apkFilePath);
            request.setDestinationUri(Uri.fromFile(file));
        }
        //已有下载记录
        if (mDownloadId != 0) {
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(mDownloadId);
            Cursor c = mDownloadManager.query(query);
            // A row for the stored id in any status counts as an existing task. The method then
            // reshows the dialog and returns false without enqueueing, and callers read false as
            // "already downloading". With no row, a fresh request is enqueued.
            if (c.moveToFirst()) {
                c.close();
                LoggerUtil.d("有记录 已有下载任务");
                if (progressDialog != null) {
                    progressDialog.show();
                }
                return false;
            }
            c.close();
            LoggerUtil.d("downLoadApk:  没有记录 ");
        }
        try {
            // Polling starts only after enqueue returns an id; if enqueue throws, no loop starts.
            mDownloadId = mDownloadManager.enqueue(request);
            startQuery();
        } catch (IllegalArgumentException e) {
            // The dialog asks the user to enable the download manager. Confirming opens the
            // app-details settings of the downloads provider package.
            DialogUtil.showDialogView(mActivity, "更新失败,请在设置中开启下载管理", "确定", "取消", new Callback1<String>() {
                @Override
                public void onCallBack(String choose) {
                    if (choose.equals("确定")) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.parse("package:com.android.providers.downloads"));
                        // The resolveActivity check avoids starting an Intent that no installed
                        // activity can handle.
                        if (intent.resolveActivity(mActivity.getPackageManager()) != null) {
                            mActivity.startActivity(intent);
                        }
                    }
                }
            });
            // Both exits return true, so true means a request was attempted, not that one was
            // queued.
            return true;
        }
        return true;
    }


    /**
     * Shows the dialog and posts a new QueryRunnable, replacing the one stored in the field. It
     * does nothing while the id is 0.
     */
    private void startQuery() {
        if (mDownloadId != 0) {
            displayProgressDialog();
            mQueryProgressRunnable = new QueryRunnable(this);
            mHandler.post(mQueryProgressRunnable);
        }
    }

    /**
     * Clearing the weak reference before removing callbacks means a copy already queued will find
     * null and stop reposting.
     */
    private void stopQuery() {
        mQueryProgressRunnable.mWeakReference.clear();
        mHandler.removeCallbacks(mQueryProgressRunnable);
    }

    /**
     * DownloadManager.remove also deletes any downloaded file for that id. The listener's onFailed
     * is always called afterwards.
     */
    private void removeDownload() {
        if (mDownloadManager != null) {
            mDownloadManager.remove(mDownloadId);
        }
        mDownloadLisenter.onFailed();
    }

    /**
     * Treats a null cursor, a missing row or STATUS_FAILED alike: it stops polling, closes the
     * dialog, removes the download and reports failure. Otherwise it posts progress, but only once
     * the total exceeds 0, because the manager reports -1 until the size is known. Byte counts are
     * read as int, so they hold sizes only up to Integer.MAX_VALUE.
     */
    private void queryState() {
        Cursor cursor = mDownloadManager.query(new DownloadManager.Query().setFilterById(mDownloadId));
        if (cursor == null) {
            LoggerUtil.d("下载失败");
            stopQuery();
            progressDialog.cancel();
            removeDownload();
        } else if (!cursor.moveToFirst() || cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_FAILED) {
            LoggerUtil.d("下载失败");
            stopQuery();
            progressDialog.cancel();
            removeDownload();
            if (!cursor.isClosed()) {
                cursor.close();
            }
        } else {
            int downloadBytes = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
            int downloadTotal = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
            // Message.obtain takes a message from the shared pool.
            Message message = Message.obtain();
            if (downloadTotal > 0) {
                message.what = 1001;
                message.arg1 = downloadBytes;
                message.arg2 = downloadTotal;
                mHandler.sendMessage(message);
            }

            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
    }


    /***
     * 显示下载进度条对话框
     */
    private void displayProgressDialog() {
        // The static dialog is reused across calls and instances; the isShowing check keeps it
        // from being shown twice.
        if (progressDialog == null) {
            progressDialog = new DownloadProgressDialog(mActivity);
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * 跳转至系统下载项
     */
    private void lookDownload() {
        // Guarded by resolveActivity, so nothing happens on devices without a downloads viewer.
        Intent viewDownloadIntent = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
        if (viewDownloadIntent.resolveActivity(mActivity.getPackageManager()) != null) {
            mActivity.startActivity(viewDownloadIntent);
        }
    }

    /***
     * 停止下载
     */
    @Deprecated
    public void stopUpdate() {
        // Acts only while the dialog is visible. After confirmation it runs the same teardown as a
        // failed download, so the listener receives onFailed.
        if (progressDialog != null && progressDialog.isShowing()) {
            DialogUtil.showDialogView(mActivity, "取消当前下载", "确定", "取消",
                    new Callback1<String>() {
                        @Override
                        public void onCallBack(String choose) {
                            if (choose.equals("确定")) {
                                stopQuery();
                                progressDialog.cancel();
                                removeDownload();
                            }
                        }
                    });
        }
    }

    /**
     * Unregisters from the same Activity that registered the receivers. Nulling the statics lets
     * the next getInstance build a fresh instance bound to a new Activity, and the old mDownloadId
     * is lost with it.
     */
    public void onDestroy() {
        if (mDownloadCompleteReceiver != null) {
            mActivity.unregisterReceiver(mDownloadCompleteReceiver);
        }
        if (mDownloadDetailsReceiver != null) {
            mActivity.unregisterReceiver(mDownloadDetailsReceiver);
        }
        if (mQueryProgressRunnable != null) {
            stopQuery();
        }
        mUpdater = null;
        progressDialog = null;
    }


    /**
     * Every setter writes straight into the shared instance. Two Builders therefore configure the
     * same object, and values from an earlier Builder carry over unless set again.
     */
    public static class Builder {
        private DownLoader mUpdater;

        public Builder(Activity context) {
            synchronized (DownLoader.class) {
                if (mUpdater == null) {
                    synchronized (DownLoader.class) {
                        mUpdater = DownLoader.getInstance(context);
                    }
                }
            }
        }

        public Builder debug() {
            return this;
        }

        /**
         * This is a full file path. It is ignored whenever a directory is also set.
         */
        public Builder setApkPath(String path) {
            mUpdater.apkFilePath = path;
            return this;
        }



        /**
         * The file name is used only by the two directory-based destinations.
         */
        public Builder setApkFileName(String filename) {
            mUpdater.apkFileName = filename;
            return this;
        }

        public Builder setApkDir(String apkDirName) {
            mUpdater.apkDirName = apkDirName;
            return this;
        }

        public Builder setDownloadUrl(String url) {
            mUpdater.downloadUrl = url;
            return this;
        }

        public Builder setNotificationTitle(String title) {
            mUpdater.title = title;
            return this;
        }

        /**
         * Only ever sets true; no setter turns it back off on the shared instance. The same holds
         * for allowedOverRoaming.
         */
        public Builder hideNotification() {
            mUpdater.hideNotification = true;
            return this;
        }

        public Builder allowedOverRoaming() {
            mUpdater.allowedOverRoaming = true;
            return this;
        }


        public DownLoader build() {
            return mUpdater;
        }
    }

    /**
     * onSuccess is called from the completion receiver with a filesystem path. onFailed is called
     * from the removal path, during polling or after stopUpdate.
     */
    public interface DownloadLisenter {
        void onSuccess(String path);

        void onFailed();
    }
}
