/*
 * Shows a six-card scratch-off game: the cards are drawn first, then an opaque overlay bitmap goes
 * on top and the user's finger erases it. onMeasure builds the overlay and loads the card images.
 * setIsReward fills rewardState, which getCardBitmap turns into the success or failed image, and
 * onTouchEvent draws erasing lines into the overlay through mCanvas. On each finger lift a
 * background thread measures how much of the overlay is transparent; past half, onDraw stops
 * drawing the overlay and fires the completion callback once. onMeasure must run before onDraw,
 * because the card images and the overlay are created there.
 */
package com.mirenor.client.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.mirenor.client.R;
import com.mirenor.client.utils.UtilsHelper;

import java.util.Random;

public class GglView extends View
{
    /**
     * mFailedBits holds one image per card slot, with index 0 to 5 matching positions 1 to 6;
     * mSuccessBit is a single image shared by every winning card.
     */
    private Bitmap mBitmap, mOutterBitmap, mSuccessBit, mFailedBits[] = new Bitmap[]{null, null, null, null, null, null};
    private Paint mTextPaint;
    private Paint mOutBmpPaint;
    private Paint mOutterPaint;
    private Canvas mCanvas;
    private Path mPath = new Path();
    private int mLastX;
    private int mLastY;
    private boolean mCompleted;
    private IGglCompleteCallback mOnCompleteListener;
    private boolean isReward = false;//中奖了吗
    /**
     * Values of 100 or more select a failed image in getCardBitmap, and values below 100 select
     * mSuccessBit; createRewardStateList writes values from 1 to 9, and all six entries start at
     * 101.
     */
    int rewardState[] = new int[]{101, 101, 101, 101, 101, 101};    // 这就是6张牌的状态

    public GglView(Context context)
    {
        super(context);
    }

    public GglView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public GglView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /**
     * Rebuilds the overlay on every measure pass, discarding any earlier scratches: mBitmap gets a
     * rounded rectangle of radius 30 in a solid colour, then the front drawable stretched over the
     * full view. The paints are also created here, so mOutterPaint exists before any touch
     * arrives.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        initBitmap(width, height);
        mCanvas = new Canvas(mBitmap);
        mOutterBitmap = drawableToBitmap(getResources().getDrawable(R.drawable.bg_reward_front_float));
        setOutterPaint();
        setOutBmpPaint();
        setTextPaint();
        mCanvas.drawRoundRect(new RectF(0, 0, width, height), 30, 30, mOutBmpPaint);
        mCanvas.drawBitmap(mOutterBitmap, null, new RectF(0, 0, width, height), null);
    }

    /**
     * Lazily picks one of the drawables img_reward_yes_1 to img_reward_yes_9 by name (nextInt(9) +
     * 1 gives 1 to 9) and caches it, so every winning card shows the same image.
     */
    public Bitmap getSuccessBit()
    {
        if (mSuccessBit == null)
        {
            int imgResId = UtilsHelper.getResourceId(getContext(), "img_reward_yes_" + (new Random().nextInt(9) + 1), "drawable");
            mSuccessBit = BitmapFactory.decodeResource(getResources(), imgResId);
        }
        return mSuccessBit;
    }

    /**
     * Allocates a full-size overlay and loads the card images. Each of the six failed images is
     * drawn independently from img_reward_no_1 to 9, so two cards can repeat an image. Calling
     * getSuccessBit here is what lets getCardBitmap read mSuccessBit directly.
     */
    private void initBitmap(int width, int height)
    {

        mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        getSuccessBit();    // 把中奖的图搞出来
        int mFailedBitResId0 = UtilsHelper.getResourceId(getContext(), "img_reward_no_" + (new Random().nextInt(9) + 1), "drawable");    // 随机生成6个资源ID,用来设置不能中奖的图片
        int mFailedBitResId1 = UtilsHelper.getResourceId(getContext(),"img_reward_no_" + (new Random().nextInt(9) + 1), "drawable");
        int mFailedBitResId2 = UtilsHelper.getResourceId(getContext(),"img_reward_no_" + (new Random().nextInt(9) + 1), "drawable");
        int mFailedBitResId3 = UtilsHelper.getResourceId(getContext(),"img_reward_no_" + (new Random().nextInt(9) + 1), "drawable");
        int mFailedBitResId4 = UtilsHelper.getResourceId(getContext(),"img_reward_no_" + (new Random().nextInt(9) + 1), "drawable");
        int mFailedBitResId5 = UtilsHelper.getResourceId(getContext(),"img_reward_no_" + (new Random().nextInt(9) + 1), "drawable");
        mFailedBits[0] = BitmapFactory.decodeResource(getResources(), mFailedBitResId0);
        mFailedBits[1] = BitmapFactory.decodeResource(getResources(), mFailedBitResId1);
        mFailedBits[2] = BitmapFactory.decodeResource(getResources(), mFailedBitResId2);
        mFailedBits[3] = BitmapFactory.decodeResource(getResources(), mFailedBitResId3);
        mFailedBits[4] = BitmapFactory.decodeResource(getResources(), mFailedBitResId4);
        mFailedBits[5] = BitmapFactory.decodeResource(getResources(), mFailedBitResId5);
    }

