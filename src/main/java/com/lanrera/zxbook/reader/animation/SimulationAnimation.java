/*
 * A drag runs onDown, then onMove, then onUp or onFling. onMove settles the direction once, checks
 * whether a curl may start and picks the corner; onUp or onFling start the snap. The Scroller then
 * moves touchPoint toward its target, and computeScroll feeds each step back. draw2 renders only
 * from touchPoint, corner and forward. When the scroll ends, notifyTurn clears moving and reports
 * the direction, or calls commitTurn when the finger had reversed.
 */
package com.lanrera.zxbook.reader.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.paint.PageIndex;

import java.util.ArrayList;
import java.util.List;

/**
 * Page curl ("simulation" page turn). Turning forward, the corner nearest the touch folds over along the
 * perpendicular bisector of corner and finger: the page beyond the fold shows the next page, the folded flap
 * shows the page's back, mirrored and shaded. Turning back, the previous page comes in from the left edge.
 */
public class SimulationAnimation extends BasePageTurn {
    private final PointF downPoint = new PointF();
    /**
     * This is the finger, or during a snap the Scroller's current point. Both the fold and the
     * sliding page are drawn from it.
     */
    private final PointF touchPoint = new PointF();
    /**
     * This is a right-edge corner: the top one when the gesture starts in the upper half, the
     * bottom one otherwise.
     */
    private final PointF corner = new PointF();
    private final Scroller scroller;
    private final Paint backPaint = new Paint();
    private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix reflection = new Matrix();
    /**
     * Set once per gesture. True turns to the next page with a fold; false slides the previous
     * page in.
     */
    private boolean forward;
    private boolean moving;
    /**
     * True when the latest move went back against the direction. The snap then returns to the
     * start instead of finishing.
     */
    private boolean reversed;

