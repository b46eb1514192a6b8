/*
 * Lottie animation view for the free-read reward entrance in the reader, driven by an integer
 * state passed to setState. State 0 hides it, states 1 and 3 show it still, and state 2 shows it
 * and plays an intro up to frame 25 that then loops frames 25 to 61 forever. The first call with
 * any nonzero state also sends an exposure event, once per view instance.
 */
package com.lanrera.zxbook.reader.entrance;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.lanrera.zxbook.base.stat.StatsUtils;

public class FreeReadAwardView extends LottieAnimationView {
    /**
     * True until the exposure event has been sent; the first nonzero state clears it so the event
     * fires once per instance.
     */
    private boolean exposureLogged = true;

    public FreeReadAwardView(Context context) {
        super(context, null);
    }

    public FreeReadAwardView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public FreeReadAwardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setState(int state) {
        setAnimation("lottie/zx_reader_free_read_award.json");
        if (state == 1) {
            setVisibility(VISIBLE);
            stopAnimation();
        } else if (state == 0) {
            setVisibility(GONE);
            stopAnimation();
        } else if (state == 2) {
            setVisibility(VISIBLE);
            playIntro();
        } else if (state == 3) {
            setVisibility(VISIBLE);
            stopAnimation();
        }
        if (state != 0 && exposureLogged) {
            exposureLogged = false;
            StatsUtils.trackEventOnPage("free_read_award_entrance_exposed", "reader");
        }
    }

    public void playIntro() {
        stopAnimation();
        setMaxFrame(25);
        playAnimation();
        // One-shot listener: when the intro ends it starts the loop and then removes itself, so it
        // does not fire again for the looped playback.
        addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                loopAnimation();
                removeAnimatorListener(this);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    private void loopAnimation() {
        setRepeatCount(LottieDrawable.INFINITE);
        setMinFrame(25);
        setMaxFrame(61);
        playAnimation();
    }

    public void stopAnimation() {
        cancelAnimation();
    }
}
