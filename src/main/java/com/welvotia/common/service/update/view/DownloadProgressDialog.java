/*
 * Sets up, once at construction, a cancellable horizontal download progress dialog that starts at
 * 10 out of a maximum of 100.
 */
package com.welvotia.common.service.update.view;

import android.app.Activity;
import android.app.ProgressDialog;

public class DownloadProgressDialog extends ProgressDialog {

    private Activity mActivity;


    public DownloadProgressDialog(Activity context) {
        super(context);
        this.mActivity = context;
        initView();
    }


    public void initView() {
        this.setTitle("下载提示");
        this.setCancelable(true);//是否可以点击取消
        this.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);//水平进度条
        // ProgressDialog fills this format with the current progress and then the maximum, so the
        // starting state shows "10 Mb /100 Mb".
        this.setProgressNumberFormat("%1d Mb /%2d Mb");
        this.setIndeterminate(false);
        this.setMax(100);
        this.setProgress(10);
        this.setCanceledOnTouchOutside(false);//禁止点其他地方消失

    }
}
