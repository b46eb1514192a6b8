/*
 * Bottom-anchored, full-width dialog that shows a book cover, book name and chapter name with
 * cancel and confirm buttons whose clicks go to an AddBookShelfListener. newInstance packs the
 * three strings into the argument Bundle and shows the dialog at once; onCreate reads them back,
 * onCreateView binds them to the layout, and onStart places the window. The cover is fetched with
 * Glide at a fixed size, then redrawn through a four-point perspective transform so its left edge
 * is narrower than its right. The listener is not in the Bundle, so it must be set on the returned
 * fragment and is lost if the fragment is recreated.
 */
package com.lanrera.zxbook.reader.exit;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.lanrera.android.utils.AppUtils;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.image.RoundCornerTransform;
import com.lanrera.zxbook.utils.DisplayUtil;

public class AddBookShelfDialog extends FixedDialogFragment {
    private AddBookShelfListener listener;
    private String bookName;
    private String chapterName;
    private String bookCover;

    /**
     * The dialog is shown before this returns, through FixedDialogFragment.show, which does
     * nothing when the manager's state is already saved.
     */
    public static AddBookShelfDialog newInstance(FragmentManager fragmentManager, String bookName,
                                                 String chapterName, String bookCover) {
        AddBookShelfDialog fragment = new AddBookShelfDialog();
        Bundle args = new Bundle();
        args.putString("book_name", bookName);
        args.putString("chapter_name", chapterName);
        args.putString("book_cover", bookCover);
        fragment.setArguments(args);
        fragment.show(fragmentManager,"");
        return fragment;
    }

    public void setOnClickListener(AddBookShelfListener listener){
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run here, before the dialog is created, or the theme and no-title style
        // are not applied.
        setStyle(STYLE_NO_TITLE, R.style.Zx_CommonDialogTheme);

        Bundle arguments = getArguments();
        // Without arguments the dialog dismisses itself and the three string fields stay null.
        if (arguments == null) {
            dismiss();
            return;
        }

        // Missing keys fall back to empty strings, so the text views show blank text rather than
        // failing.
        bookName = arguments.getString("book_name", "");
        chapterName = arguments.getString("chapter_name", "");
        bookCover = arguments.getString("book_cover", "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.zx_dialog_reader_add_bookshelf, container);

        ImageView iv_book_cover = root.findViewById(R.id.iv_book_cover);
        TextView tv_book_name = root.findViewById(R.id.tv_book_name);
        TextView tv_chapter_name = root.findViewById(R.id.tv_chapter_name);
        TextView tv_cancel = root.findViewById(R.id.tv_cancel);
        TextView tv_confirm = root.findViewById(R.id.tv_confirm);
        loadCover(bookCover, iv_book_cover);
        tv_book_name.setText(bookName);
        tv_chapter_name.setText(chapterName);
        // Neither handler dismisses the dialog, so closing it after a click is left to the
        // listener.
        tv_cancel.setOnClickListener(this::onCancelClick);
        tv_confirm.setOnClickListener(this::onConfirmClick);
        return root;
    }

    private void onCancelClick(View view){
        if (listener != null){
            listener.onCancel();
        }
    }

    private void onConfirmClick(View view){
        if (listener != null){
            listener.onConfirm();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Window sizing is done in onStart because the dialog window and the inflated view exist
        // by then.
        Window window = getDialog().getWindow();
        View decorView = getView();
        if (window == null || decorView == null) {
            return;
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        // 设置dialog整体布局在底部
        lp.gravity = Gravity.BOTTOM;
        // 宽度设置为全屏
        ViewGroup.LayoutParams params = decorView.getLayoutParams();
        // Width is set to full on both the content view and the window attributes; the window
        // attributes use the measured screen width.
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        decorView.setLayoutParams(params);

        lp.width = DisplayUtil.getScreenWidth(decorView.getContext());
        window.setAttributes(lp);
    }

    private void loadCover(String url, ImageView imageView) {
        // The request resizes the cover to the two dimension resources and applies the corner
        // transform before the bitmap is delivered.
        RoundCornerTransform corners = new RoundCornerTransform(getContext(), 2);
        int bookWidth = (int) AppUtils.getDimension(R.dimen.zx_distance_48);
        int bookHeight = (int) AppUtils.getDimension(R.dimen.zx_distance_68);
        RequestOptions options =
                new RequestOptions().override(bookWidth, bookHeight).transform(corners);

        Glide.with(imageView.getContext())
                .asBitmap()
                .load(url)
                .apply(options)
                .into(new SimpleTarget<Bitmap>() {
                    // Glide delivers the loaded bitmap here; it is replaced by the
                    // perspective-drawn copy before being set on the ImageView.
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        applyBitmap(resource, transition);
                    }

                    public void applyBitmap(final Bitmap resource, Transition<? super Bitmap> glideAnimation) {
                        Bitmap bitmap = roundCorners(resource);
                        if (bitmap != null) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }

                    // On failure nothing is set, so the ImageView keeps whatever image the layout
                    // gave it.
                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                    }
                });
    }

    /**
     * Maps the bitmap's four corners (top-left, top-right, bottom-right, bottom-left, as x,y
     * pairs) onto a trapezoid and draws it into a new bitmap of the same size. For a 100px-tall
     * cover with an inset of 4px, the left edge runs from y=4 to y=96 while the right edge keeps 0
     * to 100. Because the new bitmap is ARGB_8888, the two slivers left uncovered on the left stay
     * transparent.
     */
    private Bitmap roundCorners(Bitmap originalBitmap) {
        Matrix m = new Matrix();

        // 设置原始区域为长方形
        final int originW = originalBitmap.getWidth(), originH = originalBitmap.getHeight();
        float[] src = new float[]{
                0, 0, originW, 0, originW, originH, 0, originH
        };

        // 设置映射区域为梯形，左侧上下各向内收缩
        float[] dst = src.clone();
        // rightDst is the same array as dst, not a copy, so the edits below change the points
        // handed to setPolyToPoly.
        final float[] rightDst = dst;

        final Paint paint = new Paint();
        paint.setAntiAlias(true);//抗锯齿
        paint.setFilterBitmap(true);//过滤，抗抖动，较平滑

        // 经过坐标变换后最终的图片偏移量
        rightDst[1] = rightDst[1] + AppUtils.getDimensionPixelSize(R.dimen.zx_distance_4);
        // Index 1 is the top-left y and index 7 the bottom-left y; moving them toward each other
        // narrows only the left edge.
        rightDst[7] = rightDst[7] - AppUtils.getDimensionPixelSize(R.dimen.zx_distance_4);

        // 激活变换关系，生成图片
        m.setPolyToPoly(src, 0, dst, 0, 4);
        Bitmap bitmap = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight() , Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(originalBitmap, m, paint);
        return bitmap;
    }

    /**
     * Callbacks for the two buttons; each is called only when a listener has been set.
     */
    public interface AddBookShelfListener{
        void onCancel();

        void onConfirm();
    }
}
