/*
 * Shows a modal loading dialog made of a frame animation and a message text. showProgress builds a
 * MyProgressDialog, blocks dismissal by touching outside, shows the dialog and then starts the
 * animation. A dismiss listener stops the animation, so it does not keep running once the dialog
 * closes. The layout and its views are looked up by resource name at runtime through
 * FindResHelper, so those names must exist in the app's resources.
 */
package com.ixvotec.connector.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvotia.utils.ui.FindResHelper;

/**
 * @Description : 自定义加载对话框
 */
public class GameDialog {


    //显示等待窗
    public static Dialog showProgress(Context context, String msg, boolean cancel) {
        final MyProgressDialog progressDialog = new MyProgressDialog(context);
        progressDialog.setMessage(msg);
        // cancel decides whether the back key can dismiss the dialog; outside taps never can.
        progressDialog.setCancelable(cancel);
        progressDialog.setCanceledOnTouchOutside(false);

        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The animation stops on every dismissal, whether from the back key or from the
                // caller.
                progressDialog.stopAnimation();
            }
        });

        progressDialog.show();
        progressDialog.startAnimation();
        // The caller keeps this reference and dismisses it; dismissing runs the listener above.
        return progressDialog;
    }

    static class MyProgressDialog extends Dialog {
        private TextView mMessage;        //加载框提示
        private AnimationDrawable animationDrawable;        //加载框动画

        public MyProgressDialog(Context context) {

            super(context);

            //窗口背景透明
            Window window = getWindow();
            // A transparent window background leaves only the inflated layout visible, and a dim
            // amount of 0.8 darkens most of the screen behind it.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            //背景变暗程度
            window.setDimAmount(0.8f);
            //隐藏标题
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);

            // This runs after the no-title feature is requested, because window features must be
            // set before setContentView below.
            View view = LayoutInflater.from(context).inflate(FindResHelper.RLayout("qxyx_h5_loading_layout"), null);
            mMessage = view.findViewById(FindResHelper.RId("dalvotor_loading_message"));

            ImageView imgView = view.findViewById(FindResHelper.RId("dalvotor_loading_img"));
            // The cast requires the image's drawable in the layout to be an AnimationDrawable, or
            // it throws ClassCastException. A null drawable leaves the field null, which start and
            // stop both tolerate.
            animationDrawable = (AnimationDrawable) imgView.getDrawable();

            setContentView(view);
        }

        //设置提示框提示文字
        void setMessage(String msg) {
            mMessage.setText(msg);
        }

        //开启动画
        void startAnimation() {
            // The null and running checks make repeated calls harmless.
            if (animationDrawable != null && !animationDrawable.isRunning()) {
                animationDrawable.start();
            }
        }

        //帧动画停止
        void stopAnimation() {
            // The same guards let dismissal stop the animation even if it never started.
            if (animationDrawable != null && animationDrawable.isRunning()) {
                animationDrawable.stop();
            }
        }
    }


}
