/*
 * Draws vertical page sliding from one scroll distance, currentPoint.y - originPoint.y + offset. A
 * positive distance moves content down toward the previous page, and a zero or negative one moves
 * it up toward the next. Each draw reads the padding, detects when the distance passes a full
 * visible height and re-anchors the points after setting the flip direction, and then draws three
 * slices from getPageSlices: the current page, the page sliding in, and a third page seen only on
 * overshoot. Because drawing changes flip state, each redraw can move the reader to another page;
 * subclasses drive the points by touch or by a scroller.
 */
package com.lanrera.zxbook.reader.animation;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;

import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.paint.PageIndex;
import com.lanrera.zxbook.utils.NavigationBarUtil;

/**
 * 竖直方向运动的动画
 */

public abstract class SlideAnimation extends PageAnimation {
    /**
     * Owned point objects: the setters copy values into them, while the getters return the live
     * objects, which callers may change in place.
     */
    private PointF currentPoint;
    private PointF originPoint;
    /**
     * Refreshed from the config on every drawPages; before the first draw both are 0, so
     * getVisibleHeight equals the screen height.
     */
    private int viewTop;
    private int bottomMargin;
    /**
     * Distance carried over when the origin is re-anchored, so the total distance survives a new
     * touch.
     */
    private float offset = 0;

    /**
     * Reused by every draw. drawUnderPage and drawShadowPage never set left or right, so they rely
     * on drawPageSlice having set 0..width earlier in the same draw.
     */
    private Rect srcRect = new Rect();
    private Rect dstRect = new Rect();
    private Rect topRect = new Rect();
    private Rect bottomRect = new Rect();

    public SlideAnimation(PageView pageView) {
        super(pageView);
        currentPoint = new PointF();
        originPoint = new PointF();
        originPoint.set(0, 0);
        currentPoint.set(0, 0);
    }

    public PointF getCurrentPoint() {
        return currentPoint;
    }

    public void setCurrentPoint(PointF currentPoint) {
        this.currentPoint.set(currentPoint);

    }

    public PointF getOriginPoint() {
        return originPoint;
    }

    public void setOriginPoint(PointF originPoint) {
        this.originPoint.set(originPoint);
    }

    public void setOffset(float offset) {
        this.offset = offset;
    }

    public float getOffset() {
        return offset;
    }

    @Override
    public void draw2(Canvas canvas) {
        drawPages(canvas);
    }

    private void drawPages(Canvas canvas) {
        viewTop = ReadingConfig.getInstance().getTopPadding();
        bottomMargin = ReadingConfig.getInstance().getBottomPadding();
        Bitmap currentBitmap = getBitmap(PageIndex.CURRENT);
        Bitmap preBitmap = getBitmap(PageIndex.PREVIOUS);
        Bitmap nextBitmap = getBitmap(PageIndex.NEXT);
        int currentScrollY = getPageOffset(PageIndex.CURRENT);
        int preScrollY = getPageOffset(PageIndex.PREVIOUS);
        int nextScrollY = getPageOffset(PageIndex.NEXT);

        int moveY = (int) getScrollDistance();
        int moveDistance = Math.abs(moveY);
        if (moveY > 0) {
            // Page offsets are 0, so the threshold is the visible height. With a visible height of
            // 1800 and a distance of 1850, the direction flips to previous, originPoint takes the
            // old currentPoint and currentPoint moves 50 px down, so the distance restarts at 50
            // with offset 0.
            int needNextMoveY = getVisibleHeight() - preScrollY;
            if (moveDistance >= needNextMoveY) {
                setFlipDirection(false);
                onFlipChanged(false);
                preparePage(PageIndex.PREVIOUS);

                originPoint.set(currentPoint);
                currentPoint.set(originPoint.x, originPoint.y + (moveDistance - needNextMoveY));
                offset = 0;
            }
        } else {
            int needPreMoveY = getVisibleHeight() - nextScrollY;
            int needCurrentMoveY = getVisibleHeight() - currentScrollY;
            // The upward crossing works the same way, flipping to NEXT and keeping the overshoot
            // as the new negative distance.
            if (moveDistance >= needCurrentMoveY) {
                setFlipDirection(true);
                onFlipChanged(true);
                preparePage(PageIndex.NEXT);

                originPoint.set(currentPoint);
                currentPoint.set(originPoint.x, originPoint.y - (moveDistance - needCurrentMoveY));
                offset = 0;

            } else if (moveDistance >= needPreMoveY) {
                setFlipDirection(true);
                onFlipChanged(true);
                preparePage(PageIndex.NEXT);

                originPoint.set(currentPoint);
                currentPoint.set(originPoint.x, originPoint.y - (moveDistance - needPreMoveY));
                offset = nextScrollY;
            }
        }

        // Each check uses the direction from isPullingUp. If one holds, resetOrigin brings the
        // distance to 0 so the page stops sliding. needLoadPage tests hasPage, needTurnNext tests
        // isEdgePage and needCheckNext tests isPageReady.
        if (needLoadPage()) {
            resetOrigin();
        }

        if (needTurnNext()) {
            resetOrigin();
        }

        if (needCheckNext()) {
            resetOrigin();
        }

        // Slice 0 is the current page, slice 1 the page entering in the drag direction and slice 2
        // the page on the other side.
        PageSlice[] slices = getPageSlices();
        drawPageSlice(canvas, slices[0].bitmap, slices[0].offset);
        drawUnderPage(canvas, slices[0].offset, slices[1].bitmap, slices[1].offset);
        drawShadowPage(canvas, slices[0].offset, slices[1].offset, slices[2].bitmap, slices[2].offset);
        // Drawn last so the header and footer strips of the current page stay fixed over the
        // sliding content.
        drawTopBottomEdges(canvas, slices[0].bitmap);
    }

