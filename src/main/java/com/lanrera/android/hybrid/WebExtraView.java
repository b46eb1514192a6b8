/*
 * Placeholder that inflates one layout holding a progress view, an image and a text, and shows
 * each state by toggling those three. Loading shows the progress view and text; no-network and
 * failure hide the progress view and swap the image and message.
 */
package com.lanrera.android.hybrid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class WebExtraView extends HybridExtraView {
    protected View progressView = null;
    protected ImageView imageView = null;
    protected TextView textView = null;
    public WebExtraView(Context context) {
        // The shorter constructors chain to the three-argument one, so inflation and view lookup
        // happen exactly once whichever constructor is used.
        this(context, null);
    }

    public WebExtraView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WebExtraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with attachToRoot false and then adding makes the layout root a single child
        // of this frame, so the findViewById calls below search inside it.
        View contentView = LayoutInflater.from(context).inflate(R.layout.zx_web_extra_layout, this, false);
        addView(contentView);
        progressView = findViewById(R.id.web_progress);
        imageView = (ImageView) findViewById(R.id.web_image);
        textView = (TextView) findViewById(R.id.web_text);
    }

    @Override
    public void onLoading() {
        progressView.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.GONE);
        textView.setVisibility(View.VISIBLE);
        textView.setText(R.string.zx_loading_to_load);
    }

    @Override
    public void onNoNetwork() {
        progressView.setVisibility(View.GONE);
        imageView.setVisibility(View.VISIBLE);
        textView.setVisibility(View.VISIBLE);
        imageView.setImageResource(R.drawable.zx_empty_view_no_network);
        textView.setText(R.string.zx_web_extra_no_network);
    }

    @Override
    public void onFail() {
        progressView.setVisibility(View.GONE);
        imageView.setVisibility(View.VISIBLE);
        textView.setVisibility(View.VISIBLE);
        imageView.setImageResource(R.drawable.zx_empty_view_refresh);
        textView.setText(R.string.zx_web_extra_need_reload);

    }

    @Override
    public void onEmpty() {

    }
}
