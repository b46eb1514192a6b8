/*
 * Lets the user drag a shelf item inside a RecyclerView with the platform drag-and-drop API. The
 * item under the finger is enlarged, and when the drag ends the start and end adapter positions go
 * to a listener. The constructor installs the inner DragEventListener on the RecyclerView, so
 * startDrag only has an effect after construction. The listener writes touchStartY and dragOffsetY
 * on each event, and autoScroll reads them to scroll the list near its edges.
 */
package com.lanrera.zxbook.book.shelf;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.DragEvent;
import android.view.View;

import com.lanrera.android.logger.Logger;

public class RecyclerViewDragHelper {
    /**
     * Vertical distance from the drag's starting y to the current y, in RecyclerView coordinates;
     * a negative value means the finger moved up.
     */
    private float dragOffsetY;
    private float touchStartY;
    private final String tag = "RecyclerViewDragHelper";
    private RecyclerView recyclerView;
    private OnItemMoveListener listener;

    interface OnItemMoveListener {
        void onItemMove(int startPos, int endPos);
    }

    RecyclerViewDragHelper(RecyclerView recyclerView, OnItemMoveListener listener) {
        this.recyclerView = recyclerView;
        this.listener = listener;
        this.recyclerView.setOnDragListener(new DragEventListener());
    }

    /**
     * The item view itself is passed as the drag's local state, which the listener reads back on
     * ACTION_DRAG_STARTED to find the start position. An item that is not currently laid out
     * yields no drag.
     */
    void startDrag(int position) {
        View view = recyclerView.getLayoutManager().findViewByPosition(position);
        if (view != null) {
            ViewCompat.startDragAndDrop(view, null, new View.DragShadowBuilder(view), view, 0);
        }
    }

    private void moveItem(int startPos, int endPos) {
        listener.onItemMove(startPos, endPos);
    }

    /**
     * Scrolls by a tenth of how far the finger has pushed into an edge band. Moving up:
     * touchStartY 500 and dragOffsetY -450 give curY 50, and with paddingTop 0 and item height
     * 100, dy is -50, a scroll of -5. Moving down, the band is two items high: curY 1300, item
     * height 100 and list height 1400 give dy 100, a scroll of 10. A dy between -9 and 9 scrolls
     * nothing but still returns true.
     */
    private boolean autoScroll(View viewHolder) {
        int dy = 0;

        if (recyclerView.getLayoutManager().canScrollVertically()) {
            int curY = (int) (touchStartY + dragOffsetY);
            dy = curY - recyclerView.getPaddingTop() - viewHolder.getHeight();
            if (dragOffsetY < 0) {
                if (dy < 0) {
                    //UP, toward the top
                } else {
                    dy = 0;
                }
            } else if (dragOffsetY > 0) {
                dy = curY + viewHolder.getHeight() * 2 - (recyclerView.getHeight() - recyclerView.getPaddingBottom());
                if (dy > 0) {
                    //DOWN, toward the bottom
                } else {
                    dy = 0;
                }
            } else {
                dy = 0;
            }
        }

        if (dy != 0) {
            recyclerView.scrollBy(0, dy / 10);
            return true;
        }

        return false;
    }

    /**
     * Both axes grow from 1 to 1.1 together over 100 ms to mark the current drop target; scaleDown
     * plays the reverse.
     */
    private void scaleUp(int position) {
        View item = findViewAt(position);
        if (item != null) {
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(item, "scaleX", 1f, 1.1f);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(item, "scaleY", 1f, 1.1f);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.play(scaleX).with(scaleY);
            animatorSet.setDuration(100);
            animatorSet.start();
        }
    }

    private void scaleDown(int position) {
        View item = findViewAt(position);
        if (item != null) {
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(item, "scaleX", 1.1f, 1f);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(item, "scaleY", 1.1f, 1f);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.play(scaleX).with(scaleY);
            animatorSet.setDuration(100);
            animatorSet.start();
        }
    }

    private View findViewAt(int position) {
        return recyclerView.getLayoutManager().findViewByPosition(position);
    }

    protected class DragEventListener implements View.OnDragListener {
        /**
         * Adapter positions of the dragged item and of the item under the finger; -1 means none.
         */
        int dragStartPosition = -1;
        int dragTargetPosition = -1;
        View dragView = null;

        @Override
        public boolean onDrag(View v, DragEvent event) {
            int action = event.getAction();
            switch (action) {
                case DragEvent.ACTION_DRAG_STARTED: {
                    dragView = (View) event.getLocalState();
                    dragStartPosition = recyclerView.getChildAdapterPosition(dragView);
                    dragTargetPosition = -1;
                    touchStartY = event.getY();
                }
                break;
                case DragEvent.ACTION_DRAG_ENTERED:
                    break;
                case DragEvent.ACTION_DRAG_LOCATION: {
                    dragOffsetY = event.getY() - touchStartY;
                    autoScroll(dragView);

                    // Only a change of target enlarges the new item and shrinks the previous one,
                    // so repeated location events over the same item start no new animation.
                    View dragTargetView = recyclerView.findChildViewUnder(event.getX(), event.getY());
                    //drag tips scale change
                    if (dragTargetView != null) {
                        int position = recyclerView.getChildAdapterPosition(dragTargetView);
                        if (position != dragTargetPosition) {
                            scaleUp(position);
                            scaleDown(dragTargetPosition);
                            dragTargetPosition = position;
                            Logger.d(tag, "change new target : " + dragTargetPosition);
                        }
                    } else {
                        scaleDown(dragTargetPosition);
                        dragTargetPosition = -1;
                        Logger.d(tag, "dragTargetView null");
                    }
                }
                break;
                case DragEvent.ACTION_DROP:
                    Logger.d(tag, "drag drop");
                    break;
                // Leaving the RecyclerView clears the target, so the end position reported at
                // ACTION_DRAG_ENDED is -1 unless the finger comes back over an item.
                case DragEvent.ACTION_DRAG_EXITED: {
                    scaleDown(dragTargetPosition);
                    dragTargetPosition = -1;
                    Logger.d(tag, "drag exit");
                }
                break;
                case DragEvent.ACTION_DRAG_ENDED: {
                    Logger.d(tag, "end drop start : " + dragStartPosition + " target : " + dragTargetPosition);
                    scaleDown(dragTargetPosition);
                    // Runs for every ended drag, whatever its outcome, and passes on whatever
                    // dragTargetPosition last held.
                    moveItem(dragStartPosition, dragTargetPosition);
                }
                break;
                default:
                    break;
            }

            // Returning true, in particular for ACTION_DRAG_STARTED, keeps this view receiving the
            // rest of the drag's events.
            return true;
        }
    }
}
