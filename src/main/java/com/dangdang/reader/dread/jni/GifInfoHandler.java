/*
 * Collects GIF entries, each a rectangle plus file name, into a list that setGifInfo appends to
 * and getGifInfos hands out.
 */
package com.dangdang.reader.dread.jni;

import java.util.ArrayList;
import java.util.List;

public class GifInfoHandler
{
    /**
     * Returned directly by getGifInfos, so callers see later additions and can change the list.
     */
    private List<GifInfo> mGifInfos;

    public GifInfoHandler()
    {
        mGifInfos = new ArrayList<GifInfo>();
    }

    public List<GifInfo> getGifInfos()
    {
        return mGifInfos;
    }

    // The count is not stored; entries are collected through setGifInfo.
    public void setGifCount(int count)
    {
    }

    /**
     * Every call appends a new entry and never deduplicates.
     */
    public void setGifInfo(double left, double top, double right, double bottom, String gifFileName)
    {
        GifInfo info = new GifInfo();
        // Narrowing to float can lose precision in the double coordinates.
        info.rect.left = (float) left;
        info.rect.right = (float) right;
        info.rect.top = (float) top;
        info.rect.bottom = (float) bottom;

        info.gifFile = gifFileName;
        mGifInfos.add(info);
    }

    public class GifInfo
    {
        public BaseJniWarp.ERect rect;
        public String gifFile;

        public GifInfo()
        {
            // Starts as an all-zero rectangle so rect is never null.
            rect = new BaseJniWarp.ERect(0.0F, 0.0F, 0.0F, 0.0F);
        }
    }

}
