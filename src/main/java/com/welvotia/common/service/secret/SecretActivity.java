package com.welvotia.common.service.secret;

import android.app.Activity;
import android.os.Bundle;

import com.welvotia.common.service.SDKManager;
import com.welvotia.common.ui.SecretPopupWindow;

/**
 * Privacy-agreement screen started by SDKManager.showCommonSecretAgreeView. It shows the privacy
 * popup; on agree (the popup stores the consent itself) the answer goes back to SDKManager as
 * onActivityResult(SECRET_REQUEST_CODE) and this screen closes. Cancel in the popup ends the app.
 */
public class SecretActivity extends Activity {

    /**
     * The view is only a host window for the popup. The listener covers agree only, because cancel
     * and storing the consent are handled by the popup itself.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The popup needs the window token, which exists only once the decor view is attached.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                SecretPopupWindow.getInstance().show(SecretActivity.this, new SecretPopupWindow.OnAgreeSecretListener() {
                    @Override
                    public void onAgree() {
                        // The answer goes straight to SDKManager rather than through setResult.
                        // The data argument is always null here.
                        SDKManager.getInstance().onActivityResult(SDKManager.SECRET_REQUEST_CODE, RESULT_OK, null);
                        finish();
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        // This runs on every exit, whether after agree or not, so the shared popup instance is
        // torn down together with the screen that showed it.
        SecretPopupWindow.getInstance().destroy();
        super.onDestroy();
    }
}