    public SimulationAnimation(PageView view) {
        super(view);
        scroller = new Scroller(view.getContext(), new LinearInterpolator());
        shadowPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    public void draw2(Canvas canvas) {
        Bitmap current = getPageBitmap(PageIndex.CURRENT);
        if (!moving || current == null) {
            if (current != null) {
                canvas.drawBitmap(current, 0f, 0f, null);
            }
            return;
        }
        if (!forward) {
            // the previous page slides in over the current one from the left
            Bitmap previous = getPageBitmap(PageIndex.PREVIOUS);
            canvas.drawBitmap(current, 0f, 0f, null);
            if (previous != null) {
                // The offset is touch.x minus width, never above 0. With width 1000 and the finger
                // at 300, the page sits at -700 and shows its right 300 px.
                canvas.drawBitmap(previous, Math.min(0, touchPoint.x - viewWidth()), 0f, null);
            }
            return;
        }
        Bitmap next = getPageBitmap(PageIndex.NEXT);
        int width = viewWidth();
        int height = viewHeight();
        // fold line: through the middle of corner and finger, normal pointing at the corner
        float nx = corner.x - touchPoint.x;
        float ny = corner.y - touchPoint.y;
        float length = (float) Math.hypot(nx, ny);
        // With the finger on the corner the normal has no direction, so the page is drawn flat
        // instead of dividing by about zero.
        if (length < 1f) {
            canvas.drawBitmap(current, 0f, 0f, null);
            return;
        }
        nx /= length;
        ny /= length;
        float mx = (corner.x + touchPoint.x) / 2f;
        float my = (corner.y + touchPoint.y) / 2f;
        // Points with n·p above d lie on the corner side and fold over. Example: page 1000×1600,
        // corner (1000,1600), finger (600,1600) gives n=(1,0), midpoint (800,1600) and d=800, so
        // x>800 folds.
        float d = nx * mx + ny * my;

        List<PointF> page = new ArrayList<>();
        page.add(new PointF(0, 0));
        page.add(new PointF(width, 0));
        page.add(new PointF(width, height));
        page.add(new PointF(0, height));
        List<PointF> kept = clip(page, nx, ny, d, true);
        List<PointF> folded = clip(page, nx, ny, d, false);

        // The next page is drawn whole but stays visible only where the clipped current page below
        // leaves room, which is the folded-away region.
        if (next != null) {
            canvas.drawBitmap(next, 0f, 0f, null);
        }
        canvas.save();
        canvas.clipPath(toPath(kept));
        canvas.drawBitmap(current, 0f, 0f, null);
        canvas.restore();

        // the flap: the folded part mirrored across the fold line, its back shaded with the theme colour
        reflection.setValues(new float[]{
                1 - 2 * nx * nx, -2 * nx * ny, 2 * d * nx,
                -2 * nx * ny, 1 - 2 * ny * ny, 2 * d * ny,
                0, 0, 1});
        // The matrix maps p to p − 2(n·p − d)n, which mirrors it across the fold. In the example
        // x=1000 maps to 600, so the flap's tip lands on the finger.
        List<PointF> flap = new ArrayList<>();
        float[] pt = new float[2];
        for (PointF p : folded) {
            pt[0] = p.x;
            pt[1] = p.y;
            reflection.mapPoints(pt);
            flap.add(new PointF(pt[0], pt[1]));
        }
        Path flapPath = toPath(flap);
        canvas.save();
        canvas.clipPath(flapPath);
        // The current bitmap drawn through the same matrix gives the mirrored back. The theme
        // background at alpha 200 of 255 then covers it, so the mirrored text shows only faintly.
        canvas.drawBitmap(current, reflection, null);
        int back = ReadingConfig.getInstance().getTheme().getPageBackgroundColor();
        backPaint.setColor(Color.argb(200, Color.red(back), Color.green(back), Color.blue(back)));
        canvas.drawPaint(backPaint);
        canvas.restore();

        // shadow along the fold
        shadowPaint.setStrokeWidth(6 * ReadingConfig.getInstance().getDensity());
        // The stroke follows the whole outline of the flap, not only the fold edge.
        shadowPaint.setColor(Color.argb(60, 0, 0, 0));
        canvas.drawPath(flapPath, shadowPaint);
    }

    /** The part of the polygon on one side of the line n·p = d (kept: n·p <= d). */
    private static List<PointF> clip(List<PointF> polygon, float nx, float ny, float d, boolean kept) {
        List<PointF> out = new ArrayList<>();
        int size = polygon.size();
        for (int i = 0; i < size; i++) {
            PointF a = polygon.get(i);
            PointF b = polygon.get((i + 1) % size);
            float da = nx * a.x + ny * a.y - d;
            float db = nx * b.x + ny * b.y - d;
            boolean inA = kept ? da <= 0 : da > 0;
            boolean inB = kept ? db <= 0 : db > 0;
            if (inA) {
                out.add(a);
            }
            if (inA != inB) {
                // da and db have opposite signs here, so t lies in [0,1]. For edge (0,0)–(1000,0)
                // with d=800: da=−800, db=200, t=0.8, giving (800,0).
                float t = da / (da - db);
                out.add(new PointF(a.x + (b.x - a.x) * t, a.y + (b.y - a.y) * t));
            }
        }
        return out;
    }

    private static Path toPath(List<PointF> polygon) {
        Path path = new Path();
        for (int i = 0; i < polygon.size(); i++) {
            PointF p = polygon.get(i);
            if (i == 0) {
                path.moveTo(p.x, p.y);
            } else {
                path.lineTo(p.x, p.y);
            }
        }
        path.close();
        return path;
    }

    private void setCorner(PointF point) {
        // With height 1600, a start at y=500 picks (width,0) and a start at y=900 picks
        // (width,1600).
        corner.set(viewWidth(), point.y < viewHeight() / 2f ? 0 : viewHeight());
    }

    @Override
    public void onDown(PointF event) {
        // A new touch cuts a running snap short, which completes that turn before the new gesture
        // begins.
        cancelScroll();
        downPoint.set(event);
        touchPoint.set(event);
        moving = false;
        reversed = false;
    }

    @Override
    public void onMove(PointF origin, PointF point) {
        if (!moving) {
            // Only the first move fixes the direction: a move leftward from the origin means
            // forward.
            forward = point.x < origin.x;
            PageIndex pageIndex = forward ? PageIndex.NEXT : PageIndex.PREVIOUS;
            // When either check holds, the move is ignored and moving stays false, so the next
            // move checks again.
            if (canTurn(pageIndex) || canFlipTo(pageIndex)) {
                return;
            }
            setCorner(origin);
            moving = true;
        } else {
            // This compares against the previous point before it is overwritten below, so only the
            // latest step decides.
            reversed = forward ? point.x > touchPoint.x : point.x < touchPoint.x;
        }
        touchPoint.set(point);
        invalidateView();
    }

    @Override
    public void onUp(PointF event) {
        if (!moving) {
            // a tap: the side tapped decides the direction, as with the other turns
            boolean clickLeftToTurnPageBack = ReadingConfig.getInstance().isClickLeftToTurnPageBack();
            // With the option off, every tap turns forward. With it on, only taps on the right
            // half do.
            forward = !clickLeftToTurnPageBack || event.x > viewWidth() / 2f;
            PageIndex pageIndex = forward ? PageIndex.NEXT : PageIndex.PREVIOUS;
            if (canTurn(pageIndex)) {
                setCurrentPage(pageIndex);
                return;
            } else if (canFlipTo(pageIndex)) {
                requestPage(pageIndex);
                return;
            }
            setCorner(event);
            // The curl starts one pixel in from its edge: forward just left of the corner,
            // backward at x=1.
            touchPoint.set(forward ? corner.x - 1 : 1, event.y);
            moving = true;
            reversed = false;
            trackEvent(forward ? "turn_next_page" : "turn_previous_page", "turn_page_by_click");
        }
        startSnap();
    }

    @Override
    public void onFling(PointF origin, PointF event, float velocityX, float velocityY) {
        if (!moving) {
            return;
        }
        if (!reversed) {
            trackEvent(forward ? "turn_next_page" : "turn_previous_page", "turn_page_by_slide");
        }
        startSnap();
    }

    /** The turn runs on to its end (the corner leaves the page on the left) or back to where it started. */
    private void startSnap() {
        int width = viewWidth();
        float targetX;
        float targetY;
        if (forward) {
            // Forward without reversal ends at x=−width, past the left edge; reversed, it returns
            // to the corner. Backward ends at width, or at 0 when reversed.
            targetX = reversed ? corner.x : -width;
            targetY = corner.y;
        } else {
            targetX = reversed ? 0 : width;
            targetY = touchPoint.y;
        }
        // Example: width 1080 and a forward snap from x=600 give dx=−1680 over 400 ms. Coordinates
        // are cut to int.
        scroller.startScroll((int) touchPoint.x, (int) touchPoint.y,
                (int) (targetX - touchPoint.x), (int) (targetY - touchPoint.y), 400);
        invalidateView();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            touchPoint.set(scroller.getCurrX(), scroller.getCurrY());
            if (scroller.isFinished()) {
                notifyTurn();
            }
            postInvalidateView();
        }
    }

    private void notifyTurn() {
        moving = false;
        if (!reversed) {
            setFlipDirection(forward);
        } else {
            commitTurn();
        }
    }

    public void cancelScroll() {
        // The snap jumps to its end point and the turn finishes at once, so an interrupted snap
        // never leaves moving set.
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
            touchPoint.set(scroller.getFinalX(), scroller.getFinalY());
            notifyTurn();
            postInvalidateView();
        }
    }
}