    /**
     * 绘制当前页面
     */
    private void drawPageSlice(Canvas canvas, Bitmap bitmap, int scrollY) {
        int screenHeight = getScreenHeight();
        int screenWidth = getViewWidth();
        int moveY = (int) getScrollDistance();
        int moveDistance = Math.abs(moveY);
        int visibleHeight = getVisibleHeight();
        int top = viewTop;
        // With scrollY 0, bottom is the bottom edge of the content area and height is the visible
        // height.
        int bottom = screenHeight - bottomMargin - scrollY;
        int height = visibleHeight - scrollY;
        srcRect.left = 0;
        srcRect.right = screenWidth;
        dstRect.left = 0;
        dstRect.right = screenWidth;
        // Upward: the current page shifts up by the distance. With viewTop 100, bottomMargin 100,
        // screen 2000 and moveY -300, the source is 400..1900 and the destination is 100..1600.
        if (moveY <= 0) {
            srcRect.top = top + moveDistance;
            srcRect.bottom = bottom;
            dstRect.top = top;
            dstRect.bottom = bottom - moveDistance;
            canvas.drawBitmap(bitmap, srcRect, dstRect, null);
        } else {
            // needNextScrollY equals scrollY, which is 0, so a positive distance always takes the
            // else branch.
            int needNextScrollY = visibleHeight - height;
            if (moveDistance <= needNextScrollY) {
                srcRect.top = top;
                srcRect.bottom = bottom;
                dstRect.top = top + moveDistance;
                dstRect.bottom = dstRect.top + height;
            } else {
                // Downward: the page shifts down and its bottom is cut off. With moveY 300 and the
                // same sizes, the source is 100..1600 and the destination is 400..1900.
                int scrollOverY = moveDistance - needNextScrollY;
                srcRect.top = top;
                srcRect.bottom = bottom - scrollOverY;
                dstRect.bottom = screenHeight - bottomMargin;
                dstRect.top = dstRect.bottom - (height - scrollOverY);
            }
            canvas.drawBitmap(bitmap, srcRect, dstRect, null);
        }
    }

    /**
     * 绘制底层页面
     */
    private void drawUnderPage(Canvas canvas, int currentPageScrollY, Bitmap nextPageBitmap, int nextPageScrollY) {
        int screenHeight = getScreenHeight();
        int moveY = (int) getScrollDistance();
        int moveDistance = Math.abs(moveY);
        int visibleHeight = getVisibleHeight();
        int top = viewTop;
        int bottom = screenHeight - bottomMargin - nextPageScrollY;
        int nextPageRestHeight = visibleHeight - nextPageScrollY;
        int currentRestHeight = visibleHeight - currentPageScrollY;
        if (moveY <= 0) {
            // With zero offsets, needNextMoveY is the visible height. Within it, the next page's
            // top strip fills the space freed at the bottom: moveY -300 gives source 100..400 and
            // destination 1600..1900.
            int needNextMoveY = currentRestHeight + nextPageRestHeight - visibleHeight;
            if (moveDistance <= needNextMoveY) {
                srcRect.top = top;
                srcRect.bottom = bottom - needNextMoveY + moveDistance;
                dstRect.top = top + currentRestHeight - moveDistance;
                dstRect.bottom = screenHeight - bottomMargin;
            } else {
                srcRect.top = top;
                srcRect.bottom = bottom;
                dstRect.top = top + currentRestHeight - moveDistance;
                dstRect.bottom = dstRect.top + nextPageRestHeight;
            }
            canvas.drawBitmap(nextPageBitmap, srcRect, dstRect, null);
        } else {
            // Downward: the previous page's bottom strip fills the space freed at the top. moveY
            // 300 gives source 1600..1900 and destination 100..400, and beyond a full page the
            // whole page moves down by the excess.
            if (moveDistance <= nextPageRestHeight) {
                srcRect.bottom = bottom;
                srcRect.top = srcRect.bottom - moveDistance;
                dstRect.top = viewTop;
                dstRect.bottom = dstRect.top + moveY;
            } else {
                srcRect.top = top;
                srcRect.bottom = bottom;
                dstRect.top = top + (moveY - nextPageRestHeight);
                dstRect.bottom = dstRect.top + nextPageRestHeight;
            }
            canvas.drawBitmap(nextPageBitmap, srcRect, dstRect, null);
        }
    }

