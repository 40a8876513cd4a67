/*
 * Builds a titleless update prompt with a transparent background from the update_dialog layout.
 * The "later" button is hidden when the update is forced. Callers attach one click listener and
 * tell the two buttons apart by their integer tags.
 */
package com.welvotia.common.service.update.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.welvotia.utils.ui.FindResHelper;

public class UpdateDialog extends Dialog {

	TextView updateInfo;
	TextView update;
	TextView cancel;
	Context mContext;
	boolean mForce=false;

	public UpdateDialog(Context context, boolean isForce) {
		super(context);
		mContext = context;
		this.setCanceledOnTouchOutside(false);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 设置布局透明
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		setContentView(FindResHelper.RLayout("update_dialog"));
		updateInfo = (TextView) findViewById(FindResHelper.RId("update_content_lb"));
		cancel = (TextView) findViewById(FindResHelper.RId("btnUpdateLater"));
		// A forced update hides only the later button; a view set to GONE gets no taps, though it
		// still receives the shared listener.
		if (isForce) {
		   mForce = true;
		   cancel.setVisibility(View.GONE);
		}
	    update = (TextView) findViewById(FindResHelper.RId("btnUpdateNow"));
		
		// These tags let the single listener tell the buttons apart: 0 is later, 1 is update now.
		cancel.setTag(0);
		update.setTag(1);
	}

	public void setOnClickListener(View.OnClickListener onClickListener) {
		cancel.setOnClickListener(onClickListener);
		update.setOnClickListener(onClickListener);
	}


	public void setUpdateInfo(String info) {
		updateInfo.setText(info);
	}
}
