/*
 * Extends the parent binding. It looks up the cover title and scroll view after the parent has
 * bound its own views, and on unbind clears these two fields before calling the parent's unbind. A
 * second unbind throws IllegalStateException.
 */
package com.lanrera.zxbook.user.recharge;

import android.support.v4.widget.NestedScrollView;
import android.view.View;

import butterknife.internal.Utils;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.view.CommonTitleView;

public class RechargePlanActivity_ViewBinding extends AbsRechargePlanActivity_ViewBinding {
	private RechargePlanActivity target;

	public RechargePlanActivity_ViewBinding(RechargePlanActivity target, View source) {
		// The parent binding runs first, so the base class fields are set before this class's own.
		super(target, source);

		this.target = target;

		target.mCoverTitle = Utils.findRequiredViewAsType(source, R.id.cover_title, "field 'mCoverTitle'", CommonTitleView.class);
		target.mScrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'mScrollView'", NestedScrollView.class);
	}

	@Override
	public void unbind() {
		RechargePlanActivity target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.mCoverTitle = null;
		target.mScrollView = null;

		super.unbind();
	}
}