    protected int getScreenHeight() {
        int navigationBarHeight = 0;
        // The navigation bar height is added only while the bar is hidden. The cast requires the
        // view's context to be an Activity.
        if (NavigationBarUtil.isNavigationBarHidden((Activity) getViewContext())) {
            navigationBarHeight = NavigationBarUtil.getNavigationBarHeight((Activity) getViewContext());
        }
        return getViewHeight() + navigationBarHeight;
    }

    protected float getScrollDistance() {
        return (currentPoint.y - originPoint.y) + offset;
    }

    /**
     * Content height between the top and bottom padding, using the values read by the last
     * drawPages.
     */
    protected int getVisibleHeight() {
        return getScreenHeight() - viewTop - bottomMargin;
    }

    /**
     * 绘制影子页面
     */
    private void drawShadowPage(Canvas canvas, int currentPageScrollY, int nextPageScrollY, Bitmap preBitmap, int preScrollY) {
        int screenHeight = getScreenHeight();
        int moveY = (int) getScrollDistance();
        int moveDistance = Math.abs(moveY);
        int top = viewTop;
        int visibleHeight = getVisibleHeight();
        int bottom = screenHeight - bottomMargin - preScrollY;
        int currentRestHeight = visibleHeight - currentPageScrollY;
        int nextPageRestHeight = visibleHeight - nextPageScrollY;
        // The third page appears only when the distance goes past preScrollYOffset, which is the
        // visible height when offsets are 0. Its top strip is then placed at the bottom.
        if (moveY <= 0) {
            int preScrollYOffset = currentRestHeight + nextPageRestHeight - visibleHeight;
            if (moveDistance > preScrollYOffset) {
                srcRect.top = top;
                srcRect.bottom = srcRect.top + moveDistance - preScrollYOffset;
                dstRect.bottom = screenHeight - bottomMargin;
                dstRect.top = dstRect.bottom - (moveDistance - preScrollYOffset);
                canvas.drawBitmap(preBitmap, srcRect, dstRect, null);
            }
        } else {
            int currentScrollYOffset = visibleHeight - currentRestHeight;
            if (moveDistance < currentScrollYOffset) {
                //PageOne PageThree 重叠区域
                srcRect.top = top;
                srcRect.bottom = srcRect.top + currentScrollYOffset - moveDistance;
                dstRect.bottom = screenHeight - bottomMargin;
                dstRect.top = dstRect.bottom - currentScrollYOffset + moveDistance;
                canvas.drawBitmap(preBitmap, srcRect, dstRect, null);
            } else if (moveDistance > nextPageRestHeight) {
                //PageTwo PageThree 重叠区域
                int preScrollYOffset = moveDistance - nextPageRestHeight;
                srcRect.bottom = bottom;
                srcRect.top = bottom - preScrollYOffset;
                dstRect.top = viewTop;
                dstRect.bottom = dstRect.top + preScrollYOffset;
                canvas.drawBitmap(preBitmap, srcRect, dstRect, null);
            }
        }
    }

    /**
     * 绘制上下边界缝隙
     */
    private void drawTopBottomEdges(Canvas canvas, Bitmap currentBitmap) {
        int screenHeight = getScreenHeight();
        int width = getViewWidth();
        topRect.left = 0;
        topRect.right = width;
        topRect.top = 0;
        topRect.bottom = viewTop;
        canvas.drawBitmap(currentBitmap, topRect, topRect, null);
        bottomRect.left = 0;
        bottomRect.right = width;
        bottomRect.top = screenHeight - bottomMargin;
        bottomRect.bottom = screenHeight;
        canvas.drawBitmap(currentBitmap, bottomRect, bottomRect, null);
    }

    /**
     * Makes getScrollDistance return 0 from this point on by zeroing offset and moving the origin
     * to the current point.
     */
    protected void resetOrigin() {
        offset = 0;
        originPoint.set(currentPoint);
    }

    protected boolean isPullingUp() {
        float moveY = (currentPoint.y - originPoint.y) + offset;
        // A distance of zero counts as pulling up, so a page at rest is checked against NEXT.
        return moveY <= 0;
    }

