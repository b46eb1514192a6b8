package com.lanrera.zxbook.reader.paint;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.lanrera.zxbook.reader.model.Chapter;
import com.lanrera.zxbook.reader.model.ReadPosition;
import com.lanrera.zxbook.reader.model.SelectionCursor;
import com.lanrera.zxbook.reader.model.TextRegion;

import java.util.List;

/**
 * 阅读器页面抽象接口
 */
public interface ReaderPageView {
    /**
     * 获取当前阅读进度
     *
     * @return 阅读进度
     */
    ReadPosition getCurrentPosition();

    /**
     * 获取指定坐标下的阅读进度
     */
    ReadPosition getPositionAt(int x, int y);

    /**
     * 获取某个坐标处的光标信息
     *
     * @return 光标信息
     */
    SelectionCursor getCursorAt(float position, float y);

    /**
     * 获取指定坐标下的组件
     */
    TextRegion findElement(int position, int y, boolean isTurning);

    /**
     * 获取组件占据的区域
     * @return 区域列表
     */
    List<Rect> getRectsOf(TextRegion textRegion);

    /**
     * 设置页面索引
     * @param curIndex 新的页面索引
     */
    void setPageIndex(int curIndex);

    /**
     * 在位图上绘制页面
     * @param canvas 目标位图
     */
    void drawOn(Bitmap canvas);

    /**
     * 设置阅读进度
     * @param index 阅读进度
     */
    void setReadPosition(ReadPosition index);

    /**
     * 获取页面结构 / 数据信息
     * @return 页面信息实例
     */
    Chapter getPageData();

    /**
     * 获取指定坐标下的段落
     */
    TextRegion getParagraphAtPoint(float x, float y);

    /**
     * 获取指定坐标处的组件
     * @param x x坐标
     * @param y y坐标
     * @return  组件
     */
    TextRegion getElementAt(int x, int y);

    /**
     * Asks the page to redraw itself.
     */
    void repaint();

    /**
     * 是否处于选择文字的状态
     * @return 是或者否
     */
    boolean isSelecting();
    /**
     * 取消选择文字
     */
    void clearSelection();
    /**
     * 获取要高亮显示的区域
     * @return 高亮区域
     */
    List<Rect> getHighlightRects();

    /**
     * Start end of the current text selection.
     */
    SelectionCursor getStartCursor();

    /**
     * End end of the current text selection.
     */
    SelectionCursor getEndCursor();

    /**
     * 获取当前页面索引
     * @return 页面索引
     */
    int getCurrentPageIndex();
    /**
     * 是否处于滚动状态
     * @return 是否
     */
    boolean isScrolling();

    /**
     * True for the placeholder slot that holds no page.
     */
    boolean isEmpty();
    /**
     * 视图的高度
     * @return 返回px
     */
    int getViewHeight();
}
