/*
 * CommonDialogBuilder collects the texts, colors, items and flags. create() then inflates the
 * dialog layout, fills each view, hides the ones left unset and wires every button and item to one
 * shared listener. The listener tells clicks apart by code: a fixed negative constant for each of
 * the two buttons, and the zero-based index for an item. CommonDialog only wraps the built Dialog
 * so callers can show or dismiss it. Every create() or builder show() builds a fresh Dialog, so
 * one builder can be reused.
 */
package com.lanrera.zxbook.view.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrera.zxbook.R;

/**
 * The app's confirm dialog: a title, a message and up to two buttons, or a list of items. The
 * button listener gets DialogInterface.BUTTON_POSITIVE / BUTTON_NEGATIVE, or the item's index.
 */
public class CommonDialog {
    private final Dialog dialog;

    /**
     * Package-private, so only the builder makes one.
     */
    CommonDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Returns the underlying Dialog so the caller can keep working with it after showing.
     */
    public Dialog show() {
        dialog.show();
        return dialog;
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public static class CommonDialogBuilder {
        private final Context context;
        private CharSequence title;
        private CharSequence message;
        private CharSequence positiveText;
        private CharSequence negativeText;
        /**
         * 0 keeps the layout's own color; see bindText.
         */
        private int messageColor;
        private int positiveTextColor;
        private int negativeTextColor;
        private String[] items;
        /**
         * Matched to items by index; a shorter array leaves the remaining items at 0.
         */
        private int[] itemColors;
        /**
         * Gravity of the dialog window, applied in create().
         */
        private int gravity = Gravity.CENTER;
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;
        /**
         * Shared by both buttons and all items; when null, each click just dismisses.
         */
        private DialogInterface.OnClickListener listener;

        public CommonDialogBuilder(Context context) {
            this.context = context;
        }

        public CommonDialogBuilder setTitle(int resId) {
            return setTitle(context.getString(resId));
        }

        public CommonDialogBuilder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public CommonDialogBuilder setMessage(int resId) {
            return setMessage(context.getString(resId));
        }

        public CommonDialogBuilder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public CommonDialogBuilder setMessageColor(int color) {
            this.messageColor = color;
            return this;
        }

        public CommonDialogBuilder setPositiveText(int resId) {
            return setPositiveText(context.getString(resId));
        }

        public CommonDialogBuilder setPositiveText(CharSequence text) {
            this.positiveText = text;
            return this;
        }

        /**
         * Alias of setPositiveText, like the other Button and Color variants.
         */
        public CommonDialogBuilder setPositiveButton(int resId) {
            return setPositiveText(resId);
        }

        public CommonDialogBuilder setPositiveButton(CharSequence text) {
            return setPositiveText(text);
        }

        public CommonDialogBuilder setNegativeText(int resId) {
            return setNegativeText(context.getString(resId));
        }

        public CommonDialogBuilder setNegativeText(CharSequence text) {
            this.negativeText = text;
            return this;
        }

        public CommonDialogBuilder setNegativeButton(int resId) {
            return setNegativeText(resId);
        }

        public CommonDialogBuilder setPositiveTextColor(int color) {
            this.positiveTextColor = color;
            return this;
        }

        public CommonDialogBuilder setPositiveButtonColor(int color) {
            return setPositiveTextColor(color);
        }

        public CommonDialogBuilder setNegativeTextColor(int color) {
            this.negativeTextColor = color;
            return this;
        }

        public CommonDialogBuilder setItems(String[] items) {
            this.items = items;
            return this;
        }

        public CommonDialogBuilder setItemColors(int[] colors) {
            this.itemColors = colors;
            return this;
        }

        public CommonDialogBuilder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public CommonDialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public CommonDialogBuilder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public CommonDialogBuilder setButtonListener(DialogInterface.OnClickListener listener) {
            this.listener = listener;
            return this;
        }

        public CommonDialogBuilder setOnClickListener(DialogInterface.OnClickListener listener) {
            return setButtonListener(listener);
        }

        public CommonDialog create() {
            // Each call builds a new Dialog from the builder's state at this moment.
            final Dialog dialog = new Dialog(context, R.style.Zx_CommonDialogTheme);
            View root = LayoutInflater.from(context).inflate(R.layout.zx_common_dialog, null);
            TextView titleView = root.findViewById(R.id.tv_dialog_title);
            TextView messageView = root.findViewById(R.id.tv_dialog_message);
            LinearLayout itemsView = root.findViewById(R.id.ll_dialog_items);
            TextView positiveView = root.findViewById(R.id.tv_dialog_positive);
            TextView negativeView = root.findViewById(R.id.tv_dialog_negative);

            // The title always keeps the layout's text color.
            bindText(titleView, title, 0);
            bindText(messageView, message, messageColor);
            bindButton(dialog, positiveView, positiveText, positiveTextColor, DialogInterface.BUTTON_POSITIVE);
            bindButton(dialog, negativeView, negativeText, negativeTextColor, DialogInterface.BUTTON_NEGATIVE);
            // The button bar goes only when neither button has text; if just one text is missing,
            // only that button is hidden.
            if (positiveText == null && negativeText == null) {
                root.findViewById(R.id.ll_dialog_buttons).setVisibility(View.GONE);
            }
            // An empty array adds nothing.
            if (items != null) {
                for (int i = 0; i < items.length; i++) {
                    TextView itemView = (TextView) LayoutInflater.from(context)
                            .inflate(R.layout.zx_common_dialog_item, itemsView, false);
                    // Example: 3 items with 2 colors; item 2 gets 0 and keeps the item layout's
                    // color.
                    int color = itemColors != null && i < itemColors.length ? itemColors[i] : 0;
                    // The index is the item's click code. BUTTON_POSITIVE and BUTTON_NEGATIVE are
                    // -1 and -2, so they never clash with an index.
                    bindButton(dialog, itemView, items[i], color, i);
                    itemsView.addView(itemView);
                }
            }

            dialog.setContentView(root);
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            Window window = dialog.getWindow();
            if (window != null) {
                window.setGravity(gravity);
                // The window spans the full width and is as tall as its content.
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            return new CommonDialog(dialog);
        }

        public Dialog show() {
            return create().show();
        }

        private static void bindText(TextView view, CharSequence text, int color) {
            // A null text removes the view rather than showing it empty. A color of 0 leaves the
            // layout's color, so fully transparent cannot be chosen.
            if (text == null) {
                view.setVisibility(View.GONE);
                return;
            }
            view.setText(text);
            if (color != 0) {
                view.setTextColor(color);
            }
        }

        private void bindButton(Dialog dialog, TextView view, CharSequence text, int color, int which) {
            bindText(view, text, color);
            // The lambda reads the builder's listener at click time, so a listener set after
            // create() still reaches an already built dialog.
            view.setOnClickListener(v -> {
                if (listener != null) {
                    // With a listener set, the dialog stays open; the listener must dismiss it
                    // itself.
                    listener.onClick(dialog, which);
                } else {
                    dialog.dismiss();
                }
            });
        }
    }
}