    private void setOutBmpPaint()
    {
        mOutBmpPaint = new Paint();
        mOutBmpPaint.setColor(Color.parseColor("#716057"));
    }

    private void setOutterPaint()
    {
        mOutterPaint = new Paint();
        // A 120-pixel stroke with a round cap means each finger movement clears a band about 120
        // pixels wide.
        mOutterPaint.setStrokeWidth(120);
        mOutterPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mOutterPaint.setStrokeCap(Paint.Cap.ROUND);
        mOutterPaint.setPathEffect(new CornerPathEffect(30));
        mOutterPaint.setColor(Color.parseColor("#FFFFFF"));
    }

    private void setTextPaint()
    {
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setStyle(Paint.Style.STROKE);
        mTextPaint.setColor(Color.BLACK);
        mTextPaint.setTextSize(50);
    }

    /**
     * Runs on a worker thread started at each finger lift. It copies mBitmap's pixels and counts
     * those whose packed ARGB value is 0, treating them as scratched. With a 400x300 view (120000
     * pixels), the integer percent first exceeds 50 at 61200 cleared pixels, which gives 51. At
     * that point mCompleted is set and postInvalidate schedules a redraw from off the UI thread.
     */
    private Runnable mRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            int w = getWidth();
            int h = getHeight();

            float wipeArea = 0;
            float totalArea = w * h;
            Bitmap bitmap = mBitmap;
            int[] mPixels = new int[w * h];

