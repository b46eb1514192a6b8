/*
 * Shows one hot search word row. ButterKnife fills the three text fields from the row view in the
 * constructor. Each bind writes the word, a one-based rank coloured by its place and an optional
 * tip, then sends a row tap to the shared click listener as a hot-word search action.
 */
package com.lanrera.zxbook.book.search.views;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.ArchClickListener;
import com.lanrera.zxbook.base.arch.ArchViewHolder;
import com.lanrera.zxbook.base.arch.BaseItem;
import com.lanrera.zxbook.book.search.items.HotWordItem;
import com.lanrera.zxbook.utils.ResourceUtil;

/**
 * 搜索界面热词viewHolder
 */
public class HotWordViewHolder extends ArchViewHolder {
    @BindView(R.id.tv_word)
    TextView tvWord;

    @BindView(R.id.tv_rank_number)
    TextView tvRankNum;

    @BindView(R.id.tv_read_count)
    TextView tvReadCount;

    @Override
    protected void onBind(BaseItem item, int position) {
        bindWord((HotWordItem) item, position);
    }

    public HotWordViewHolder(View convertView) {
        super(convertView);
        ButterKnife.bind(this, convertView);
    }

    protected void bindWord(HotWordItem item, int position) {
        tvWord.setText(item.word);
        tvRankNum.setText(String.valueOf(item.position + 1));
        // Ranks 0 to 2 (shown as 1 to 3) get the red colour and all later ranks the grey one;
        // item.position 3 shows "4" in grey.
        tvRankNum.setTextColor(ResourceUtil.getColor2(item.position < 3 ? R.color.zx_color_red_100 : R.color.zx_color_black_40));
        // The tap reports the adapter position passed to bind, not item.position.
        itemView.setOnClickListener(view -> onWordClick(item, position, view));
        // Only a non-empty tip is written to the read-count view.
        if (!TextUtils.isEmpty(item.tip)) {
            tvReadCount.setText(item.tip);
        }
    }

    private void onWordClick(HotWordItem item, int position, View view) {
        onClick(ArchClickListener.Action.CHARGE_TO_SEARCH_HOT_WORD, item, position);
    }
}
