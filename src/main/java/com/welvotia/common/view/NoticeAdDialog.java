/*
 * Builds an image announcement dialog, wires its buttons and then loads the picture in the
 * background. The layout resource is chosen by the current orientation. The close button always
 * dismisses, and the image only takes taps when a url is given. The dialog is returned before the
 * download finishes, so it can appear with an empty image; a failed load leaves it empty.
 */
package com.welvotia.common.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.welvotia.utils.futils.LoggerUtil;
import com.welvotia.utils.ui.FindResHelper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Image announcement. The caller passes the portrait or landscape image address to match the
 * screen; the layout is picked the same way. A tap on the image opens the url, the close button
 * dismisses.
 */
public class NoticeAdDialog extends Dialog {

    public NoticeAdDialog(Activity activity) {
        super(activity);
    }

    public static NoticeAdDialog newNoticeAdDialog(final Activity activity, final String image, final String url,
                                                   String title, final String urlType) {
        final NoticeAdDialog dialog = new NoticeAdDialog(activity);
        dialog.setTitle(title);
        dialog.setCanceledOnTouchOutside(false);
        // Any orientation other than landscape, including undefined, uses the portrait layout.
        boolean land = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        dialog.setContentView(FindResHelper.RLayout(land ? "dalvotor_commonsdk_notice_ad_land" : "dalvotor_commonsdk_notice_ad"));

        final ImageView imageView = dialog.findViewById(FindResHelper.RId("dalvotor_commonsdk_notice_ad_img"));
        dialog.findViewById(FindResHelper.RId("dalvotor_commonsdk_notice_ad_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        if (!TextUtils.isEmpty(url)) {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This uses the same routing as text notices: urlType "1" opens the in-app
                    // page, and anything else opens the browser.
                    NoticeDialog.openUrl(activity, url, urlType);
                }
            });
        }

        // Network I/O may not run on the main thread, so the download runs on a plain thread while
        // the dialog can already be shown or dismissed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = loadImage(image);
                // Null means the request failed or the bytes could not be decoded; the image view
                // keeps whatever it had.
                if (bitmap == null) {
                    return;
                }
                // Views may only be changed on the UI thread, so the bitmap is handed back there.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        imageView.setImageBitmap(bitmap);
                    }
                });
            }
        }).start();
        return dialog;
    }

    private static Bitmap loadImage(String address) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(address).openConnection();
            // Connect and read each give up after 10 seconds, so a stalled server cannot hold the
            // thread indefinitely.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // HttpURLConnection throws here for error status codes such as 404, which ends in the
            // catch below.
            InputStream in = connection.getInputStream();
            try {
                // decodeStream returns null for data it cannot decode, which the caller treats
                // like a failed download.
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            LoggerUtil.d("公告图片加载失败:" + e.getMessage());
            return null;
        } finally {
            // connection is still null when the URL is malformed or openConnection throws.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
