/*
 * Builds a title bar by inflating a layout that holds a back icon, a title text, a right-side
 * container and a divider line, then styles them from XML attributes, falling back to color
 * resources. Every constructor ends in init, which caches those child views so the public setters
 * can change them later. The setters cover the title text, the back click, the right-side content
 * and the title alignment. The gravity field only takes effect through updateGravity, so any
 * change to it must be followed by that call.
 */
package com.lanrera.zxbook.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.utils.ResourceUtil;

/**
 * 公共 Title View
 */
public class CommonTitleView extends LinearLayout {

    /**
     * Kept from init so that setTitle(int) and setRightText can still reach resources and create
     * views after construction.
     */
    private Context context;
    private ImageView backView;
    private TextView titleView;
    private FrameLayout rightView;
    private View lineView;
    private String titleText;
    private int backgroundColor;
    private int titleColor;
    /**
     * Pixel size used when no textSize attribute is given; only the right-side text built in init
     * reads it.
     */
    private float textSize = 16;
    // 1: 标题靠左垂直居中，其它: 居中
    private int gravity = 2;
    private String rightText;
    private int rightTextColor;
    private boolean showLine = true;


    /**
     * defStyleRes goes only to the superclass; the attribute lookup in init always passes 0 for
     * it.
     */
    public CommonTitleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs, context, defStyleAttr);
    }

    public CommonTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs, context, defStyleAttr);

    }

    public CommonTitleView(Context context) {
        this(context, null);
    }

    public CommonTitleView(Context context, AttributeSet attrs) {
        // Routes through the three-argument constructor so defaults can come from the theme
        // attribute Widget_CommonTitleView.
        this(context, attrs, R.attr.Widget_CommonTitleView);
    }

    private void init(AttributeSet attrs, Context context, int defStyleAttr) {
        this.context = context;
        // Inflated with a null root, so the layout's own root params are dropped; WRAP_CONTENT
        // params are set just after it is added.
        View view = LayoutInflater.from(this.context).inflate(R.layout.zx_common_title_view, null);
        titleView = view.findViewById(R.id.tv_common_title);
        backView = view.findViewById(R.id.iv_common_back);
        rightView = view.findViewById(R.id.fl_right_view);
        lineView = view.findViewById(R.id.view_line);
        addView(view);
        view.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Values come from the XML first, then the style named by defStyleAttr; each read falls
        // back to the field's current value or a color resource, and every read must happen before
        // recycle.
        TypedArray typedArray = this.context.obtainStyledAttributes(attrs, R.styleable.Zx_CommonTitleView, defStyleAttr, 0);
        titleColor = typedArray.getColor(R.styleable.Zx_CommonTitleView_textColor, ResourceUtil.getColor2(R.color.zx_color_black_33));
        textSize = typedArray.getDimension(R.styleable.Zx_CommonTitleView_textSize, textSize);
        backgroundColor = typedArray.getColor(R.styleable.Zx_CommonTitleView_backgroundColor, ResourceUtil.getColor2(R.color.zx_color_white_100));
        titleText = typedArray.getString(R.styleable.Zx_CommonTitleView_commonTitleText);
        rightTextColor = typedArray.getColor(R.styleable.Zx_CommonTitleView_commonTitleRightTextColor, ResourceUtil.getColor2(R.color.zx_color_black_33));
        rightText = typedArray.getString(R.styleable.Zx_CommonTitleView_commonTitleRightText);
        showLine = typedArray.getBoolean(R.styleable.Zx_CommonTitleView_commonTitleLine, showLine);
        gravity = typedArray.getInt(R.styleable.Zx_CommonTitleView_commonTitleGravity, gravity);
        typedArray.recycle();
        backView.setImageResource(R.drawable.zx_icon_back_black);
        // 设置默认背景颜色
        setBackgroundColor(backgroundColor);
        titleView.setTextColor(titleColor);
        // An empty or missing title attribute leaves whatever text the inflated layout already
        // has.
        if (!TextUtils.isEmpty(titleText)) {
            titleView.setText(titleText);
        }

        // The right container is filled and shown only when a right text attribute exists; its
        // size uses pixel units, so the 16 default means 16 px.
        if (!TextUtils.isEmpty(rightText)) {
            TextView rt = new TextView(this.context);
            rt.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            rt.setText(rightText);
            rt.setTextColor(rightTextColor);
            rightView.addView(rt);
            rightView.setVisibility(VISIBLE);
        }

        lineView.setVisibility(showLine ? VISIBLE : GONE);
        updateGravity();
    }

    private void updateGravity() {
        // Any value other than 1, including the default 2, centers the title; 1 aligns it left and
        // centers it vertically.
        int titleTvGravity = Gravity.CENTER;
        if (gravity == 1) {
            titleTvGravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        }
        titleView.setGravity(titleTvGravity);
    }

    public void setCenterTitle() {
        // Setting 1 makes updateGravity align the title left and center it vertically.
        gravity = 1;
        updateGravity();
    }

    /**
     * 设置标题内容
     *
     * @param title
     */
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    /**
     * 通过资源 ID 设置 Title 内容
     *
     * @param resId
     */
    public void setTitle(int resId) {
        // Resources.getText keeps any styling spans from the string resource.
        titleView.setText(context.getResources().getText(resId));
    }

    public void setBackListener(OnClickListener listener) {
        // The icon is shown whenever this is called, whatever listener is passed.
        backView.setVisibility(VISIBLE);
        backView.setOnClickListener(listener);
    }

    /**
     * @param view 自定义的View，作为右方视图
     */
    public void setRightView(View view) {
        // Replaces any earlier content, including text added by init or setRightText.
        rightView.removeAllViews();
        rightView.addView(view);
        rightView.setVisibility(VISIBLE);
    }

    /**
     * @param text     右方文字内容
     * @param listener 点击事件
     */
    public void setRightText(CharSequence text, OnClickListener listener) {
        // The container becomes visible even for empty text, in which case it is left with no
        // children; a non-empty text gets a fixed 14dp size rather than the pixel size used in
        // init, and the listener goes on the TextView itself.
        rightView.removeAllViews();
        rightView.setVisibility(VISIBLE);
        if (!TextUtils.isEmpty(text)) {
            TextView textView = new TextView(context);
            textView.setOnClickListener(listener);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            textView.setTextColor(rightTextColor);
            textView.setText(text);
            rightView.addView(textView);
        }
    }

    public void hideRightView() {
        rightView.setVisibility(GONE);
    }

    public void updateRightText(CharSequence text) {
        // Changes only an existing first child that is a TextView; empty text, an empty container
        // or a custom view leave everything as it was.
        if (!TextUtils.isEmpty(text) && rightView.getChildCount() > 0
                && rightView.getChildAt(0) instanceof TextView) {
            TextView textView = (TextView) rightView.getChildAt(0);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            textView.setTextColor(rightTextColor);
            textView.setText(text);
        }
    }

    public void setRightListener(OnClickListener listener) {
        // This listener is on the container, separate from the one setRightText puts on its
        // TextView.
        rightView.setOnClickListener(listener);
    }
}
