/*
 * RecyclerView adapter for picked feedback images, where an ImageBean with an empty URL is the
 * add-image slot. Slot taps and removals go to an ImageItemListener; the adapter restores the slot
 * itself after a removal, while callers add images through addImage.
 */
package com.lanrera.zxbook.user.feedback;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.image.ImageUtils;

import java.util.ArrayList;
import java.util.List;

public class ImageAdapter extends RecyclerView.Adapter {
    public List<ImageBean> images = new ArrayList<>();

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindImageViewHolder((ImageViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCreateImageViewHolder(parent, viewType);
    }

    public void addImage(ImageBean image) {
        images.add(image);
    }

    /**
     * Removes by index without notifying; the close handler below follows with
     * notifyDataSetChanged.
     */
    public void removeImage(int idx) {
        images.remove(idx);
    }

    public ImageViewHolder onCreateImageViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View view = inflater.inflate(R.layout.zx_feedback_image_item, parent, false);
        return new ImageViewHolder(view);
    }

    public void bindImageViewHolder(final ImageViewHolder holder, final int position) {
        final ImageBean image = images.get(position);
        if (TextUtils.isEmpty(image.url)) {
            holder.image.setImageResource(R.drawable.zx_ic_feedback_add_image);
            holder.closeButton.setVisibility(View.GONE);
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The live adapter position is read at click time rather than the one
                        // bound.
                        listener.onAddClick(holder.getAdapterPosition());
                    }
                }
            });
        } else {
            ImageUtils.loadImage(holder.image, image.url);
            // Clears any add-slot click listener left from an earlier bind of this recycled
            // holder.
            holder.image.setOnClickListener(null);

            holder.closeButton.setVisibility(View.VISIBLE);
            holder.closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checked before removal: with four items and a URL at index 3 there is no
                    // slot, so one is appended afterwards; four images become three plus the slot,
                    // while three images plus the slot become two plus the slot.
                    boolean isEmptyAfterRemove = getItemCount() == 4 && !TextUtils.isEmpty(images.get(3).url);
                    removeImage(position);

                    // A list emptied by the removal also gets the slot back.
                    if (getItemCount() == 0 || isEmptyAfterRemove) {
                        addImage(new ImageBean());
                    }

                    // A full refresh rebinds every row, so the positions captured by close
                    // listeners stay in step with the list.
                    notifyDataSetChanged();

                    if (listener != null) {
                        // The listener gets the removed index after the list has been updated.
                        listener.onRemoveClick(position);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    private ImageItemListener listener;

    public void setOnItemClickListener(ImageItemListener listener) {
        this.listener = listener;
    }

    public interface ImageItemListener {
        void onAddClick(int pos);

        void onRemoveClick(int pos);
    }

    class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        ImageView closeButton;

        public ImageViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            closeButton = itemView.findViewById(R.id.img_close);
        }
    }
}
