/*
 * Shows a full-screen MainView inside the activity_hongbao layout, with Up navigation turned on.
 * If the layout has a fakeStatusBar placeholder view, that view is made as tall as the system
 * status bar before setStatusBar runs. getStatusBarHeight reads that height from the platform
 * resources. loadData does nothing.
 */
package com.alvonix.weather.ui.hb;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.alvonix.weather.R;
import com.alvonix.weather.ui.base.BaseActivity;
import com.mirenor.client.MainView;

public class HongbaoActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_hongbao;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

        setDisplayHomeAsUpEnabled(true);

        final View fakeStatusBar = findView(R.id.fakeStatusBar);
        // The placeholder is optional here. When it is missing, the resize and the setStatusBar
        // call are both skipped.
        if (fakeStatusBar != null) {
            ViewGroup.LayoutParams layoutParams = fakeStatusBar.getLayoutParams();
            layoutParams.height = getStatusBarHeight(this);
            fakeStatusBar.setLayoutParams(layoutParams);
            setStatusBar();
        }

        // The cast requires contentLayout to be a LinearLayout in activity_hongbao.
        final LinearLayout contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
        MainView mainView = new MainView(this);
        // Both MATCH_PARENT sizes make MainView fill the container.
        contentLayout.addView(mainView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    protected int getMenuId() {
        return 0;
    }



    /**
     * 获取状态栏高度
     *
     * @param context context
     * @return 状态栏高度的像素值
     */
    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        // The lookup uses the platform's own "android" package. It returns 0 when no such dimen
        // exists, and getDimensionPixelSize then throws Resources.NotFoundException.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resources.getDimensionPixelSize(resourceId);
    }



    @Override
    protected void loadData() {

    }

}
