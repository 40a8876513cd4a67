/*
 * Decides whether to offer an app update and runs the dialog, download and install flow on top of
 * DownLoader. update() first checks a previously downloaded APK whose path is kept in shared
 * preferences. If that APK is newer than the running version and equals the offered version, the
 * dialog offers a direct install; otherwise the stale file and stored path are cleared. When the
 * offered version is newer, a dialog appears, state 1 dismissable and state 2 forced. Its confirm
 * button installs the stored APK or starts a DownLoader, whose listener stores and installs the
 * result or clears the path on failure.
 */
package com.welvotia.common.service.update;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;
import android.view.View;

import com.welvotia.common.service.update.view.UpdateDialog;
import com.welvotia.utils.ApkUtil;
import com.welvotia.utils.ManifestUtil;
import com.welvotia.utils.device.SDCardHelper;
import com.welvotia.utils.expand.MathUtil;
import com.welvotia.utils.futils.LoggerUtil;
import com.welvotia.utils.storage.SpUtils;
import com.welvotia.utils.ui.ToastUtil;

import java.io.File;

public class UpdaterManager {

    Activity mActivity;

    DownLoader downLoader;

    /**
     * A null or empty value under this key means no downloaded APK is recorded.
     */
    String KEY_CACHE_APK_PATH = "KEY_CACHE_APK_PATH";

    private static UpdaterManager manager;

    /**
     * Used as the download file name and inside getApkFilePath. Because the manager sets a path
     * and no directory, the path decides the actual destination.
     */
    private static String APK_NAME = "game";

    private UpdaterManager(Activity activity) {
        mActivity = activity;
    }

    /**
     * Keeps a single manager but swaps in the latest Activity on every call.
     */
    public static UpdaterManager getInstance(Activity context) {

        if (manager == null) {
            manager = new UpdaterManager(context);

        }
        manager.mActivity = context;
        return manager;
    }

    public void update(int state, String newVersion, String downloadUrl, String update_message) {
        String currentVersion = ManifestUtil.getVersionName(mActivity);

        String localPath = getCacheApkPath();
        ApkUtil apkUtil = ApkUtil.getInstance(mActivity).
                getApkInfo(localPath);
        if (apkUtil != null) {
            // Per the comment below, compareVersions(A, B) is true only when A > B. Example:
            // running 1.2, stored APK 1.3 and offered 1.3 show the install prompt. If 1.4 is
            // offered, the stored file is deleted and the flow continues to the download path. Any
            // state other than 1 or 2 returns here with no dialog.
            if (MathUtil.compareVersions(apkUtil.version, currentVersion) && newVersion.equals(apkUtil.version)) {

                //true 就代表最新apk版本号大于现在的版本号，那么久可以提示更新
                if (state == 1) {
                    update_message += "\n最新安装包已下载，可直接安装";
                    showUpdateDialog(mActivity, update_message, false);
                } else if (state == 2) {
                    update_message += "\n最新安装包已下载，可直接安装";
                    showUpdateDialog(mActivity, update_message, true);
                }
                return;
            }
            // Deleting the file and key makes the confirm button download again.
            ApkUtil.getInstance(mActivity).deleteLocalPathApk(localPath);
            setCacheApkPath(null);
        }
        boolean isShow = MathUtil.compareVersions(newVersion, ManifestUtil.getVersionName(mActivity));
        //A>B   return true; A<=B return false
        if (isShow) {
            //判断升级强制还是普通
            if (TextUtils.isEmpty(update_message)) {
                update_message = "更新提示";
            }
            // States other than 1 and 2 show nothing.
            if (state == 1) {
                showUpdateDialog(mActivity, update_message, downloadUrl, false);
            }
            if (state == 2) {
                showUpdateDialog(mActivity, update_message, downloadUrl, true);
            }
        } else {
            LoggerUtil.d("不需要更新");
        }

    }

    public void stopTask(){

        // downLoader is assigned only when the confirm button starts a download, so this depends
        // on that having happened.
        downLoader.stopUpdate();
    }

