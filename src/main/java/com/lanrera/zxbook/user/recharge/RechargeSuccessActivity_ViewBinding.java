/*
 * Fills the seven view fields of RechargeSuccessActivity by finding each id under the given root
 * view and casting the view to the field's type. unbind sets all of them back to null. A missing
 * or wrongly typed view fails in the constructor at bind time, not later when the field is used.
 */
package com.lanrera.zxbook.user.recharge;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.view.CommonTitleView;

public class RechargeSuccessActivity_ViewBinding implements Unbinder {
  private RechargeSuccessActivity target;

  /**
   * Each lookup passes a field description that ButterKnife puts into its error message when the
   * view cannot be found or cast.
   */
  public RechargeSuccessActivity_ViewBinding(RechargeSuccessActivity target, View source) {
    this.target = target;

    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.title_view, "field 'mTitleView'", CommonTitleView.class);
    target.mCoinsTip = Utils.findRequiredViewAsType(source, R.id.coins_tip, "field 'mCoinsTip'", TextView.class);
    target.mBtnComplete = Utils.findRequiredViewAsType(source, R.id.btn_complete, "field 'mBtnComplete'", TextView.class);
    target.mBtnRechargeContinue = Utils.findRequiredViewAsType(source, R.id.btn_recharge_continue, "field 'mBtnRechargeContinue'", TextView.class);
    target.mModuleTip = Utils.findRequiredViewAsType(source, R.id.module_tip, "field 'mModuleTip'", TextView.class);
    target.mModuleContainer = Utils.findRequiredViewAsType(source, R.id.module_container, "field 'mModuleContainer'", FrameLayout.class);
    target.mRecommendList = Utils.findRequiredViewAsType(source, R.id.recommend_list, "field 'mRecommendList'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    RechargeSuccessActivity target = this.target;
    // unbind may run only once. target is cleared before the fields, so a second call throws
    // instead of repeating the work.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleView = null;
    target.mCoinsTip = null;
    target.mBtnComplete = null;
    target.mBtnRechargeContinue = null;
    target.mModuleTip = null;
    target.mModuleContainer = null;
    target.mRecommendList = null;
  }
}
