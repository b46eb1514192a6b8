/*
 * Binds a countdown module header: it shows the name, feeds the end time to a TimerView and starts
 * it. Taps on the view-more text or the arrow open the title's url through Router. The last bound
 * title is kept in a field for the shared click handler, and recycling stops the timer.
 */
package com.lanrera.zxbook.book.list.title;

import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchViewHolder;
import com.lanrera.zxbook.base.arch.BaseItem;
import com.lanrera.zxbook.book.widget.TimerView;
import com.lanrera.zxbook.common.router.Router;

public class TitleTimerViewHolder extends ArchViewHolder implements View.OnClickListener {
    private TextView nameView;
    private TimerView timerView;
    private TitleTimer title;

    public TitleTimerViewHolder(View itemView) {
        super(itemView);
        nameView = (TextView) itemView.findViewById(R.id.tv_name);
        timerView = (TimerView) itemView.findViewById(R.id.timer_view);
        TextView viewMore = (TextView) itemView.findViewById(R.id.tv_view_more);
        ImageView ivArrow = (ImageView) itemView.findViewById(R.id.iv_arrow);
        viewMore.setOnClickListener(this);
        ivArrow.setOnClickListener(this);
    }

    @Override
    protected void onBind(BaseItem item, int position) {
        bindTitle((TitleTimer) item, position);
    }

    protected void bindTitle(TitleTimer timerTitle, int position) {
        // Stats info is optional here and is reported only when present.
        if (timerTitle.moduleInfo != null) {
            timerTitle.moduleInfo.exposed();
        }
        title = timerTitle;
        nameView.setText(timerTitle.name);
        timerView.setTime(timerTitle.endTime);
        timerView.start();
    }

    @Override
    public void onViewRecycled() {
        super.onViewRecycled();
        // Stops the countdown started in bindTitle so it does not keep running for a view being
        // reused.
        timerView.stop();
    }

    @Override
    public void onClick(View v) {
        Router.handleUri(v.getContext(), Uri.parse(title.url));
    }
}
