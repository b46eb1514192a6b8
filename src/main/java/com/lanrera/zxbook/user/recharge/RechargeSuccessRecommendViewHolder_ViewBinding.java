/*
 * Finds the cover, name and corner mark views inside a recommendation cell and assigns them to the
 * holder's fields. It fails at once if a view is absent or of another type. unbind sets the fields
 * back to null.
 */
package com.lanrera.zxbook.user.recharge;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.view.CornerMarkView;
import com.lanrera.zxbook.view.StrokeImageView;

public class RechargeSuccessRecommendViewHolder_ViewBinding implements Unbinder {
  private RechargeSuccessRecommendViewHolder target;

  public RechargeSuccessRecommendViewHolder_ViewBinding(RechargeSuccessRecommendViewHolder target,
      View source) {
    this.target = target;

    target.mBookView = Utils.findRequiredViewAsType(source, R.id.book_view, "field 'mBookView'", StrokeImageView.class);
    target.mName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'mName'", TextView.class);
    target.mMarkView = Utils.findRequiredViewAsType(source, R.id.view_corner_mark, "field 'mMarkView'", CornerMarkView.class);
  }

  @Override
  public void unbind() {
    RechargeSuccessRecommendViewHolder target = this.target;
    // A second unbind throws, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBookView = null;
    target.mName = null;
    target.mMarkView = null;
  }
}
