/*
 * Full-screen viewer that loads one image URL passed in the launch intent and closes when its
 * container is tapped. start puts the URL under the same extra key that initData2 reads, and the
 * two view fields are filled by the generated view binding before initData2 uses them.
 */
package com.lanrera.zxbook.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;

import com.lanrera.android.logger.Logger;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.image.ImageUtils;
import com.lanrera.zxbook.widget.swipeback.SwipeBackActivity;

public class ImageViewerActivity extends SwipeBackActivity {

    /**
     * The img_url extra set here is the key initData2 reads back.
     */
    public static void start(Context context, String imgUrl) {
        Intent intent = new Intent(context, ImageViewerActivity.class);
        intent.putExtra("img_url", imgUrl);
        context.startActivity(intent);
    }

    @BindView(R.id.image)
    ImageView mImageView;
    @BindView(R.id.container)
    View mContainer;

    @Override
    protected int getLayoutId() {
        return R.layout.zx_activitiy_image_viewer;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData2(Bundle savedInstanceState) {
        String url = getIntent().getStringExtra("img_url");
        Logger.d(className, "ImageViewerActivity --- initView(), imgUrl = " + url);
        // A missing or empty URL leaves the image view as the layout defines it.
        if (!TextUtils.isEmpty(url)) {
            ImageUtils.loadImage(mImageView, url);
        }
        // A tap anywhere on the container closes the viewer.
        mContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

}
