/*
 * Glide transformation that rounds image corners by the given radius, with no margin.
 */
package com.lanrera.android.ad.base.util;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

/**
 * 圆角图片变换，圆角半径单位为 px
 */
public class RoundTransform extends RoundedCornersTransformation {

    public RoundTransform(int radius) {
        super(radius, 0);
    }
}
