/*
 * RealNameRequest stores the caller's callback in a static field and starts the activity, which
 * builds its form in code. submit checks that both fields are filled, sends them, and handles the
 * reply on the UI thread through the stored callback. Because the callback is static, only the
 * callback from the most recent request is kept.
 */
package com.welvotia.common.service.realname.impl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvotia.common.JHExtend;
import com.welvotia.common.api.ApiClient;
import com.welvotia.utils.httpdns.HttpsRequest;
import com.welvotia.utils.httpdns.ResultInfo;
import com.welvotia.utils.ui.DimensionUtil;
import com.welvotia.utils.ui.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * Real-name form: name and ID number, sent with realNameApply ("mode" 1 = submit, the query
 * SDKManager makes uses mode 2). Code 0 reports onSuccess and closes; a refusal reports onFailed
 * with the server's message and leaves the form open for another try.
 */
public class DalvotorRealNameActivity extends Activity {
    /**
     * Static because the system creates the activity from an Intent, which cannot carry this
     * object; each RealNameRequest replaces it, and nothing here clears it.
     */
    private static JHExtend.ExtendCallBack callBack;

    private EditText nameEdit;
    private EditText idCardEdit;

    /**
     * Sets the callback before startActivity, so it is already in place by the time submit can
     * run.
     */
    public static void RealNameRequest(Activity activity, JHExtend.ExtendCallBack realNameCallBack) {
        callBack = realNameCallBack;
        activity.startActivity(new Intent(activity, DalvotorRealNameActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int padding = DimensionUtil.dip2px(this, 20);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);

        TextView titleView = new TextView(this);
        titleView.setText("实名认证");
        titleView.setTextSize(18);
        root.addView(titleView);

        nameEdit = new EditText(this);
        nameEdit.setHint("请输入真实姓名");
        nameEdit.setSingleLine(true);
        root.addView(nameEdit, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        idCardEdit = new EditText(this);
        idCardEdit.setHint("请输入身份证号码");
        idCardEdit.setSingleLine(true);
        root.addView(idCardEdit, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        Button submit = new Button(this);
        submit.setText("提交");
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        root.addView(submit, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(root);
    }

    private void submit() {
        String name = nameEdit.getText().toString().trim();
        String idCard = idCardEdit.getText().toString().trim();
        // Empty or space-only input stops here with a toast; no request is sent and the callback
        // is not called.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(idCard)) {
            ToastUtil.getToastUtil().showToast("请填写真实姓名和身份证号码");
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("mode", "1");
        params.put("real_name", name);
        params.put("id_card", idCard);
        ApiClient.getInstance(this).realNameApply(params, new HttpsRequest.ResultInfoCallBack() {
            @Override
            public void onFinish(final ResultInfo resultInfo) {
                // The reply may arrive off the main thread, so runOnUiThread keeps the toast, the
                // callback and finish on the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only code 0 counts as success; any other code, e.g. 1, goes to the
                        // failure branch.
                        if (resultInfo.code == 0) {
                            JSONObject jsonObject = new JSONObject();
                            try {
                                // The success JSON carries code 0 and, when the server sent one,
                                // msg; a null msg leaves that key out.
                                jsonObject.put("code", 0);
                                jsonObject.put("msg", resultInfo.msg);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (callBack != null) {
                                callBack.onSuccess(jsonObject);
                            }
                            finish();
                        } else {
                            // The form stays open with its fields kept, so the user can correct
                            // them and press 提交 again.
                            ToastUtil.getToastUtil().showToast(resultInfo.msg);
                            if (callBack != null) {
                                callBack.onFailed(resultInfo.msg);
                            }
                        }
                    }
                });
            }
        });
    }
}
