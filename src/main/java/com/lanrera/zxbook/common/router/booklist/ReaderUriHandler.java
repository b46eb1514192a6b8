/*
 * Opens the reader for a /reader link in one of two ways. A non-empty path opens that local file
 * at once. Otherwise the book position is parsed and the login state is checked asynchronously,
 * with an automatic login attempt if the user is logged out, under a LoadingDialog supplied
 * through LoadingTransformer; ReaderActivity.startFromSdk runs after that check.
 */
package com.lanrera.zxbook.common.router.booklist;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.AppUtils;
import com.lanrera.android.utils.StringUtil;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.common.router.RouteTarget;
import com.lanrera.zxbook.reader.ReaderActivity;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.view.widget.LoadingDialog;
import com.lanrera.zxbook.view.widget.LoadingTransformer;

import io.reactivex.schedulers.Schedulers;

public class ReaderUriHandler implements RouteTarget {

    @Override
    public String routePath() {
        return "/reader";
    }

    @Override
    public void open(Context context, Uri uri) {
        Logger.d("ReaderUriHandler", "handle uri : " + uri);
        String localBookPath = uri.getQueryParameter("path");
        // The path check comes first, so a link with both path and bookId opens the local file and
        // ignores the rest.
        if (!TextUtils.isEmpty(localBookPath)) {
            ReaderActivity.startByPath(context, localBookPath, 6);
            return;
        }

        final long bookId = StringUtil.parseLong(uri.getQueryParameter("bookId"), 0);
        // The position fields fall back to -1 when absent or non-numeric, bookId to 0 and source
        // to 6; type stays null when missing.
        final long chapterId = StringUtil.parseLong(uri.getQueryParameter("chapterId"), -1);
        final int paraIdx = StringUtil.parseInt(uri.getQueryParameter("paraIdx"), -1);
        final int elementIndex = StringUtil.parseInt(uri.getQueryParameter("elementIndex"), -1);
        final int charIndex = StringUtil.parseInt(uri.getQueryParameter("charIndex"), -1);
        final int source = StringUtil.parseInt(uri.getQueryParameter("source"), 6);
        final String type = uri.getQueryParameter("type");
        // Both callbacks open the reader with the same arguments, so the book opens whether the
        // login check succeeds or fails.
        UserManager.getInstance().isLoggedInAsync().map(this::checkLogin)
                .subscribeOn(Schedulers.io())
                .compose(new LoadingTransformer<>(new LoadingTransformer.LoadingViewFactory() {
                    @Override
                    public LoadingTransformer.LoadingView createLoadingView() {
                        return new LoadingDialog(context, AppUtils.getContext().getResources()
                                .getString(R.string.zx_loading_to_login));
                    }
                }))
                .subscribe(aBoolean -> {
                    ReaderActivity.startFromSdk(context, bookId, chapterId, paraIdx, elementIndex, charIndex, source, type);
                }, e -> {
                    Logger.e("ReaderUriHandler", "handle exception : " + e);
                    ReaderActivity.startFromSdk(context, bookId, chapterId, paraIdx, elementIndex, charIndex, source, type);
                });
    }

    /**
     * Calls autoLogin when logged out and always returns true; an exception thrown by autoLogin
     * goes to the error callback, which still opens the reader.
     */
    private Boolean checkLogin(Boolean isLogin)throws Exception {
        if (!isLogin) {
            Logger.d("ReaderUriHandler", "has not login");
            UserManager.getInstance().autoLogin();
        }
        return true;
    }

}
