/*
 * A 40dp square icon view that lives in a system overlay window. While the finger is down, touch
 * handling moves the window with the finger. On release, the window snaps to the left or right
 * screen edge, and a release within 35 pixels of the press also counts as a tap that is passed to
 * FloatWindowManager. The view gets its WindowManager from FloatWindowManager. It must receive its
 * layout params through setParams before any touch or position update, because every move writes
 * into those params and calls updateViewLayout. The constructor sets the static viewWidth and
 * viewHeight, which the manager reads when sizing the overlay, so an instance must exist before
 * those params are built.
 */
package com.welvotia.common.service.floatview;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welvotia.utils.ui.DimensionUtil;

/**
 * 悬浮窗窗口类
 */
public class FloatWindow extends LinearLayout {

    private static final String TAG = "FloatWindow";

    /**
     * 记录小悬浮窗的宽度
     */
    public static  int viewWidth;
    /**
     * 记录小悬浮窗的高度
     */
    public static  int viewHeight;
    /**
     * 记录系统状态栏的高度
     */
    private static int statusBarHeight;
    /**
     * 用于更新小悬浮窗的位置
     */
    private WindowManager windowManager;
    /**
     * 小悬浮窗的参数
     */
    private   WindowManager.LayoutParams mParams;
    private int screenWidth;

    /**
     * 记录当前手指位置在屏幕上的横坐标值
     */
    private float xInScreen;
    /**
     * 记录当前手指位置在屏幕上的纵坐标值
     */
    private float yInScreen;
    /**
     * 记录手指按下时在屏幕上的横坐标的值
     */
    private float xDownInScreen;
    /**
     * 记录手指按下时在屏幕上的纵坐标的值
     */
    private float yDownInScreen;
    /**
     * 记录手指按下时在小悬浮窗的View上的横坐标的值
     */
    private float xInView;
    /**
     * 记录手指按下时在小悬浮窗的View上的纵坐标的值
     */
    private float yInView;

    private long  lastMillis ;
    private Activity mContext;

    /**
     * 游戏id
     */
    private String gameId;
    /**
     * 渠道id
     */
    private String fromId;
    private View.OnClickListener mListern;

    ImageView imageView;

    public FloatWindow(Activity context) {
        super(context);
        try {
            mContext = context;
            windowManager = FloatWindowManager.getWindowManager(context);
            // The same converted size is written to both statics, so every instance and the
            // manager share one width and height.
            viewHeight = viewWidth =DimensionUtil.dip2px(context,40);
            imageView = new ImageView(context);
            imageView.setLayoutParams(new LayoutParams(viewWidth, viewHeight));
            // The drawable is looked up by name at runtime; a missing name gives id 0, which
            // leaves the view with no background.
            imageView.setBackgroundResource(context.getResources().getIdentifier("dalvotor_suspend_n", "drawable", context.getPackageName()));
            addView(imageView);
        } catch (Exception e ){
            // Failures are only printed, so the view can end up without its icon child.
            e.printStackTrace();
        }
    }

    /**
     * 触摸悬浮窗响应事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every action returns true, which keeps this view receiving the later MOVE and UP events
        // of the same gesture.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 手指按下时记录必要数据
                xInView = event.getX();
                yInView = event.getY();
                xDownInScreen = event.getRawX();
                yDownInScreen = event.getRawY();
                // Seeding the current screen position with the down point means a tap with no MOVE
                // measures zero distance on UP.
                xInScreen = event.getRawX();
                yInScreen =event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                xInScreen = event.getRawX();
                yInScreen = event.getRawY();
                imageView.setBackgroundResource(mContext.getResources().getIdentifier("dalvotor_suspend_n", "drawable", mContext.getPackageName()));
                // 手指移动的时候更新小悬浮窗的位置
                if(xInScreen != xDownInScreen || yInScreen != yDownInScreen ){
                    updateViewPosition();
                }
                break;
            case MotionEvent.ACTION_UP:
                // Width is read at release time, so a rotation since the press is reflected.
                screenWidth = windowManager.getDefaultDisplay().getWidth();
                // UP does not refresh xInScreen, so distance is measured to the last MOVE
                // position, and it is taken before updateLogoWindow overwrites xInScreen.
                float xMove = Math.abs(xDownInScreen - xInScreen);
                float yMove = Math.abs(yDownInScreen - yInScreen);
                // 手指离开屏幕时，将悬浮窗贴靠到较近的屏幕边缘
                updateLogoWindow(screenWidth);
                // Down at (100,200) with a last move at (120,210) gives 20 and 10, both under 35,
                // so it counts as a tap; the edge snap has already run.
                if (xMove < 35 && yMove < 35) {
                    // 移动距离很小，视为点击
                   createPopupWindow();
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * 初始化悬浮窗口
     */
    public void updateInitWindow(int x ,int y) {
        try {
            mParams.x = x;
            mParams.y = y -1;
            windowManager.updateViewLayout(this, mParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 更新悬浮窗口在屏幕边缘
     */
    private void updateLogoWindow(int sreenWidth) {
        try {
            if (xDownInScreen > xInScreen) {
                if (xInScreen <=  sreenWidth / 2) {
                    xInScreen = 0;
                } else {
                    xInScreen = sreenWidth;
                }
                updateViewPosition();
            } else if (xDownInScreen <  xInScreen) {
                if (xInScreen <= sreenWidth / 2) {
                    xInScreen = 0;
                } else {
                    xInScreen = sreenWidth;
                }
                updateViewPosition();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 创建弹窗
     */
    private void createPopupWindow() {
        try {
            int location[] = new int[2];
            getLocationOnScreen(location);
            if (System.currentTimeMillis()-lastMillis >500) {
                FloatWindowManager.switchPopupWindow(mContext);
                lastMillis=System.currentTimeMillis();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * The params reference is stored as given. When the manager passes its static params, drag
     * updates here change the manager's stored position too.
     */
    public void setParams(WindowManager.LayoutParams params) {
        try {
            this.mParams = params;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 更新小悬浮窗在屏幕中的位置。
     */
    private void updateViewPosition() {
        try {
            mParams.x = (int) (xInScreen - xInView);
            mParams.y = (int) (yInScreen - yInView );
            windowManager.updateViewLayout(this, mParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
