package com.welvotia.common.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welvotia.common.service.gm.impl.GmPageActivity;
import com.welvotia.utils.ui.DimensionUtil;

/**
 * Text announcement (init notice, maintenance notice): title, content aligned as the server says
 * ("left", "center" or "right"), and one button. The button runs the given listener, or just
 * closes the dialog when there is none. With a url, tapping the content opens it.
 */
public class NoticeDialog extends Dialog {

    /** url_type "1": the url opens in the SDK's own web page; any other value: in the browser. */
    static final String URL_TYPE_INNER = "1";

    public NoticeDialog(Activity activity) {
        super(activity);
    }

    /**
     * Returns the built dialog without showing it, and the caller calls show(). The button label
     * is fixed and the title comes from the arguments.
     */
    public static NoticeDialog newNoticeDialog(final Activity activity, final String url, String title, String content,
                                               String align, final View.OnClickListener onClick, final String urlType) {
        final NoticeDialog dialog = new NoticeDialog(activity);
        // The title is drawn inside the content instead. This call must come before setContentView
        // or the window rejects it.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        // A caller-given action (e.g. leaving the app during maintenance) can only be reached
        // through the button.
        dialog.setCancelable(onClick == null);

        // There is 20dp of padding around the whole dialog. The content gets half of that, 10dp,
        // above and below.
        int padding = DimensionUtil.dip2px(activity, 20);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(padding, padding, padding, padding);

        TextView titleView = new TextView(activity);
        titleView.setText(title);
        titleView.setTextSize(18);
        titleView.setTextColor(Color.BLACK);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setGravity(Gravity.CENTER_HORIZONTAL);
        root.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Long content scrolls while the title and the button stay in view.
        ScrollView scrollView = new ScrollView(activity);
        TextView contentView = new TextView(activity);
        contentView.setText(content);
        contentView.setTextSize(15);
        contentView.setTextColor(Color.DKGRAY);
        contentView.setPadding(0, padding / 2, 0, padding / 2);
        // A null or unknown align value falls back to left.
        if ("center".equals(align)) {
            contentView.setGravity(Gravity.CENTER_HORIZONTAL);
        } else if ("right".equals(align)) {
            contentView.setGravity(Gravity.RIGHT);
        } else {
            contentView.setGravity(Gravity.LEFT);
        }
        // With an empty url the content does not react to taps.
        if (!TextUtils.isEmpty(url)) {
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openUrl(activity, url, urlType);
                }
            });
        }
        scrollView.addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Height 0 with weight 1 lets the scroll view take whatever space the title and the button
        // leave.
        root.addView(scrollView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        Button button = new Button(activity);
        button.setText("确定");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a listener the dialog stays open, and dismissing it is left to the
                // listener.
                if (onClick != null) {
                    onClick.onClick(v);
                } else {
                    dialog.dismiss();
                }
            }
        });
        root.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        dialog.setContentView(root);
        return dialog;
    }

    /**
     * Opens a notice link: url_type "1" in GmPageActivity, otherwise with the system browser.
     */
    static void openUrl(Activity activity, String url, String urlType) {
        Intent intent;
        // Any other urlType, including null, opens in the browser.
        if (URL_TYPE_INNER.equals(urlType)) {
            intent = new Intent(activity, GmPageActivity.class);
            intent.putExtra("gm_url", url);
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        }
        activity.startActivity(intent);
    }
}
