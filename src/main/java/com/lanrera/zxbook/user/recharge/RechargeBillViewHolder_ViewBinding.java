/*
 * Looks up the bill holder's title, time and amount views by id when constructed, and sets them
 * back to null on unbind. A second unbind throws IllegalStateException, because the first call
 * already cleared the target.
 */
package com.lanrera.zxbook.user.recharge;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;

public class RechargeBillViewHolder_ViewBinding implements Unbinder {
	private RechargeBillViewHolder target;

	public RechargeBillViewHolder_ViewBinding(RechargeBillViewHolder target, View source) {
		this.target = target;

		// findRequiredViewAsType fails if the id is missing from the layout or the view is not a
		// TextView.
		target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
		target.mTvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'mTvTime'", TextView.class);
		target.mTvAmount = Utils.findRequiredViewAsType(source, R.id.tv_amount, "field 'mTvAmount'", TextView.class);
	}

	@Override
	public void unbind() {
		RechargeBillViewHolder target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.mTvTitle = null;
		target.mTvTime = null;
		target.mTvAmount = null;
	}
}
