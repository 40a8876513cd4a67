/*
 * Demo screen that drives a game SDK from a column of buttons. onCreate initialises the JHSDK
 * singleton with non-landscape init parameters and a listener, then builds the buttons in code.
 * Each click is routed by view id through onClick to a login, logout, payment, role-event or
 * extension-function call, all filled with fixed sample values. The lifecycle, result, permission
 * and configuration callbacks are forwarded to the same singleton after each super call. The
 * listener stores the logged-in user id in a static field and closes the screen when the SDK
 * reports that exit succeeded.
 */
package com.welvotia.demo;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.welvotia.common.JHExtend;
import com.welvotia.common.JHSDK;
import com.welvotia.common.model.JHInitParams;
import com.welvotia.common.model.JHOrder;
import com.welvotia.common.model.JHRoleData;
import com.welvotia.common.model.User;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity implements View.OnClickListener{

    /**
     * Set in onCreate. onKeyDown, onClick and onRequestPermissionsResult all use it, so they rely
     * on onCreate having run first.
     */
    private JHSDK sdk;
    /**
     * Kept as a field so the permission callback can run init again with the same parameters.
     */
    private JHInitParams initInfo;
    /**
     * Static, so one value is shared by every instance of this screen. It is written only in
     * onLoginSuccess.
     */
    private static String sdkGuid;
    /**
     * This one listener is passed to every init call. Only login success, logout and exit success
     * have bodies.
     */
    private JHSDK.onSDKListener sdkCallBack = new JHSDK.onSDKListener() {

		@Override
		public void onInitSuccess() {

		}

		@Override
		public void onInitFailed(int code, String msg) {

		}

		@Override
		public void onLoginSuccess(User user) {
			sdkGuid = user.userId;
		}

		@Override
		public void onLoginFailed(int state, String msg) {

		}

		@Override
		public void onPaySuccess(JHOrder order) {
		}

		@Override
		public void onPayFailed(int code, String msg) {
		}

		@Override
		public void onLogout() {
			Log.d("qxyx","注销成功");
		}

		@Override
		public void onExitSuccess() {
			// After the SDK's exit view confirms, this closes the Activity. It is the alternative
			// to the back key's direct finish.
			finish();
		}};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Must come before setContentView, which initView calls. Requesting a window feature after
        // content is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		initInfo = new JHInitParams();
        initInfo.setLandScape(false);
        sdk = JHSDK.getInstance();
        // init is called before initView, so no button can be pressed until initialisation has
        // been requested. The result arrives in sdkCallBack.
        sdk.init(this, initInfo,sdkCallBack);
        initView();
	}

	/**
	 * Builds a ScrollView holding one vertical LinearLayout. Each button's id is the case value
	 * that onClick switches on; for example, id 3 runs the sample payment.
	 */
	private void initView(){
		ScrollView scrollView = new ScrollView(this);
		LinearLayout buttonList = new LinearLayout(this);
		buttonList.setOrientation(LinearLayout.VERTICAL);
		setContentView(scrollView);
		Button loginButton = new Button(this);
		loginButton.setText("登陆");
		loginButton.setId(0);
		loginButton.setOnClickListener(this);
		buttonList.addView(loginButton);
		Button logoutButton = new Button(this);
		logoutButton.setText("退出SDK登陆");
		logoutButton.setId(1);
		logoutButton.setOnClickListener(this);
		buttonList.addView(logoutButton);
		
		Button payButton= new Button(this);
		payButton.setText("充值1元");
		payButton.setId(3);
		payButton.setOnClickListener(this);
		buttonList.addView(payButton);
		Button roleCreateButton= new Button(this);
		roleCreateButton.setText("角色等创建");
		roleCreateButton.setId(7);
		roleCreateButton.setOnClickListener(this);
		buttonList.addView(roleCreateButton);
		Button roleLoginButton= new Button(this);
		roleLoginButton.setText("角色登录");
		roleLoginButton.setId(8);
		roleLoginButton.setOnClickListener(this);
		buttonList.addView(roleLoginButton);
		Button roleLevelButton= new Button(this);
		roleLevelButton.setText("角色等级变化");
		roleLevelButton.setId(9);
		roleLevelButton.setOnClickListener(this);
		buttonList.addView(roleLevelButton);
		Button realNameButton= new Button(this);
		realNameButton.setText("实名认证");
		realNameButton.setId(11);
		realNameButton.setOnClickListener(this);
		buttonList.addView(realNameButton);
		// The last two buttons are added after the list is attached to the ScrollView. They still
		// appear, because addView on an attached layout requests a new layout pass.
		scrollView.addView(buttonList);
		
		Button switchParamsButton= new Button(this);
		switchParamsButton.setText("切换参数");
		switchParamsButton.setId(12);
		switchParamsButton.setOnClickListener(this);
		buttonList.addView(switchParamsButton);
		Button hardCoreButton= new Button(this);
		hardCoreButton.setText("硬核渠道好评");
		hardCoreButton.setId(13);
		hardCoreButton.setOnClickListener(this);
		buttonList.addView(hardCoreButton);

	}
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event){
		if(keyCode==KeyEvent.KEYCODE_BACK){
			// The back key is consumed on both paths. If the SDK has an exit view it is shown, and
			// exit success finishes the Activity; otherwise the Activity finishes at once.
			if (sdk.hasExitView()) {
				sdk.showExitView(this);
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Like the other lifecycle overrides, this calls super first and then hands the same event to
	 * the SDK singleton.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		JHSDK.getInstance().onNewIntent(intent);
	}

	@Override
	protected void onStart() {
		super.onStart();
		JHSDK.getInstance().onStart(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		JHSDK.getInstance().onRestart(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		JHSDK.getInstance().onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JHSDK.getInstance().onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		JHSDK.getInstance().onStop(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		JHSDK.getInstance().onDestroy(this);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		JHSDK.getInstance().onConfigurationChanged(newConfig);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		JHSDK.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		JHSDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);

		// The SDK is initialised whether or not the permission was granted
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
			sdk.init(this,initInfo,sdkCallBack);
		}else {
			sdk.init(this,initInfo,sdkCallBack);
		}
	}
	@Override
	public void onClick(View v) {
		// Dispatches on the ids assigned in initView.
		switch (v.getId()){
		case 0:
			sdk.login(MainActivity.this);
			break;
		case 1:
			// logout runs on a new worker thread. Every other SDK call in this switch runs on the
			// UI thread that delivers the click.
			new Thread(new Runnable() {
				@Override
				public void run() {
					sdk.logout(MainActivity.this);
				}
			}).start();

			break;

			case 3:
				JHOrder order = new JHOrder();
				order.setServerId("1");
				order.setRoleId("1");
				order.setRoleName("角色名");
				order.setRate(10);
				order.setProductName("元宝");
                order.setServerName("服务器名");
				order.setCallBackInfo("extra");
				order.setProductId("1202");
				order.setCallbackURL("http://pay-notify.example/platform_api/notify.php");
				// The CP order id is the current time in whole seconds. For example, 1700000000123
				// ms becomes "1700000000", so two taps within the same second produce the same id.
				order.setCpOrderId(System.currentTimeMillis() / 1000+ "");
				order.setLastMoney("0");
                order.setRoleLevel("1");
                order.setSociaty("帮派名字");
                order.setVipLevel("1");
				order.setAmount(600);
				sdk.pay(this, order);
				break;
			case 7:
                JHRoleData data = new JHRoleData();
                data.setRoleId("1");
                data.setRoleName("角色名");
                data.setRoleLevel("1");
                data.setServceId("1");
                data.setServceName("所在服名");
                data.setVipLevel("1");
                data.setUserMoney("100");
                // The creation time is in milliseconds, unlike the seconds used for the order id.
                data.setRoleCTime(System.currentTimeMillis()+"");
                sdk.roleCreate(this, data);
                break;
			case 8:
				JHRoleData data2 = new JHRoleData();
				data2.setRoleId("1");
				data2.setRoleName("角色名");
				data2.setRoleLevel("1");
				data2.setServceId("1");
				data2.setServceName("所在服名");
				data2.setVipLevel("1");
				data2.setUserMoney("100");
				// Uses the same sample role as role creation but without a creation time.
				sdk.roleLogin(this, data2);
				break;
			case 9:
				JHRoleData data3 = new JHRoleData();
				data3.setRoleId("1");
				data3.setRoleName("角色名");
				data3.setRoleLevel("1");
				data3.setServceId("1");
				data3.setServceName("所在服名");
				data3.setVipLevel("1");
				data3.setUserMoney("100");
				// Same role fields as role login, reported as a level change.
				sdk.roleLevelUp(this, data3);
				break;
			case 11:
				verifyRealName();
				break;
			case 12:
				// Extension function 1: switch parameters
				JHExtend.getInstance().callFunctionWithParamsCallBack(this, 1,null);
				break;
		}
	}
	private void verifyRealName() {
		final MainActivity activity = this;
		// Called from onClick on the UI thread, runOnUiThread runs this block immediately instead
		// of posting it.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Extension function 105: real-name information query
				if(JHExtend.getInstance().isFunctionSupported(105)){
					JHExtend.getInstance().callFunctionWithParamsCallBack(activity,
							105,
							new JHExtend.ExtendCallBack() {
								@Override
								public void onSuccess(Object... objects) {
									// The first result is cast to JSONObject, so any other type
									// there throws ClassCastException.
									if(objects!=null && objects.length > 0){
										JSONObject jsonObject = (JSONObject) objects[0];
										Log.d("json","=========="+jsonObject.toString());
										try {
											// These values are read and discarded. A missing key
											// throws JSONException, which the empty catch
											// swallows, and the remaining reads are skipped.
											jsonObject.getString("uid");
											jsonObject.getInt("age");
											jsonObject.getBoolean("realName");
											jsonObject.getBoolean("resumeGame");
											jsonObject.getString("other");
										}catch (JSONException e){

										}
									}
								}

								@Override
								public void onFailed(Object... objects) {

								}
							});
				}else {
					// On channels that do not support function 105, the click only writes a log
					// line.
					Log.d("main","==========此渠道暂不支持功能");
				}
			}
		});

	}

}
