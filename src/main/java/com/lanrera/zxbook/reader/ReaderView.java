/*
 * Custom View that draws reader pages and turns raw touches and volume keys into page turns, text
 * selection or menu actions. GestureTouchListener splits touches into the gesture callbacks here.
 * Each callback first offers the event to the ReaderController and falls back to the current
 * TouchHandler animation. That animation is chosen from ReadingConfig on each use: an auto-read
 * handler while auto reading, otherwise one rebuilt whenever the configured Animation changes.
 * Page bitmaps live in a PreDrawPageCache, and the PageView callbacks mostly forward to the
 * controller or that cache. setReader must run before the first draw or touch, because nearly
 * every path uses the controller.
 */
package com.lanrera.zxbook.reader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.ToastUtil;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.reader.animation.AutoReadAnimation;
import com.lanrera.zxbook.reader.animation.BaseMoveAnimation;
import com.lanrera.zxbook.reader.animation.DragPageTurn;
import com.lanrera.zxbook.reader.animation.PageBitmapCache;
import com.lanrera.zxbook.reader.animation.PageTurnAnimation;
import com.lanrera.zxbook.reader.animation.PageTurnListener;
import com.lanrera.zxbook.reader.animation.PageView;
import com.lanrera.zxbook.reader.animation.PreDrawPageCache;
import com.lanrera.zxbook.reader.animation.SimulationAnimation;
import com.lanrera.zxbook.reader.animation.SlidePageTurn;
import com.lanrera.zxbook.reader.animation.TouchHandler;
import com.lanrera.zxbook.reader.config.Animation;
import com.lanrera.zxbook.reader.config.AutoAnimation;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.model.ReadPosition;
import com.lanrera.zxbook.reader.model.TextRegion;
import com.lanrera.zxbook.reader.paint.PageIndex;
import com.lanrera.zxbook.reader.paint.ReaderPaintManager;

import java.util.HashMap;
import java.util.List;

public class ReaderView extends View implements ReaderContainerLayout.PullListener, PageView, GestureTouchListener.GestureCallback {
    private ReaderController readerController;
    /**
     * Cached manual-turn handler. It is paired with animationType so getReaderAnimation can tell
     * when the configured style has changed.
     */
    private TouchHandler readerAnimation;
    private Animation animationType;
    /**
     * Size last pushed to the page cache and ReadingConfig. A zero value forces a resize on the
     * next onDraw, which setAnimating relies on.
     */
    private int lastHeight;
    private int lastWidth;
    /**
     * Set by turnToPrevious and onRelease and cleared in setFlipDirection; isRunning reports it.
     */
    private boolean turning;
    private GestureTouchListener gestureHandler;
    private PageBitmapCache pageRenderer;
    /**
     * Lazily built auto-read handler. It is discarded when setTurnDirection gets flip false, so
     * the next use re-reads the auto animation style.
     */
    private PageTurnListener autoReadAnimation;
    /**
     * When true, programmatic turns are replayed as a synthetic tap through the animation. When
     * false, they go straight through the page callbacks. Only setStart changes it.
     */
    private boolean start = false;
    private Runnable delayedTask;
    private Runnable longPressTask;

    public ReaderView(Context context) {
        super(context);
        initView(context);
    }

    public ReaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Focusable in touch mode so the view can receive volume-key events once focused. The gesture
     * listener calls back into this view, and the page cache is built with this view as its
     * PageView.
     */
    private void initView(Context context) {
        setFocusableInTouchMode(true);
        setDrawingCacheEnabled(false);
        gestureHandler = new GestureTouchListener(context, this);
        pageRenderer = new PreDrawPageCache(this);
    }

    @Override
    public void setReader(ReaderController reader) {
        readerController = reader;
    }

    @Override
    public boolean hasPage(final PageIndex direction) {
        return readerController.isPageEmpty(direction);
    }