    protected boolean isVerticalDrag(PointF originPoint, PointF point) {
        // Equal vertical and horizontal movement does not count as vertical.
        return Math.abs(point.y - originPoint.y) > Math.abs(point.x - originPoint.x);
    }

    protected boolean isReachingEdge(PointF currentOrigin, PointF currentPoint, float offset) {
        // The same sum as getScrollDistance, but taken over the given points and offset.
        return (offset + (currentPoint.y - currentOrigin.y)) <= 0;
    }


    protected boolean needTurnNext() {
        boolean pullingUp = isPullingUp();
        return canTurnPage(pullingUp);
    }

    /**
     * True when the view cannot turn in the given direction, because isEdgePage negates canTurn.
     */
    protected boolean canTurnPage(boolean pullUp) {
        if (pullUp) {
            return isEdgePage(PageIndex.NEXT);
        } else {
            return isEdgePage(PageIndex.PREVIOUS);
        }
    }

    protected boolean needCheckNext() {
        boolean pullingUp = isPullingUp();
        return hasPageBitmap(pullingUp);
    }

    protected boolean hasPageBitmap(boolean pullUp) {
        if (pullUp) {
            return isPageReady(PageIndex.NEXT);
        } else {
            return isPageReady(PageIndex.PREVIOUS);
        }
    }

    protected boolean needLoadPage() {
        boolean pullingUp = isPullingUp();
        return isPageLoaded(pullingUp);
    }

    protected boolean isPageLoaded(boolean pullUp) {
        if (pullUp) {
            return hasPage(PageIndex.NEXT);
        } else {
            return hasPage(PageIndex.PREVIOUS);
        }
    }

    @Override
    public void onTurnStart() {
    }

    @Override
    public void onTurnCancel() {
    }

    @Override
    public void setAnimationEnabled(boolean enabled) {
    }

    @Override
    public void onUp(PointF point) {
        // The flag read here is the speech setting; when it is off, lifting the finger does
        // nothing.
        boolean isAutoRead = ReadingConfig.getInstance().isSpeechEnabled();
        if (isAutoRead) {
            if (isEdgePage(PageIndex.NEXT)) {
                showPage(PageIndex.NEXT);
            } else if (hasPage(PageIndex.NEXT)) {
                updatePage(PageIndex.NEXT);
            } else {
                // When neither page check holds, the distance is reset and the direction is set
                // forward.
                resetOrigin();
                setFlipDirection(true);
                postInvalidateView();
            }
        }
    }

    @Override
    public void onPageTurn(boolean autoRead, int speed) {
    }

    protected void onFlipChanged(boolean hasNextPage) {

    }

    protected PageSlice[] getPageSlices() {
        int moveY = (int) getScrollDistance();
        Bitmap currentPageBitmap;
        Bitmap flippingPageBitmap;
        Bitmap relyingPageBitmap;
        int currentPageScrollOffset;
        int flippingPageScrollOffset;
        int relyingPageScrollOffset;
        if (moveY > 0) {
            currentPageBitmap = getBitmap(PageIndex.CURRENT);
            flippingPageBitmap = getBitmap(PageIndex.PREVIOUS);
            relyingPageBitmap = getBitmap(PageIndex.NEXT);
            currentPageScrollOffset = getPageOffset(PageIndex.CURRENT);
            flippingPageScrollOffset = getPageOffset(PageIndex.PREVIOUS);
            relyingPageScrollOffset = getPageOffset(PageIndex.NEXT);
        } else {
            currentPageBitmap = getBitmap(PageIndex.CURRENT);
            flippingPageBitmap = getBitmap(PageIndex.NEXT);
            relyingPageBitmap = getBitmap(PageIndex.PREVIOUS);
            currentPageScrollOffset = getPageOffset(PageIndex.CURRENT);
            flippingPageScrollOffset = getPageOffset(PageIndex.NEXT);
            relyingPageScrollOffset = getPageOffset(PageIndex.PREVIOUS);
        }
        return new PageSlice[]{new PageSlice(currentPageBitmap, currentPageScrollOffset),
                new PageSlice(flippingPageBitmap, flippingPageScrollOffset),
                new PageSlice(relyingPageBitmap, relyingPageScrollOffset)};
    }

    @Override
    public void onDestroy() {
        // Clears any partial slide so the next draw shows the current page in place.
        resetOrigin();
        postInvalidateView();
    }

    /**
     * Pairs a page bitmap with its scroll offset for one draw.
     */
    class PageSlice {
        Bitmap bitmap;
        int offset;

        public PageSlice(Bitmap bitmap, int offset) {
            this.bitmap = bitmap;
            this.offset = offset;
        }
    }
}
