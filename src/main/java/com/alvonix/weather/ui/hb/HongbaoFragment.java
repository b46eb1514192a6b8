/*
 * Tab page that shows the same layout and MainView as HongbaoActivity. It sizes the fakeStatusBar
 * placeholder to the status bar height in a task queued on that view. getIconResId and getTitle
 * supply the tab's icon and label. Each time the tab becomes visible to the user,
 * setUserVisibleHint shows the ad dialog if FuncEnable.hasAd allows it for the host activity.
 */
package com.alvonix.weather.ui.hb;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.alvonix.weather.R;
import com.alvonix.weather.config.FuncEnable;
import com.alvonix.weather.ui.base.BaseFragment;
import com.alvonix.weather.ui.base.TabFragment;
import com.alvonix.weather.ui.reading.AlertAdDialogUtils;
import com.alvonix.weather.utils.SizeUtils;
import com.mirenor.client.MainView;
import com.obmevel.android.common.async.Implementable;

public class HongbaoFragment extends BaseFragment implements TabFragment {


  private static final String TAG = "HongbaoFragment";


  @Override
  protected int getLayoutId() {
    return R.layout.activity_hongbao;
  }

  @Override
  protected void onViewInit() {
    final View fakeStatusBar = findView(R.id.fakeStatusBar);
    // Unlike the activity, this does not null-check fakeStatusBar, so the layout must contain it.
    // The resize is queued with post and runs later on the UI thread.
    fakeStatusBar.post(new Implementable("setStatusBarHeight") {
      @Override
      public void implement() {
        ViewGroup.LayoutParams layoutParams = fakeStatusBar.getLayoutParams();
        layoutParams.height = SizeUtils.getStatusBarHeight(getActivity());
        fakeStatusBar.setLayoutParams(layoutParams);
      }
    });

    final LinearLayout contentLayout = (LinearLayout) findView(R.id.contentLayout);
    final MainView mainView = new MainView(getActivity());
    contentLayout.addView(mainView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
  }

  @Override
  protected void onLazyFetchData() {

  }

  @Override
  protected void onUserVisibilityChanged(boolean isVisibleToUser) {

  }

  @Override
  public Fragment getFragment() {
    return this;
  }

  @Override
  public int getIconResId() {
    return R.drawable.tab_hongbao_selector;
  }

  @Override
  public String getTitle() {
    return "红包";
  }

  @Override
  public boolean needStatusBar() {
    return false;
  }



  @Override
   public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);

    //进入这个页面弹出广告
    if (isVisibleToUser && getActivity() != null
        && FuncEnable.hasAd(getActivity())) {
      AlertAdDialogUtils.show(getActivity());
    }
  }

}