    /**
     * Every style except UPDOWN counts as horizontal. Taps on highlights or text positions are
     * acted on only in horizontal modes.
     */
    private boolean isHorizontalAnimation() {
        return ReadingConfig.getInstance().getAnimation() != Animation.UPDOWN;
    }

    /**
     * Centre tap zone that opens the menu in onUp. onDraw recomputes it for every frame, so it
     * always matches the current size.
     */
    private RectF touchRegion = new RectF();

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final int width = getWidth();
        final int height = getHeight();
        // The zone is the middle third horizontally and the top four fifths vertically. For
        // example, on a 1080x1920 view it spans x 360 to 720 and y 0 to 1536, using integer
        // division.
        touchRegion.set(width / 3, 0, width * 2 / 3, height * 4 / 5);

        // 首次绘制或视图尺寸变化时重新设置页面大小
        if (lastWidth == 0 || lastHeight == 0 || (height == lastWidth || width == lastHeight) && (ReadingConfig.getInstance().isReaderLandscape() ? width > height : height > width)
                || (lastHeight == height && width > lastWidth) || (lastWidth == width && height > lastHeight)) {
            // The resize runs when no size is recorded yet, when width and height have swapped to
            // match the configured orientation, or when one side stayed the same and the other
            // grew. A side that only shrinks does not trigger it. For example, going from
            // 1080x1920 to 1080x1800 keeps the old size. The cache is resized before the config is
            // updated and notified, and the size is recorded last.
            pageRenderer.setSize(width, height);
            ReadingConfig.getInstance().setDisplayWidth(width);
            ReadingConfig.getInstance().setDisplayHeight(height);
            Logger.d("ReaderView", "onDraw: height = " + height + ", mHeight = " + lastHeight + ", width = " + width + ", mWidth = " + lastWidth);
            ReadingConfig.getInstance().notifyConfigChanged(true);
            lastWidth = width;
            lastHeight = height;
        }
        // Only up-down and auto-move modes paint the reader background onto the canvas first.
        // Other modes go straight to the animation's draw2.
        if (ReadingConfig.getInstance().isUpDownAnimation() || ReadingConfig.getInstance().isAutoMoveAnimation()) {
            ReaderPaintManager.getInstance().drawReaderBackground(canvas);
        }
        getReaderAnimation().draw2(canvas);
        // The controller hears about every frame the animation draws.
        readerController.onPageDrawn();
    }

    /**
     * Ignores its argument and only zeroes lastHeight. The next onDraw then treats the size as
     * unknown and pushes it to the cache and config again.
     */
    @Override
    public void setAnimating(boolean animating) {
        lastHeight = 0;
    }

    /**
     * Built on first use from the configured AutoAnimation, where MOVE and COVER map to their own
     * handlers. The handler is kept until setTurnDirection clears it, so a changed AutoAnimation
     * setting takes effect only after that.
     */
    private PageTurnListener getAutoReadAnimation() {
        if (autoReadAnimation == null) {
            AutoAnimation autoAnimation = ReadingConfig.getInstance().getAutoAnimation();
            switch (autoAnimation) {
                case MOVE:
                    autoReadAnimation = new BaseMoveAnimation(this);
                    break;
                case COVER:
                    autoReadAnimation = new AutoReadAnimation(this);
                    break;
                default:
                    break;
            }
        }
        return autoReadAnimation;
    }

    /**
     * Auto read takes priority and leaves the cached manual handler untouched. Otherwise the
     * handler is rebuilt whenever the configured animation differs from animationType. For
     * example, switching from SLIDE to UPDOWN replaces the PageTurnAnimation with a SlidePageTurn
     * on the next draw or touch, and the old object is dropped without onDestroy.
     */
    private TouchHandler getReaderAnimation() {
        if (ReadingConfig.getInstance().isAutoRead()) {
            return getAutoReadAnimation();
        }
        final Animation animation = ReadingConfig.getInstance().getAnimation();
        if (readerAnimation == null || animationType != animation) {
            animationType = animation;
            switch (animation) {
                case NONE:
                    readerAnimation = new DragPageTurn(this);
                    break;
                case SIMULATION:
                    readerAnimation = new SimulationAnimation(this);
                    break;
                case SLIDE:
                    readerAnimation = new PageTurnAnimation(this);
                    break;
                case UPDOWN:
                    readerAnimation = new SlidePageTurn(this);
                    break;
                default:
                    break;
            }
        }
        return readerAnimation;
    }

    @Override
    public void resetPages() {
        // Tears down whichever handler is current, which is the auto-read one while auto reading.
        getReaderAnimation().onDestroy();
    }

    @Override
    public void trackEvent(String eventType, String source) {
        readerController.trackEvent(eventType, source);
    }

    /**
     * Only marks cached page bitmaps dirty. The redraw comes from refreshPages, which onPullStart
     * and onPullReset call right after this.
     */
    @Override
    public void finishTurn() {
        pageRenderer.markAllDirty();
    }

    @Override
    public void refreshPages() {
        // postInvalidate lets callers request a redraw from outside the UI thread.
        postInvalidate();
    }

    /**
     * Forwards to the auto-read handler. A false flip also discards that handler, so the next call
     * builds a fresh one from the current config.
     */
    @Override
    public void setTurnDirection(boolean flip, int progress) {
        getAutoReadAnimation().onPageTurn(flip, progress);
        if (!flip) {
            autoReadAnimation = null;
        }
    }

    @Override
    public void prepareTurn() {
        getAutoReadAnimation().onTurnStart();
    }

    @Override
    public void commitTurn() {
        getAutoReadAnimation().onTurnCancel();
    }

    /**
     * View calls this while drawing, and the active animation uses it to advance its scroll state.
     */
    @Override
    public void computeScroll() {
        getReaderAnimation().computeScroll();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // All touches go to the gesture listener, which calls back into onDown, onDrag, onFling,
        // onUp, onLongPress or onCancel.
        return gestureHandler.onTouch(this, event);
    }

    /**
     * The order matters. The wake lock is taken on every press, even in speech mode, and speech
     * mode then swallows the event. Next, handleTouch gets first refusal. An existing selection
     * starts a cursor drag and stops the parent from intercepting. An open menu is dismissed and
     * false is returned so the gesture is not consumed. Only after all that does the animation see
     * the press.
     */
    @Override
    public boolean onDown(PointF firstPoint) {
        readerController.acquireWakeLock();

        if (ReadingConfig.getInstance().isSpeechEnabled()) {
            return true;
        }
        if (readerController.handleTouch(MotionEvent.ACTION_DOWN, firstPoint.x, firstPoint.y)) {
            return true;
        }

        if (readerController.hasSelection()) {
            getParent().requestDisallowInterceptTouchEvent(true);

            readerController.startSelection(firstPoint.x, firstPoint.y);
            return true;
        }

        if (readerController.isMenuShowing()) {
            readerController.dismissMenu();
            return false;
        }
        getReaderAnimation().onDown(firstPoint);
        return true;
    }

    /**
     * Set when a long press starts a new selection. It is passed to onCursorDrag and cleared on
     * fling and up.
     */
    private boolean longPressed;
    /**
     * Records a long press made while a selection already existed, so the next selection-drag onUp
     * clears the selection instead of logging a menu event.
     */
    private boolean pendingSelection;

    @Override
    public void onLongPress(PointF eventPoint) {
        // When long press is refused, a toast explains it only in up-down or auto-read modes; in
        // every other mode the press is silently ignored.
        if (!readerController.isLongPressAllowed()) {
            if (ReadingConfig.getInstance().isUpDownAnimation() || ReadingConfig.getInstance().isAutoRead()) {
                ToastUtil.showShort(R.string.zx_reader_not_support_long_press);
            }
            return;
        }
        if (!readerController.hasSelection()) {
            longPressed = true;
            readerController.onLongPress(eventPoint.x, eventPoint.y);

            getParent().requestDisallowInterceptTouchEvent(true);
        } else {
            pendingSelection = true;
        }
    }

    @Override
    public void onDrag(PointF from, PointF to, boolean atStartPoint) {
        // Parent interception is disabled before any check, so even drags ignored in the margin
        // bands keep the parent from taking the gesture. The margin test uses the drag's start
        // point, not its current one.
        getParent().requestDisallowInterceptTouchEvent(true);
        if (isInNextZone(from) || isInPrevZone(from)) {
            // 落在边距区域，不做处理
            return;
        }
        if (ReadingConfig.getInstance().isSpeechEnabled()) {
            return;
        }
        if (readerController.handleTouch(MotionEvent.ACTION_MOVE, from.x, from.y)) {
            return;
        }
        if (readerController.hasSelection()) {
            readerController.onCursorDrag(to.x, to.y, longPressed);
            return;
        }
        getReaderAnimation().onMove(from, to);
    }

    /**
     * Landscape checks a band along the right edge using the right padding, and portrait checks a
     * band along the bottom. For example, with portrait height 1920 and bottom padding 60, any y
     * above 1860 is in the zone.
     */
    private boolean isInNextZone(PointF lastPoint) {
        if (ReadingConfig.getInstance().isReaderLandscape()) {
            return (lastPoint.x > getWidth() - ReadingConfig.getInstance().getPaddingRight());
        } else {
            return lastPoint.y > getHeight() - ReadingConfig.getInstance().getBottomPadding();
        }
    }

    /**
     * Landscape compares x against the horizontal padding, and portrait compares y against the top
     * padding.
     */
    private boolean isInPrevZone(PointF lastPoint) {
        if (ReadingConfig.getInstance().isReaderLandscape()) {
            return (lastPoint.x < ReadingConfig.getInstance().getHorizontalPadding());
        } else {
            return (lastPoint.y < ReadingConfig.getInstance().getTopPadding());
        }
    }

    @Override
    public void onFling(PointF from, PointF to, float velocityX, float velocityY, boolean ongoing) {
        // Pending controller messages and the selection menu are cleared before the zone checks,
        // so they are dropped even for flings that are then ignored.
        readerController.cancelPendingMessages();
        readerController.hideSelectionMenu();
        if (isInNextZone(from) || isInPrevZone(from)) {
            // 落在边距区域，不做处理
            return;
        }
        if (ReadingConfig.getInstance().isSpeechEnabled()) {
            return;
        }
        if (readerController.handleTouch(MotionEvent.ACTION_UP, from.x, from.y)) {
            return;
        }
        longPressed = false;
        // With a selection, the fling ends the cursor drag at its end point and logs a custom
        // selection-menu event instead of turning a page.
        if (readerController.hasSelection()) {
            readerController.onActionUp(to.x, to.y);

            HashMap<String, String> params = new HashMap<>();
            params.put("type", "custom");
            StatsUtils.dispatchEvent("reader_show_selection_menu", "reader", params);

            return;
        }
        getReaderAnimation().onFling(from, to, velocityX, velocityY);
    }

    /**
     * A plain tap is resolved in this order: controller handleTouch, then speech mode opening the
     * menu, then clearing an existing selection. After that come a highlight under the finger
     * shown as a selection, a text position under the finger being selected, and a centre-zone tap
     * opening the menu. Anything else goes to the animation as a tap turn.
     */
    @Override
    public void onUp(PointF eventPoint, boolean isSelectionDragging) {
        longPressed = false;
        readerController.cancelPendingMessages();
        readerController.hideSelectionMenu();
        // A finished selection drag never turns a page. If it began with a long press over an
        // existing selection, that selection is cleared; otherwise an auto selection-menu event is
        // logged.
        if (isSelectionDragging) {
            if (pendingSelection) {
                pendingSelection = false;
                readerController.clearSelection();
            } else {
                HashMap<String, String> params = new HashMap<>();
                params.put("type", "auto");
                StatsUtils.dispatchEvent("reader_show_selection_menu", "reader", params);
            }
            return;
        }
        if (readerController.handleTouch(MotionEvent.ACTION_UP, eventPoint.x, eventPoint.y)) {
            return;
        }
        if (ReadingConfig.getInstance().isSpeechEnabled()) {
            readerController.showMenu();
            return;
        }

        if (readerController.hasSelection()) {
            readerController.clearSelection();
            // Hands touch interception back to the parent, which onDown took away when the
            // selection drag began.
            getParent().requestDisallowInterceptTouchEvent(false);
        } else {
            TextRegion textRegion = readerController.getSelectionAt(eventPoint.x, eventPoint.y);
            Logger.d("ReaderView", "onFingerUp: lastPoint = " + eventPoint + ", bookSignRegion = " + textRegion);
            if (textRegion != null && isHorizontalAnimation()) {
                final List<Rect> highlightRects = readerController.getHighlightRects(textRegion);
                readerController.drawSelection(textRegion, highlightRects);
                HashMap<String, String> params = new HashMap<>();
                params.put("type", "high_light");
                StatsUtils.dispatchEvent("reader_show_selection_menu", "reader", params);
            } else {
                ReadPosition readPosition = readerController.findPosition((int) eventPoint.x, (int) eventPoint.y);
                // In up-down mode, highlight and position taps are skipped, so a centre tap on
                // text still opens the menu.
                if (readPosition != null && isHorizontalAnimation()) {
                    readerController.selectPosition(readPosition);
                } else if (touchRegion.contains(eventPoint.x, eventPoint.y)) {
                    readerController.showMenu();
                } else {
                    getReaderAnimation().onUp(eventPoint);
                }
            }
        }
    }

    @Override
    public void onCancel() {
        readerController.cancelPendingMessages();
        readerController.hideSelectionMenu();
    }

    @Override
    public boolean canTurn(PageIndex dir) {
        return readerController.canTurnPage(dir);
    }

    @Override
    public void setCurrentPage(PageIndex currentIndex) {
        readerController.onPageStart(currentIndex);
    }

    @Override
    public void requestPage(PageIndex nextPageIndex) {
        readerController.onEmptyPage(nextPageIndex);
    }

    @Override
    public boolean canFlipTo(PageIndex dir) {
        return readerController.isPageReady(dir);
    }

    @Override
    public void preloadPage(PageIndex newCurrentIndex) {
        readerController.recyclePage(newCurrentIndex);
    }

    @Override
    public void setFlipDirection(boolean forward) {
        // Completes a turn. The cache swaps its bitmaps before the controller is told the
        // direction and the page change, and then turning is cleared so isRunning reports false.
        pageRenderer.swapPages(forward);
        readerController.onScrollingFinished(forward ? PageIndex.NEXT : PageIndex.PREVIOUS);
        readerController.onPageChange();
        turning = false;
    }

    @Override
    public void updateView() {
        readerController.clearCache();
    }

    @Override
    public void recyclePage(PageIndex newNextPageIndex) {
        pageRenderer.drawPage(newNextPageIndex);
    }

    @Override
    public void onFlipStart() {
        pageRenderer.cancelDraw();
    }

    @Override
    public Bitmap getPageBitmap(PageIndex dir) {
        return pageRenderer.getBitmap(dir);
    }

    @Override
    public void saveBitmap(Bitmap bitmap, PageIndex dir) {
        readerController.paint(bitmap, dir);
    }

    @Override
    public void releasePage(PageIndex direction) {
        readerController.getPage(direction);
    }

    @Override
    public void showBitmap(Bitmap bitmap, PageIndex pageIndex) {
        readerController.preDraw(bitmap, pageIndex);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys are handled only when volume turning is on and speech is off. In every other
        // case and for other keys, false is returned.
        if (!ReadingConfig.getInstance().isVolumeTurnPage()) {
            return false;
        }
        if (ReadingConfig.getInstance().isSpeechEnabled()) {
            return false;
        }

        boolean isAutoRead = ReadingConfig.getInstance().isAutoRead();
        if (KeyEvent.KEYCODE_VOLUME_UP == keyCode) {
            // While auto reading, volume up turns the auto animation on and volume down turns it
            // off instead of changing pages. Otherwise volume down turns forward through
            // onRelease.
            if (isAutoRead) {
                getAutoReadAnimation().setAnimationEnabled(true);
            } else {
                turnToPrevious();
                trackEvent("turn_previous_page", "turn_page_by_volume_key");
            }
            return true;
        } else if (KeyEvent.KEYCODE_VOLUME_DOWN == keyCode) {
            if (isAutoRead) {
                getAutoReadAnimation().setAnimationEnabled(false);
            } else {
                onRelease();
                trackEvent("turn_next_page", "turn_page_by_volume_key");
            }
            return true;
        }
        return false;
    }

    /**
     * With start set, a synthetic down and up is replayed at (1,1), the opposite corner from the
     * one onRelease uses. Without it, a refused turn calls onPageStart(PREVIOUS), a ready page
     * goes through preloadPage, and otherwise the bitmaps are swapped at once as a backward turn.
     */
    public void turnToPrevious() {
        turning = true;
        if (start) {
            PointF lastPoint = new PointF();
            lastPoint.set(1, 1);
            getReaderAnimation().onDown(lastPoint);
            getReaderAnimation().onUp(lastPoint);
        } else {
            final PageIndex dir = PageIndex.PREVIOUS;
            if (!canTurn(dir)) {
                setCurrentPage(dir);
                return;
            }
            if (canFlipTo(dir)) {
                preloadPage(dir);
            } else {
                setFlipDirection(false);
            }
        }
    }

    /**
     * Forward counterpart of turnToPrevious. The synthetic tap lands at (width-1, height-1), for
     * example (1079, 1919) on a 1080x1920 view.
     */
    @Override
    public void onRelease() {
        turning = true;
        if (start) {
            PointF lastPoint = new PointF();
            lastPoint.set(getWidth() - 1, getHeight() - 1);
            getReaderAnimation().onDown(lastPoint);
            getReaderAnimation().onUp(lastPoint);
        } else {
            final PageIndex dir = PageIndex.NEXT;
            if (!canTurn(dir)) {
                setCurrentPage(dir);
                return;
            }
            if (canFlipTo(dir)) {
                preloadPage(dir);
            } else {
                setFlipDirection(true);
            }
        }
    }

    @Override
    public boolean isRunning() {
        return turning;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Consumes key-up events for exactly the keys and settings under which onKeyDown consumed
        // the key-down.
        return ReadingConfig.getInstance().isVolumeTurnPage() && !ReadingConfig.getInstance().isSpeechEnabled() && ((KeyEvent.KEYCODE_VOLUME_UP == keyCode) || (KeyEvent.KEYCODE_VOLUME_DOWN == keyCode));
    }

    public void setStart(boolean start) {
        this.start = start;
    }

    /**
     * At the start and reset of a pull, cached pages are marked dirty and a redraw is scheduled;
     * pull progress, release and threshold changes are ignored.
     */
    @Override
    public void onPullStart() {
        finishTurn();
        refreshPages();
    }

    @Override
    public void onPullProgress(PointF start, PointF end) {

    }

    @Override
    public void onPullRelease(boolean reset) {

    }

    @Override
    public void onPullReset() {
        finishTurn();
        refreshPages();
    }

    @Override
    public void onThresholdChanged(boolean passed) {

    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops gesture tracking, releases the page cache, and removes any tasks still posted to
        // this view.
        super.onDetachedFromWindow();

        gestureHandler.cancel();
        pageRenderer.release();
        if (delayedTask != null) {
            removeCallbacks(delayedTask);
            delayedTask = null;
        }
        if (longPressTask != null) {
            removeCallbacks(longPressTask);
            longPressTask = null;
        }
    }
}
