/*
 * Builds its form in code, prefilled with the current api_url from ConfigJsonCatchUtil and the
 * from_id from ReadFromIdApi. On 确定, each trimmed, non-empty value is written back with
 * setConfigValue. A new api_url also goes to Constants.setApiUrl so that the endpoint fields are
 * rebuilt.
 */
package com.welvotia.common.service.demo.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvotia.common.api.config.Constants;
import com.welvotia.common.api.module.fromid.ReadFromIdApi;
import com.welvotia.utils.ConfigJsonCatchUtil;
import com.welvotia.utils.ui.DimensionUtil;

/**
 * Debug dialog: shows the API address and from_id the SDK sends its requests with and lets the
 * tester change them. 确定 keeps the new values for the requests that follow (an empty field keeps
 * the configured value); 取消 changes nothing.
 */
public class MySwitchEnvironmentDialog extends DialogFragment {
    private Activity activity;

    /**
     * DialogFragment needs a public no-argument constructor so the framework can recreate it.
     */
    public MySwitchEnvironmentDialog() {
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Prefers the activity passed to setActivity; after a recreation that field is null, so
        // getActivity is used instead.
        final Activity context = activity != null ? activity : getActivity();
        int padding = DimensionUtil.dip2px(context, 20);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // The top padding is half the side padding and the bottom is 0: if 20dp comes to 40 px,
        // the sides get 40 and the top gets 20.
        layout.setPadding(padding, padding / 2, padding, 0);

        TextView apiUrlLabel = new TextView(context);
        apiUrlLabel.setText("API地址");
        layout.addView(apiUrlLabel);
        final EditText apiUrlEdit = new EditText(context);
        apiUrlEdit.setSingleLine(true);
        apiUrlEdit.setText(ConfigJsonCatchUtil.getApiUrl(context));
        layout.addView(apiUrlEdit);

        TextView fromIdLabel = new TextView(context);
        fromIdLabel.setText("from_id");
        layout.addView(fromIdLabel);
        final EditText fromIdEdit = new EditText(context);
        fromIdEdit.setSingleLine(true);
        fromIdEdit.setText(ReadFromIdApi.getRealFromId(context));
        layout.addView(fromIdEdit);

        return new AlertDialog.Builder(context)
                .setTitle("切换环境")
                .setView(layout)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Trimmed, so a field holding only spaces counts as empty and is skipped.
                        String apiUrl = apiUrlEdit.getText().toString().trim();
                        String fromId = fromIdEdit.getText().toString().trim();
                        if (!TextUtils.isEmpty(apiUrl)) {
                            ConfigJsonCatchUtil.setConfigValue("api_url", apiUrl);
                            // Needed because the endpoint fields are computed once. The base
                            // should keep its trailing slash, since setApiUrl appends paths
                            // directly.
                            Constants.setApiUrl(apiUrl);
                        }
                        if (!TextUtils.isEmpty(fromId)) {
                            // Only the config is written; ReadFromIdApi keeps no copy of its own.
                            ConfigJsonCatchUtil.setConfigValue("from_id", fromId);
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .create();
    }
}
