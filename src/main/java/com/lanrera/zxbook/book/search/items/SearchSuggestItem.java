/*
 * Base class for suggestion items. It holds a title and the typed keyword and produces a display
 * title in which the first match of the keyword is coloured red.
 */
package com.lanrera.zxbook.book.search.items;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.BaseItemStat;
import com.lanrera.zxbook.utils.HighlightBuilder;
import com.lanrera.zxbook.utils.ResourceUtil;

public abstract class SearchSuggestItem extends BaseItemStat {
    public String mTitle;
    public String mKeyword;

    public CharSequence getDisplayTitle() {
        return getDisplayTitle(mTitle, mKeyword);
    }

    /**
     * Splits mTitle around the first match of keyword, with the prefix and suffix in the normal
     * colour and the match in red. For title "abcab" and keyword "ab", start is 0, which gives ""
     * + "ab" + "cab". If there is no match, the plain title is returned. Both arguments must be
     * non-null.
     */
    public static CharSequence getDisplayTitle(String mTitle, String keyword){
        int start = mTitle.indexOf(keyword);
        if (start < 0) {
            return mTitle;
        } else {
            return HighlightBuilder.span(mTitle.substring(0, start))
                    .setForegroundColor(ResourceUtil.getColor2(R.color.zx_text_color).intValue())
                    .append(keyword)
                    .setForegroundColor(ResourceUtil.getColor2(R.color.zx_text_color_red).intValue())
                    .append(mTitle.substring(start + keyword.length()))
                    .setForegroundColor(ResourceUtil.getColor2(R.color.zx_text_color).intValue())
                    .build();
        }
    }
}
