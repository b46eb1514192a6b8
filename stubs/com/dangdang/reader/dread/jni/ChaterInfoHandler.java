// Stand-in for the DangDang EPUB engine's callback that receives a chapter's pages and anchors.
package com.dangdang.reader.dread.jni;

import com.dangdang.reader.dread.format.DangPageInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChaterInfoHandler {
    private final List<DangPageInfo> mPageInfos = new ArrayList<>();
    private final Map<String, Integer> mAnchorPages = new HashMap<>();

    public void addPageInfo(DangPageInfo pageInfo) {
        mPageInfos.add(pageInfo);
    }

    public void addAnchor(String anchor, int pageIndex) {
        mAnchorPages.put(anchor, pageIndex);
    }

    public List<DangPageInfo> getDangPageInfos() {
        return mPageInfos;
    }

    /** The page an anchor of the chapter stands on; 0 for an unknown or empty anchor. */
    public int getPageIndexByAnchor(String anchor) {
        Integer page = anchor == null ? null : mAnchorPages.get(anchor);
        return page == null ? 0 : page;
    }
}
