/*
 * Keeps one lazily created helper that controls the video view inside a media layout: it plays
 * muted once the video is prepared, pauses and resumes, toggles sound, and sets the layout to
 * finished when playback completes. setMediaLayout must be called first, because it stores the
 * layout and view that every other method uses.
 */
package com.callenia.nativideo.nati.helper;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.callenia.base.mobile.VastVideoView;
import com.raldeto.export.MediaLayout;

public class MobiCustomNatiVideoHelper {

    /**
     * Bound to the main looper, so the delayed start always runs on the main thread; it is static
     * and shared by all callers.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());

    private Runnable startTask = new Runnable() {
        @Override
        public void run() {
            videoView.start();
        }
    };

    public static MobiCustomNatiVideoHelper helper;

    private MobiCustomNatiVideoHelper() {
    }

    private VastVideoView videoView;
    private MediaLayout mediaLayout;

    private void setVideoView(final VastVideoView videoView) {
        if (videoView == null) {
            throw new RuntimeException("video must be not null");
        }
        this.videoView = videoView;
        // Reads mediaLayout, so the layout has to be assigned before this method is called.
        setMutePlayer(true);
        this.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                videoView.setMediaPlayer(mediaPlayer);
                mediaPlayer.setVolume(0, 0);
                // Playback begins 200 ms after preparation with volume at zero, which matches the
                // muted state just shown.
                handler.postDelayed(startTask, 200);

            }
        });
        this.videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Uses whichever layout is stored when playback ends, not necessarily the one that
                // supplied this view.
                mediaLayout.setMode(MediaLayout.Mode.FINISHED);

            }
        });
    }

    private void setMutePlayer(boolean muted) {
        mediaLayout.setMuteControlVisibility(View.VISIBLE);
        mediaLayout.setMuteState(muted ? MediaLayout.MuteState.MUTED : MediaLayout.MuteState.UNMUTED);
    }

    public void pause() {
        // Skips the pause when the view reports it cannot pause.
        if (videoView.canPause()) {
            videoView.pause();
        }

    }

    public void start() {
        videoView.start();
    }

    public void setMediaLayout(MediaLayout mediaLayout) {
        if (mediaLayout == null) {
            throw new RuntimeException("mediaLayout must be not null!!");
        }
        // Assigned before setVideoView because setMutePlayer inside it reads this field.
        this.mediaLayout = mediaLayout;
        setVideoView(this.mediaLayout.getVideoView());

    }

    public static MobiCustomNatiVideoHelper newInstance() {
        if (helper == null) {
            synchronized (MobiCustomNatiVideoHelper.class) {
                // The second check inside the lock stops two threads that both saw null from each
                // creating an instance.
                if (helper == null) {
                    helper = new MobiCustomNatiVideoHelper();
                }
            }
        }

        return helper;
    }

    public void setVideoURI(Uri videoUrl) {
        videoView.setVideoURI(videoUrl);

    }

    /**
     * When muted is false, the sound is opened; otherwise it is closed. The layout's mute control
     * is then updated to match.
     */
    public void changeMuteState(boolean muted) {
        if (!muted) {
            videoView.openSound();
        } else {
            videoView.closeSound();
        }
        setMutePlayer(muted);
    }


}
