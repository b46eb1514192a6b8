/*
 * Opens BookListFragment for the /discountlist route through a four-argument startTitle overload,
 * with the fixed 5, the list id and the title.
 */
package com.lanrera.zxbook.common.router.booklist;

import android.content.Context;
import android.net.Uri;

import com.lanrera.android.utils.StringUtil;
import com.lanrera.zxbook.book.list.BookListFragment;
import com.lanrera.zxbook.common.router.RouteTarget;

public class DiscountListUriHandler implements RouteTarget {

    @Override
    public String routePath() {
        return "/discountlist";
    }

    @Override
    public void open(Context context, Uri uri) {
        String title = uri.getQueryParameter("title");
        String listIdStr = uri.getQueryParameter("id");
        // A missing or non-numeric id is passed as the fallback 0, and a missing title is passed
        // as null.
        BookListFragment.startTitle(context, 5, StringUtil.parseLong(listIdStr, 0), title);
    }
}
