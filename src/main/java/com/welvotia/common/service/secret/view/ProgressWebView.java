package com.welvotia.common.service.secret.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.welvotia.utils.ui.DimensionUtil;

/**
 * WebView with a thin horizontal progress bar along its top edge, following the page progress
 * until the caller sets a WebChromeClient of its own.
 */
public class ProgressWebView extends WebView {
    private ProgressBar progressBar;
    private boolean progressBarVisible = true;

    public ProgressWebView(Context context) {
        super(context);
        // The horizontal style gives a determinate bar. Max 100 matches WebChromeClient progress,
        // which runs from 0 to 100.
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        // WebView lays out its children as an AbsoluteLayout, so x 0 and y 0 pin the 3dp bar to
        // the top edge.
        progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                DimensionUtil.dip2px(context, 3), 0, 0));
        addView(progressBar);
        // Setting another WebChromeClient replaces this one, and the bar then stops updating.
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar hides at 100 or while turned off. Otherwise every progress event shows
                // it again.
                if (newProgress >= 100 || !progressBarVisible) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
            }
        });
    }

    /**
     * false hides the bar for good; true lets it show again while a page loads.
     */
    public void setProgressBarVisible(boolean visible) {
        progressBarVisible = visible;
        // Turning it back on shows nothing until the next progress event.
        if (!visible) {
            progressBar.setVisibility(View.GONE);
        }
    }
}
