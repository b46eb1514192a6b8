/*
 * Calls MemoryUtil.dumpHprof with the context for the /memory_dump route; no query parameters are
 * read, so every link to this path makes the same call.
 */
package com.lanrera.zxbook.common.router.booklist;

import android.content.Context;
import android.net.Uri;

import com.lanrera.zxbook.common.router.RouteTarget;
import com.lanrera.zxbook.utils.MemoryUtil;

public class MemoryDumpUriHandler implements RouteTarget {

    @Override
    public String routePath() {
        return "/memory_dump";
    }

    @Override
    public void open(Context context, Uri uri) {
        MemoryUtil.dumpHprof(context);
    }
}