            bitmap.getPixels(mPixels, 0, w, 0, 0, w, h);
            for (int i = 0; i < w; i++)
            {
                for (int j = 0; j < h; j++)
                {
                    int index = i + j * w;
                    if (mPixels[index] == 0)
                    {
                        wipeArea++;
                    }
                }
            }
            if (wipeArea > 0 && totalArea > 0)
            {
                int percent = (int) (wipeArea * 100 / totalArea);
                if (percent > 50)
                {
                    mCompleted = true;
                    postInvalidate();
                }
            }
        }
    };

    /**
     * DST_OUT makes lines drawn with mOutterPaint remove overlay pixels instead of painting white.
     * The mode is applied from onDraw on every pass, and the erasing in onTouchEvent relies on
     * that having happened at least once.
     */
    private void drawPath()
    {
        mOutterPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
    }

    public void setCompleteCallback(IGglCompleteCallback mListener)
    {
        this.mOnCompleteListener = mListener;
    }

    /**
     * Call this before the cards are drawn, since it writes the rewardState entries that
     * getCardBitmap reads.
     */
    public void setIsReward(boolean reward)
    {
        this.isReward = reward;
        createRewardStateList();    // 这是是否中奖了,就决定了卡片的状态
    }

    private void createRewardStateList()
    {
        // For a win, three distinct indices are drawn by retrying until they differ, each from 0
        // to 4 because of nextInt(5). All three get the same value from 1 to 9, which selects
        // mSuccessBit for those cards.
        if (isReward)
        {
            // 中奖了,就把卡片3张卡片设置成一样,其余的卡片随机取值,且不能一样
            int trueIndex0 = new Random().nextInt(5);
            int trueIndex1 = -1;
            while (trueIndex1 < 0 || trueIndex1 == trueIndex0)
            {
                trueIndex1 = new Random().nextInt(5);
            }
            int trueIndex2 = -1;
            while (trueIndex2 < 0 || trueIndex2 == trueIndex0 || trueIndex2 == trueIndex1)
            {
                trueIndex2 = new Random().nextInt(5);
            }
            int index = new Random().nextInt(9) + 1;
            rewardState[trueIndex0] = index;
            rewardState[trueIndex1] = index;
            rewardState[trueIndex2] = index;
        }
        else
        {
            // Draws 0, 1 or 2 and overwrites that many leading entries with a random 1 to 9. count
            // rises with each write, so for index 2 only entries 0 and 1 change and the rest keep
            // their earlier values.
            int index = new Random().nextInt(3);
            int count = 0;
            for (int i = 0; i < rewardState.length; i++)
            {
                if (index > count)
                {
                    rewardState[i] = new Random().nextInt(9) + 1;
                    count++;
                }
            }
        }
    }

    /**
     * position is 1-based, from 1 to 6, and anything outside that throws
     * ArrayIndexOutOfBoundsException. mSuccessBit is read directly, so it is null unless
     * initBitmap has already run.
     */
    public Bitmap getCardBitmap(int position){
        if (rewardState[position - 1] < 100){
            return mSuccessBit;
        }else {
            return mFailedBits[position - 1];
        }
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        int width = this.getMeasuredWidth();
        int height = this.getMeasuredHeight();
        Bitmap bitmap = getCardBitmap(1);
        int cardHeight = bitmap.getHeight();
        int cardWidth = bitmap.getWidth();
        // Card 1's image size is used for all six slots, laid out as three columns by two rows
        // with 20-pixel gaps. For a 1000x600 view and 200x200 cards, marginX = (320 - 200) / 2 =
        // 60 and marginY = (290 - 200) / 2 = 45. That puts the columns at x = 60, 400 and 740 and
        // the rows at y = 45 and 355.
        int marginX = ((width - 40) / 3 - cardWidth) / 2; // 根据图片的大小间距, 用手机测量的宽高把它们均平
        int marginY = ((height - 20) / 2 - cardHeight) / 2; // 根据图片的大小间距, 用手机测量的宽高把它们均平,按照3:2均分了
        canvas.drawBitmap(bitmap, marginX, marginY, null);

        bitmap = getCardBitmap(2);
        canvas.drawBitmap(bitmap, marginX * 3 + cardWidth + 20, marginY, null);

        bitmap = getCardBitmap(3);
        canvas.drawBitmap(bitmap, width - cardWidth - marginX, marginY, null);

        bitmap = getCardBitmap(4);
        canvas.drawBitmap(bitmap, marginX, marginY * 3 + cardHeight + 20, null);
        bitmap = getCardBitmap(5);
        canvas.drawBitmap(bitmap, marginX * 3 + cardWidth + 20, marginY * 3 + cardHeight + 20, null);
        bitmap = getCardBitmap(6);
        canvas.drawBitmap(bitmap, width - cardWidth - marginX, marginY * 3 + cardHeight + 20, null);
        // The listener is cleared after one call, so later redraws do not report completion again;
        // once complete, the overlay is skipped and all cards show.
        if (mCompleted)
        {
            if (mOnCompleteListener != null)
            {
                mOnCompleteListener.complete();
                mOnCompleteListener = null;
            }
        }
        if (mCompleted){
            return;
        }
        drawPath();
        // The overlay is drawn over the cards, and its erased pixels let the cards below show
        // through.
        canvas.drawBitmap(mBitmap, 0, 0, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Returning true keeps the gesture's later MOVE and UP events coming to this view.
        int action = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();

        switch (action)
        {
            case MotionEvent.ACTION_DOWN:
            mLastX = x;
            mLastY = y;
            mPath.moveTo(mLastX, mLastY);
            break;
            case MotionEvent.ACTION_MOVE:
                // Movements of 3 pixels or less on both axes draw no line, but the last point
                // advances on every event either way.
                int dx = Math.abs(x - mLastX);
                int dy = Math.abs(y - mLastY);
                if (dx > 3 || dy > 3)
                {
                    mCanvas.drawLine(mLastX, mLastY, x, y, mOutterPaint);
                }
                mLastX = x;
                mLastY = y;
                break;
            case MotionEvent.ACTION_UP:
            // Each lift starts a new thread that scans the whole overlay; its result reaches the
            // view only through mCompleted and postInvalidate.
            new Thread(mRunnable).start();
            break;
        }

        // Redraws after every event so erased areas show at once.
        invalidate();
        return true;
    }

    /**
     * Renders the drawable at its intrinsic size. Non-opaque drawables get ARGB_8888 so their
     * transparency survives, and opaque ones use the smaller RGB_565.
     */
    public static Bitmap drawableToBitmap(Drawable drawable)
    {

        int width = drawable.getIntrinsicWidth();// drawable的长宽
        int height = drawable.getIntrinsicHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height, drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888: Bitmap.Config.RGB_565);// drawable的颜色格式
        Canvas canvas = new Canvas(bitmap);// 在bitmap上建立画布
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);// 把drawable内容画到画布里
        return bitmap;
    }

    /**
     * A single-method listener, so callers can pass a lambda; onDraw calls complete at most once
     * for each listener set.
     */
    @FunctionalInterface
    public interface IGglCompleteCallback
    {
        void complete();
    }
}