    public UpdateDialog showUpdateDialog(Activity activity, String update_message, boolean force) {
        return showUpdateDialog(activity, update_message, null, force);
    }

    public UpdateDialog showUpdateDialog(Activity activity, String
            update_message, String downloadUrl, boolean force) {
        mActivity = activity;
        // The click handler reads this field rather than the parameter, so the most recently built
        // dialog decides whether dialogs stay open.
        mForce = force;
        if (activity == null || activity.isFinishing()) {
            // When the Activity is unusable, the returned dialog is neither configured nor shown.
            return new UpdateDialog(activity, force);
        }
        //显示更新dialog
        final UpdateDialog dialog = new UpdateDialog(activity, force);
        dialog.setUpdateInfo(update_message);
        dialog.setCancelable(false);
        dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A button tag of 0 closes the dialog and 1 confirms; any other tag is ignored.
                int index = (int) v.getTag();
                switch (index) {
                    case 0:
                        dialog.dismiss();
                        break;
                    case 1:

                        // Downloads when no path is stored or the stored file is missing;
                        // otherwise installs the stored file directly.
                        if (TextUtils.isEmpty(getCacheApkPath()) || !new File(getCacheApkPath()).exists()) {
                            downLoader = new DownLoader.Builder(mActivity)
                                    .setDownloadUrl(downloadUrl)
                                    .setApkFileName(APK_NAME)
                                    .setNotificationTitle("游戏更新")
                                    .setApkPath(getApkFilePath(mActivity))
                                    .build();
                            // download() returns false when a task with the stored id still
                            // exists.
                            if (downLoader.download(downloadLisenter)) {
                                ToastUtil.getToastUtil().showToast("开始下载游戏!");
                            } else {
                                ToastUtil.getToastUtil().showToast("下载中，请稍等");
                            }
                            // Forced dialogs stay open while the download runs.
                            if (!mForce) {
                                dialog.dismiss();
                            }
                        } else {
                            ApkUtil.getInstance(mActivity).installApk(getCacheApkPath());
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        if (!getActivity(activity).isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    /**
     * 应用安装路径
     */
    public static String getApkFilePath(Activity activity) {
        // Builds "<private files dir>/game.apk" from the directory returned for a null type.
        return SDCardHelper.getSDCardPrivateFilesDir(activity, null) + File.separator + APK_NAME + ".apk";

    }

    /**
     * 获取已下载apk的路径
     */
    public String getCacheApkPath() {
        return SpUtils.getStringValue(mActivity, KEY_CACHE_APK_PATH);
    }

    /**
     * 存储已下载apk的路径
     */
    public void setCacheApkPath(String apkPath) {
        SpUtils.setStringValue(mActivity, KEY_CACHE_APK_PATH, apkPath);
    }

    /**
     * Walks the ContextWrapper chain until it finds an Activity, and returns null if none is
     * found.
     */
    private static Activity getActivity(Context context) {
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof Activity) {
            return (Activity) context;
        }
        return null;
    }
    /**
     * Tears down the downloader, which unregisters its receivers, and drops the singleton so the
     * next getInstance creates a new manager.
     */
    public void onDestory() {
        if (downLoader != null) {
            downLoader.onDestroy();
        }
        manager = null;
    }
    boolean mForce;

    UpdateDialog dialog;

    /**
     * onSuccess stores the path first so a later update() can offer it again. An APK that ApkUtil
     * cannot read is handled as a failure, which clears that stored path. onFailed clears the path
     * so the next confirm downloads again.
     */
    DownLoader.DownloadLisenter downloadLisenter = new DownLoader.DownloadLisenter() {
        @Override
        public void onSuccess(String path) {
            setCacheApkPath(path);
            ApkUtil apkUtil = ApkUtil.getInstance(mActivity).getApkInfo(path);
            if (apkUtil == null) {
                onFailed();
                return;
            }
            apkUtil.installApk(path);
        }

        @Override
        public void onFailed() {
            setCacheApkPath(null);
        }
    };

}
