/*
 * Shows the user's sign-in state for today as text. The text is read from SigninManager when built
 * and again on each resume(). A tap opens the "/welfare" route.
 */
package com.lanrera.zxbook.book.shelf.recommend;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.common.router.Router;
import com.lanrera.zxbook.user.signin.SigninInfo;
import com.lanrera.zxbook.user.signin.SigninManager;

/**
 * Takes the search box's place on the shelf's top bar when a top banner ad shows: today's sign-in
 * state, refreshed on resume; a tap opens the welfare page to sign in.
 */
public class SignLayout extends TextView {
    public SignLayout(Context context) {
        this(context, null);
    }

    public SignLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Every tap goes to the welfare page, whatever the state.
        setOnClickListener(v -> Router.handleUri(getContext(), Router.buildUri("/welfare").build()));
        resume();
    }

    /**
     * Nothing runs between resumes; the state is read again on resume.
     */
    public void pause() {
    }

    public void resume() {
        SigninInfo info = SigninManager.getInstance().getSignInInfo();
        // Any missing piece, either no info or no inner info, counts as not signed.
        boolean signed = info != null && info.info != null && info.info.hasSignToday;
        setText(signed ? R.string.zx_shelf_signed_today : R.string.zx_shelf_sign_in);
    }
}
