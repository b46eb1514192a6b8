/*
 * A draggable overlay bubble added to the window manager above other apps. Its layout params are
 * built lazily on the first getLayoutParams call and placed at a position set by the caller or at
 * a default spot. Touch events either move it, by rewriting those params and calling
 * updateViewLayout, or, for a short tap, bring the app's task to the front or start SplashActivity
 * in a new task. setInitial affects only params created after it is called, and touch handling
 * relies on getLayoutParams having already created wmParams.
 */
package com.alvonix.weather.ui.floating;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.alvonix.weather.ui.SplashActivity;

import java.lang.reflect.Field;
import java.util.List;

public class FloatingView extends RelativeLayout {

    private static final String TAG = "FloatingView";

    /**状态栏高度**/
    private int mStatusBarHeight;

    private float mDownX;
    private float mDownY;

    private long mDownTimeMillis;

    /**WindowManager**/
    private final WindowManager mWindowManager;
    /**更新WindowManager中的布局参数**/
    private WindowManager.LayoutParams wmParams;

    /**
     * -1 means unset; createLayoutParams then uses the default fraction of the screen.
     */
    private int mInitialX = -1;
    private int mInitialY = -1;

    public FloatingView(Context context) {
        this(context, null);
    }

    public FloatingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mWindowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        if (mWindowManager == null) {
            throw new IllegalStateException("get window manager failed");
        }

        // Read once here; it stays 0 if the reflective lookup fails, so y values are then not
        // offset.
        getStatusBarHeight();
    }

    public void setInitial(int x, int y){
        mInitialX = x;
        mInitialY = y;
    }

    @Override
    public synchronized WindowManager.LayoutParams getLayoutParams() {
        if (wmParams == null) {
            wmParams = createLayoutParams();
        }
        return wmParams;
    }

    public WindowManager.LayoutParams createLayoutParams() {
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        //浮动窗口总是第一图层
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else{
            if(Build.VERSION.SDK_INT<Build.VERSION_CODES.M){
                params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            }else{
                params.type = WindowManager.LayoutParams.TYPE_TOAST;
            }
        }
        params.format = PixelFormat.RGBA_8888;
        //FLAG_NOT_FOCUSABLE为了不影响通知
        params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        params.gravity = Gravity.TOP | Gravity.START;

        final DisplayMetrics dm = getResources().getDisplayMetrics();
        if (mInitialX >= 0) {
            params.x = mInitialX;
        } else {
            // Defaults, for example on a 1080x1920 display: x = 1080*7/10 = 756 and y = 1920*2/3 =
            // 1280, measured from the top-left because gravity is TOP|START.
            params.x = dm.widthPixels * 7 / 10;
        }
        if (mInitialY >= 0) {
            params.y = mInitialY;
        } else {
            params.y = dm.heightPixels * 2 / 3;
        }

        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        return params;
    }

    /**获取状态栏高度**/
    public void getStatusBarHeight(){
        try {
            // Reads the internal status_bar_height dimension id by reflection and converts it to
            // pixels; any failure is ignored.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            mStatusBarHeight = getContext().getResources().getDimensionPixelSize(x);
        } catch (Throwable e) {
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //getRawX是触摸位置相对于屏幕的坐标，getX是相对于按钮的坐标
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getRawX();
                // Y is shifted by the status bar height so that it matches the window coordinates
                // used in calculateParams.
                mDownY = event.getRawY() - mStatusBarHeight;
                mDownTimeMillis = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_MOVE:
                //更新浮动窗口位置参数
                calculateParams(wmParams, event);
                //手指移动的时候更新小悬浮球的位置
                mWindowManager.updateViewLayout(this, wmParams);
                break;
            case MotionEvent.ACTION_UP:
                float upX = event.getRawX();
                float upY = event.getRawY() - mStatusBarHeight;
                boolean isClick = false;
                // A tap means under 800 ms from down to up and under 10 px of movement on each
                // axis; for example, down at (100,200) and up at (105,207) after 300 ms counts as
                // a click.
                if (System.currentTimeMillis() - mDownTimeMillis < 800
                        && Math.abs(mDownX - upX) < 10.0 && Math.abs(mDownY - upY) < 10.0) {
                    isClick = true;

                    handleOnClick();
                }
                // Otherwise the final finger position is applied once more, so the bubble ends
                // where it was released.
                if (!isClick) {
                    //更新浮动窗口位置参数
                    calculateParams(wmParams, event);
                    //手指移动的时候更新小悬浮球的位置
                    mWindowManager.updateViewLayout(this, wmParams);
                }
                break;
        }
        // Consumes every event, so the whole gesture stays with this view.
        return true;
    }

    private WindowManager.LayoutParams calculateParams(WindowManager.LayoutParams wmParams, MotionEvent event) {
        int width = this.getMeasuredWidth();
        int height = this.getMeasuredHeight();
        // Centres the bubble on the finger: for example, raw (500,900) with a 40x40 view and a 60
        // px status bar gives x=480 and y=820. Negative values clamp to 0; the right and bottom
        // edges are not clamped.
        int x = (int) (event.getRawX() - width/2);
        int y = (int) (event.getRawY() - mStatusBarHeight - height/2);

        wmParams.x = x <= 0 ? 0 : x;
        wmParams.y = y <= 0 ? 0 : y;
        return wmParams;
    }

    private void handleOnClick() {
        try {
            // Falls back to starting SplashActivity when no task of this package is found or the
            // attempt throws; the new-task flag is needed because the context need not be an
            // activity.
            boolean ret = moveApp2Front(getContext());
            if (!ret) {
                Intent intent = new Intent(getContext(), SplashActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
            }
        } catch (Exception e) {
            Intent intent = new Intent(getContext(), SplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
        }
    }

    /**
     * 把APP提到前台
     */
    public static boolean moveApp2Front(Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null) {
                // Moves the first of up to 100 running tasks whose top activity is in this app's
                // package, with no extra flags. Any exception, such as one from a null list or a
                // null top activity, yields false.
                List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(100);
                for (ActivityManager.RunningTaskInfo runningTaskInfo : list) {
                    if (runningTaskInfo.topActivity.getPackageName().equals(context.getPackageName())) {
                        am.moveTaskToFront(runningTaskInfo.id, 0);
                        return true;
                    }
                }
            }
        } catch (Throwable e) {
            return false;
        }
        return false;
    }

}
