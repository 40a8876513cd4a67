/*
 * Covers the app for two seconds with a full-screen black overlay holding the centred
 * "health_splash" drawable, then asks JHSDK for the user agreement, then starts the game activity
 * and finishes. The overlay is added straight through the WindowManager, and the splashView and
 * windowManager fields carry it to a main-looper Handler that removes it after the delay. The game
 * activity's class name is read from the "QX_MAIN" application meta-data entry.
 */
package com.ixvotec.gameclient;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.welvotia.common.JHSDK;
import com.welvotia.utils.callback.Callback1;

public class SplashActivity extends Activity{

	WindowManager windowManager;
	/**
	 * Built only once; a repeated showHealthySplash call reuses it and just schedules another
	 * dismissal.
	 */
	RelativeLayout splashView;
	@Override
	protected void onNewIntent(Intent intent){
		super.onNewIntent(intent);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The result passed as agreed is not examined, so any agreement answer leads to the
		// launch.
		showHealthySplash(SplashActivity.this, new Callback1() {
			@Override
			public void onCallBack(Object unused) {
				JHSDK.getInstance().userAgreement(SplashActivity.this, new Callback1() {
					@Override
					public void onCallBack(Object agreed) {
						// Launch and finish run on the UI thread whichever thread delivers the
						// agreement callback.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								goGameActivity();
								finish();
							}
						});
					}
				});
				
			}
		});
		
	}
	
	public void showHealthySplash(final Activity activity, final Callback1 callback) {
		// Bound to the main looper, so handleMessage runs on the UI thread and the runOnUiThread
		// block inside executes at once, removing the overlay before callback runs.
		final Handler handler = new Handler(activity.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (splashView != null && windowManager != null) {
							splashView.setVisibility(View.GONE);
							splashView.removeAllViews();
							// Exceptions from removeView, such as for a view no longer attached,
							// are ignored.
							try {
								windowManager.removeView(splashView);
							} catch (Exception e) {
							}
						}
					}
				});
				//加载主页面代码
				if (activity.isFinishing() || activity.isDestroyed()) {
					return;
				}
				// Reached only while the activity is live, so no agreement request or launch
				// starts on a closing activity; the overlay is removed either way.
				callback.onCallBack(null);
			}
		};
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				//创建RelativeLayout
				if (splashView == null) {
					splashView = new RelativeLayout(activity);
					splashView.setBackgroundColor(Color.BLACK);
					splashView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
					//创建ImageView
					ImageView splashIV = new ImageView(activity);
					// getIdentifier returns 0 when no such drawable exists, which leaves the image
					// without a background.
					int resid = activity.getResources().getIdentifier("health_splash", "drawable", activity.getPackageName());
					splashIV.setBackgroundResource(resid);
					RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					imageParams.addRule(RelativeLayout.CENTER_IN_PARENT);
					splashView.addView(splashIV, imageParams);
					//创建参数
					WindowManager.LayoutParams params = new WindowManager.LayoutParams();
					// Not focusable, so key events such as Back still reach the activity
					// underneath.
					params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
					params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
					params.width = WindowManager.LayoutParams.MATCH_PARENT;
					params.height = WindowManager.LayoutParams.MATCH_PARENT;
					params.x = 0;
					params.y = 0;
					params.gravity = Gravity.LEFT | Gravity.TOP;
					windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
					windowManager.addView(splashView, params);
				}
				//延迟发送Msg
				handler.sendEmptyMessageDelayed(1, 2000);
			}
		});
	}

	
	public void goGameActivity() {
		try {
			// When the meta-data lookup fails, the empty name makes Class.forName throw
			// ClassNotFoundException, which is only printed; onCreate still finishes the splash
			// afterwards.
			final Class mainActivityClass = Class.forName(getMainActivityName(this));
			startActivity(new Intent(this, mainActivityClass));
			finish();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}
	public String getMainActivityName(Context context) {
		PackageManager packageManager = context.getPackageManager();
		try {
			ApplicationInfo info = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// metaData is null when the manifest has no meta-data, and getString returns null when
			// the "QX_MAIN" key is absent.
			return info.metaData.getString("QX_MAIN");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}
}
