/*
 * Fills the activity's image and container fields by view id when it is built, and sets them back
 * to null on unbind.
 */
package com.lanrera.zxbook.view;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanrera.zxbook.R;

public class ImageViewerActivity_ViewBinding implements Unbinder {
    private ImageViewerActivity target;

    public ImageViewerActivity_ViewBinding(ImageViewerActivity target, View source) {
        this.target = target;

        // Butter Knife's findRequired helpers throw when the layout lacks the id, naming the field
        // in the message.
        target.mImageView = Utils.findRequiredViewAsType(source, R.id.image, "field 'mImageView'", ImageView.class);
        target.mContainer = Utils.findRequiredView(source, R.id.container, "field 'mContainer'");
    }

    @Override
    public void unbind() {
        ImageViewerActivity target = this.target;
        // A second unbind throws because the target was cleared by the first.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mImageView = null;
        target.mContainer = null;
    }
}
