/*
 * Lists search history keywords as tappable labels in a LabelLayout capped at three lines. Each
 * bind rebuilds the labels from the item's keyword list. A tap reports the history item, with that
 * keyword's index in the list, as a history search action.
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
import com.lanrera.zxbook.book.search.items.SearchHistoryItem;
import com.lanrera.zxbook.utils.ResourceUtil;
import com.lanrera.zxbook.view.LabelLayout;

/**
 * 搜索界面历史视图
 */
public class SearchHistoryViewHolder extends ArchViewHolder {
    @BindView(R.id.label_layout)
    LabelLayout labelLayout;

    @Override
    protected void onBind(BaseItem item, int position) {
        bindHistory((SearchHistoryItem) item, position);
    }

    public SearchHistoryViewHolder(View convertView) {
        super(convertView);
        ButterKnife.bind(this, convertView);
        labelLayout.setMaxLine(3);
    }

    protected void bindHistory(SearchHistoryItem history, int position) {
        // Old labels are removed first so a reused holder does not pile up labels from an earlier
        // bind.
        labelLayout.removeAllViews();
        for (int index = 0; index < history.keywordList.size(); index++) {
            String keyword = history.keywordList.get(index);
            // Empty or null keywords get no label, but index still counts them, so the reported
            // index points into keywordList: for ["a", "", "b"], tapping "b" reports 2.
            if (TextUtils.isEmpty(keyword)) {
                continue;
            }
            TextView label = labelLayout.createLabel(keyword, ResourceUtil.getColor2(R.color.zx_color_black_40));
            int keywordIndex = index;
            label.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SearchHistoryViewHolder.this.onClick(ArchClickListener.Action.CHARGE_TO_SEARCH_HISTORY, history, keywordIndex);
                }
            });
            labelLayout.addLabel(label);
        }
    }

}
