/*
 * Card view used both as the on-screen excerpt preview and as the source of the shared image.
 * bindData fills the excerpt, today's date, the book name and the author. It adds an 80dp QR code
 * when qrContent is non-empty. It then starts a Glide load of the cover. When the load finishes,
 * buildCoverBitmap skews the cover into a trapezoid on a new bitmap before it is shown. The cover
 * arrives asynchronously, after bindData has already returned.
 */
package com.lanrera.zxbook.reader.share;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.AppUtils;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.image.RoundCornerTransform;
import com.lanrera.zxbook.utils.QrCodeUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 分享书摘时生成图片用的View
 */
public class BookShareView extends LinearLayout {


    private String content;
    private String bookName;
    private String bookCover;
    private String author;
    private String qrContent;
    private LinearLayout qrCodeLayout;
    private ImageView qrCodeView;

    private TextView bookNameView;
    private TextView authorView;
    private TextView contentView;
    private TextView dateView;
    private ImageView coverView;
    private Context context;

    private Matrix coverMatrix;
    /**
     * Each array holds four x,y corner pairs for setPolyToPoly, in the order top-left, top-right,
     * bottom-right, bottom-left.
     */
    private float[] srcPoints = new float[8];
    private float[] dstPoints = new float[8];

    public BookShareView(Context context) {
        this(context, null);
    }

    public BookShareView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BookShareView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        inflate(context, R.layout.zx_book_share_view, this);
        contentView = findViewById(R.id.tv_content);
        coverView = findViewById(R.id.iv_book_cover);
        bookNameView = findViewById(R.id.tv_book_name);
        authorView = findViewById(R.id.tv_book_author);
        dateView = findViewById(R.id.tv_data);
        qrCodeLayout = findViewById(R.id.ll_qr_code);
        qrCodeView = findViewById(R.id.iv_qr_code);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Logger.d("BookShareView","onMeasure: width = " + widthMeasureSpec
                +"  height = "+heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void bindData(String content, String bookName, String bookCover, String author, String qrContent){
        // Newlines are removed and outer whitespace is trimmed, so "a\nb " becomes "ab". A null
        // content throws here.
        this.content = content.replace("\n","").trim();
        this.bookName = bookName;
        this.bookCover = bookCover;
        this.author = author;
        this.qrContent = qrContent;
        contentView.setText(this.content);
        String data = getData();
        dateView.setText(data);
        bookNameView.setText(this.bookName);
        authorView.setText(this.author);
        // The QR layout is made visible only when a code was actually generated. Otherwise it
        // keeps the visibility set in the layout file.
        if (!TextUtils.isEmpty(this.qrContent)){
            Bitmap bitmap = QrCodeUtil.createQrCode(this.qrContent,dpToPx(80),dpToPx(80));
            if (bitmap != null){
                qrCodeLayout.setVisibility(VISIBLE);
                qrCodeView.setImageBitmap(bitmap);
            }
        }
        RoundCornerTransform target = new RoundCornerTransform(context,2);
        // The cover is requested at the cover view's current size and gets rounded corners from
        // RoundCornerTransform.
        RequestOptions requestOptions = new RequestOptions()
                .override(coverView.getWidth(),coverView.getHeight())
                .transform(target);
        Glide.with(context).asBitmap().load(this.bookCover).apply(requestOptions).into(new SimpleTarget() {
            @Override
            public void onResourceReady(Object resource, Transition transition) {
                setCoverBitmap((Bitmap) resource, transition);
            }

            public void setCoverBitmap(Bitmap source, Transition<? super Bitmap> transition) {
                Bitmap targetBitmap = buildCoverBitmap(source);
                coverView.setImageBitmap(targetBitmap);
            }
        });
    }


    private String getData(){
        // Formats the current time as a four-digit year, two-digit month and two-digit day, each
        // followed by its CJK unit character, in the default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
        return  sdf.format(new Date(System.currentTimeMillis()));
    }


    /**
     * 对封面做梯形变换，返回新的Bitmap
     */
    private Bitmap buildCoverBitmap(Bitmap srcBitmap){
        coverMatrix = new Matrix();
        int width = srcBitmap.getWidth();
        int height = srcBitmap.getHeight();
        Logger.d("BookShareView","setCoverMatrix: width = " + width + "  height = " + height);
        srcPoints = new float[]{0, 0, width, 0, width, height, 0, height};
        dstPoints = srcPoints.clone();
        final Paint transformPaint = new Paint();
        transformPaint.setAntiAlias(true);
        transformPaint.setFilterBitmap(true);
        // Index 1 is the top-left y and index 7 is the bottom-left y. Pulling both inward shortens
        // only the left edge. With a 100×150 bitmap and a 4 px inset, the left edge runs from y 4
        // to 146 while the right edge keeps 0 to 150.
        dstPoints[1] += AppUtils.getDimensionPixelSize(R.dimen.zx_distance_4);
        dstPoints[7] -= AppUtils.getDimensionPixelSize(R.dimen.zx_distance_4);
        coverMatrix.setPolyToPoly(srcPoints, 0, dstPoints, 0, 4);
        // The output has the same size as the source. Pixels outside the trapezoid stay
        // transparent.
        Bitmap coverBitmap = Bitmap.createBitmap(srcBitmap.getWidth(), srcBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(coverBitmap);
        canvas.drawBitmap(srcBitmap,coverMatrix,transformPaint);
        return coverBitmap;
    }


    private int dpToPx(int dp) {
        // Uses the system display density, so 80dp at density 3.0 gives 240 px. Any fraction is
        // cut off.
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dp * density);
     }
}
