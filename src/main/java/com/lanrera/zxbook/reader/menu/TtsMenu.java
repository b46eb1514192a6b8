/*
 * Builds the reader's text-to-speech control panel: a pause/resume and quit bar, a speed seek bar,
 * four voice-tone buttons, and a sleep-timer panel that swaps in for the others. User choices are
 * written to the shared ReadingConfig singleton. The panel also registers as a SpeechListener so
 * it can redraw play state and tone highlights, and reset the timer when speech stops. The sleep
 * timer is a chain of one-second java.util.Timer tasks posting to a main-looper Handler, which
 * counts down, redraws the labels and either schedules the next tick or leaves the reader at zero.
 * Tone clicks go through an RxJava stream that exists only between onAttachedToWindow and
 * onDetachedFromWindow, and setReader must be called before quit or timer expiry.
 */
package com.lanrera.zxbook.reader.menu;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanrera.android.logger.Logger;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.R2;
import com.lanrera.zxbook.base.image.ImageUtils;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.reader.ReaderController;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.config.SpeechDuration;
import com.lanrera.zxbook.reader.config.SpeechTone;
import com.lanrera.zxbook.reader.config.theme.DayTheme;
import com.lanrera.zxbook.reader.config.theme.ReaderTheme;
import com.lanrera.zxbook.utils.ResourceUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * Takes three callback roles: Handler.Callback receives timer ticks on the main thread, the seek
 * bar listener commits speech speed, and ReadingConfig.SpeechListener mirrors speech state back
 * into the panel.
 */
public class TtsMenu extends LinearLayout implements Handler.Callback, SeekBar.OnSeekBarChangeListener, ReadingConfig.SpeechListener {
    private final String TAG = "TtsMenu";

    @BindView(R2.id.iv_quit)
    ImageView ivQuit;
    @BindView(R2.id.tv_quit)
    TextView tvQuit;
    @BindView(R2.id.tv_pause_resume)
    TextView tvPauseResume;
    @BindView(R2.id.iv_pause_resume)
    ImageView ivPauseResume;
    @BindView(R2.id.iv_timer)
    ImageView ivTimer;
    @BindView(R2.id.tv_timer)
    TextView tvTimer;
    @BindView(R2.id.tv_fifteen)
    TextView tvFifteen;
    @BindView(R2.id.tv_thirty)
    TextView tvThirty;
    @BindView(R2.id.tv_hour)
    TextView tvHour;
    @BindView(R2.id.tv_ninety)
    TextView tvNinety;
    @BindView(R2.id.tv_timer_title)
    TextView tvTimerTitle;
    @BindView(R2.id.ll_speed)
    LinearLayout llSpeed;
    @BindView(R2.id.sb_speed)
    SeekBar sbSpeed;
    @BindView(R2.id.tv_slow)
    TextView tvSlow;
    @BindView(R2.id.tv_quick)
    TextView tvQuick;
    @BindView(R2.id.ll_bottom)
    LinearLayout llBottom;
    @BindView(R2.id.ll_timer)
    LinearLayout llTimer;
    @BindView(R2.id.iv_timer_quit)
    ImageView ivTimerQuit;
    @BindView(R2.id.tv_normal_female)
    TextView tvNormalFemale;
    @BindView(R2.id.tv_normal_male)
    TextView tvNormalMale;
    @BindView(R2.id.tv_emotion_child)
    TextView tvEmotionChild;
    @BindView(R2.id.tv_emotion_male)
    TextView tvEmotionMale;
    @BindView(R2.id.ll_tone)
    LinearLayout llTone;
    @BindView(R2.id.tv_timer_close)
    TextView tvTimerClose;
    @BindView(R2.id.tv_timer_chapter)
    TextView tvTimerChapter;
    private ReaderController reader;

    /**
     * Milliseconds left on the sleep timer, 0 for NONE and CHAPTER_END. It survives a pause, so
     * resuming continues the countdown from where it stopped.
     */
    private int remainingMillis = 0;
    /**
     * Selected timer mode, held locally and starting at NONE. setSpeechDuration compares against
     * it to ignore repeat clicks, and both format methods switch on it.
     */
    private SpeechDuration speechDuration = SpeechDuration.NONE;
    /**
     * Bound to the main looper so ticks fired on the Timer's background thread are handled by
     * handleMessage on the UI thread.
     */
    private Handler uiHandler;
    /**
     * The single pending one-shot tick, replaced on every reschedule so this class keeps at most
     * one outstanding.
     */
    private TimerTask countdownTask;
    /**
     * Cancelled and nulled on detach. startCountdown builds a fresh one when it is null, since a
     * cancelled java.util.Timer cannot accept new tasks.
     */
    private Timer countdownTimer;
    private Disposable speechDisposable;
    /**
     * Assigned only when the tone stream is subscribed in onAttachedToWindow, so it is null before
     * the first attach.
     */
    private ObservableEmitter<SpeechTone> toneEmitter;

    public TtsMenu(Context context) {
        super(context);
        initView(context);
    }

    public TtsMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // do nothing
    }

    /**
     * Speed is written only when the drag ends, giving one config update per gesture with a value
     * in the 0..100 range set in initView.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int progress = seekBar.getProgress();
        ReadingConfig.getInstance().setSpeechSpeed(progress);
    }

    /**
     * Receives each countdown tick on the main thread and returns true to mark the message handled
     * in every case.
     */
    @Override
    public boolean handleMessage(Message msg) {
        // Ticks arriving with no bound views are consumed without touching the countdown.
        if (tvTimer == null) {
            return true;
        }
        // Code 1 is the tick that the task scheduled in startCountdown sends.
        if (msg.what == 1) {
            // Each tick removes one second, e.g. 900,000 becomes 899,000, which formats as 14:59.
            remainingMillis -= 1000;
            Logger.d(TAG, "handle message = " + remainingMillis);
            tvTimer.setText(formatRemaining(remainingMillis));
            tvTimerTitle.setText(formatRemainingTitle(remainingMillis));
            // The next tick is scheduled only after this one is handled, so the countdown is a
            // chain of one-shot tasks. Reaching zero or below triggers the reader's back action
            // instead.
            if (remainingMillis > 0) {
                // 重启定时任务
                startCountdown(remainingMillis);
            } else {
                reader.onBackPressed();
            }
        }
        return true;
    }

    /**
     * ButterKnife binding has to come before the seek bar and theme setup, which read the bound
     * views. applyTheme runs before uiHandler and countdownTimer are created; its play-state
     * change is posted rather than run inline.
     */
    private void initView(Context context) {
        setOrientation(VERTICAL);
        setClickable(true);
        LayoutInflater.from(context).inflate(R.layout.zx_reader_tts_menu, this);
        ButterKnife.bind(this);
        // A range of 0..100 matches what onStopTrackingTouch passes to setSpeechSpeed.
        sbSpeed.setMax(100);
        sbSpeed.setProgress(ReadingConfig.getInstance().getSpeechSpeed());
        sbSpeed.setOnSeekBarChangeListener(this);
        applyTheme();
        uiHandler = new Handler(Looper.getMainLooper(), this);
        countdownTimer = new Timer();

    }

    public void setReader(ReaderController reader) {
        this.reader = reader;
    }

    @OnClick({R2.id.fl_quit, R2.id.fl_pause_resume, R2.id.tv_fifteen, R2.id.tv_thirty,
            R2.id.tv_hour, R2.id.tv_ninety, R2.id.tv_timer_close, R2.id.tv_timer_chapter,
            R2.id.fl_timer, R2.id.tv_normal_female,
            R2.id.tv_normal_male, R2.id.tv_emotion_child, R2.id.tv_emotion_male, R2.id.iv_timer_quit})

    public void onViewClicked(View view) {
        // One handler serves every panel button, dispatching by view id.
        int id = view.getId();
        if (id == R.id.fl_quit) {
            reader.onBackPressed();
        } else if (id == R.id.fl_pause_resume) {
            // This only changes config state. The button label and icon are redrawn by
            // onSpeechPauseChanged and applyTheme, not here.
            ReadingConfig.getInstance().togglePlayPause();
        } else if (id == R.id.tv_fifteen) {
            setSpeechDuration(SpeechDuration.FIFTEEN);
        } else if (id == R.id.tv_thirty) {
            setSpeechDuration(SpeechDuration.THIRTY);
        } else if (id == R.id.tv_hour) {
            setSpeechDuration(SpeechDuration.HOUR);
        } else if (id == R.id.tv_ninety) {
            setSpeechDuration(SpeechDuration.NINETY);
        } else if (id == R.id.tv_timer_close) {
            setSpeechDuration(SpeechDuration.NONE);
        } else if (id == R.id.tv_timer_chapter) {
            setSpeechDuration(SpeechDuration.CHAPTER_END);
        } else if (id == R.id.iv_timer_quit) {
            // Closing the timer panel restores the speed, tone and bottom bars; the fl_timer
            // branch below does the inverse.
            llSpeed.setVisibility(VISIBLE);
            llTone.setVisibility(VISIBLE);
            llBottom.setVisibility(VISIBLE);
            llTimer.setVisibility(GONE);
        } else if (id == R.id.fl_timer) {
            llSpeed.setVisibility(GONE);
            llTone.setVisibility(GONE);
            llBottom.setVisibility(GONE);
            llTimer.setVisibility(VISIBLE);
        } else if (id == R.id.tv_normal_female) {
            setSpeechTone(SpeechTone.NORMAL_FEMALE);
        } else if (id == R.id.tv_normal_male) {
            setSpeechTone(SpeechTone.NORMAL_MALE);
        } else if (id == R.id.tv_emotion_child) {
            setSpeechTone(SpeechTone.EMOTION_CHILD);
        } else if (id == R.id.tv_emotion_male) {
            setSpeechTone(SpeechTone.EMOTION_MALE);
        }
    }

    /**
     * Feeds the debounced tone stream. This needs the view to have been attached, since
     * toneEmitter is assigned only on subscribe.
     */
    private void setSpeechTone(SpeechTone tone) {
        toneEmitter.onNext(tone);
    }

    /**
     * Switches the timer mode, saves it to config, logs it, restarts the countdown with the mode's
     * length and redraws the timer buttons.
     */
    private void setSpeechDuration(SpeechDuration duration) {
        // A repeat click on the current mode returns here, so it neither restarts the countdown
        // nor logs another event.
        if (speechDuration == duration) {
            return;
        }
        speechDuration = duration;
        ReadingConfig.getInstance().setSpeechDuration(speechDuration);
        trackEvent(duration.name(), "", "click_set_speech_duration");

        // Only the fixed-length modes get time, e.g. THIRTY gives 30*60*1000 = 1,800,000 ms. NONE
        // and CHAPTER_END fall to 0, which makes startCountdown cancel any pending tick and
        // schedule nothing.
        int durationMillis;
        switch (duration) {
            case FIFTEEN:
                durationMillis = 15 * 60 * 1000;
                break;
            case THIRTY:
                durationMillis = 30 * 60 * 1000;
                break;
            case HOUR:
                durationMillis = 60 * 60 * 1000;
                break;
            case NINETY:
                durationMillis = 90 * 60 * 1000;
                break;
            default:
                durationMillis = 0;
                break;
        }
        startCountdown(durationMillis);
        refreshDurationViews();
    }


    /**
     * Stores the remaining time and arms one tick a second out. The previous task is cancelled
     * first, so switching modes never leaves two ticks counting down.
     */
    private void startCountdown(int millis) {
        remainingMillis = millis;
        if (countdownTask != null) {
            countdownTask.cancel();
            countdownTask = null;
        }

        if (countdownTimer == null) {
            countdownTimer = new Timer();
        }

        // When speech is not playing, remainingMillis is still stored, so applyPlayState can later
        // resume from it.
        if (!ReadingConfig.getInstance().isTtsPlaying()) {
            // 如果没有在播放就不倒计时了
            return;
        }

        Logger.d(TAG, "startTimeTask duration = " + millis);
        // Zero or negative means no timer, so nothing is scheduled.
        if (remainingMillis > 0) {
            countdownTask = new TimerTask() {
                @Override
                public void run() {
                    uiHandler.sendEmptyMessage(1);
                }
            };

            // This is a one-shot delay of one second; handleMessage reschedules after each
            // decrement.
            countdownTimer.schedule(countdownTask, 1000L);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Undoes onAttachedToWindow: it ends the tone stream, unregisters the speech listener and
        // stops the timer thread.
        super.onDetachedFromWindow();
        if (speechDisposable != null) {
            speechDisposable.dispose();
        }
        ReadingConfig.getInstance().removeSpeechListener(this);
        cancelCountdown();
    }


    /**
     * Unlike the cleanup in startCountdown, this also cancels the Timer itself and ends its
     * thread. The next startCountdown creates a new one.
     */
    private void cancelCountdown() {
        if (countdownTask != null) {
            countdownTask.cancel();
            countdownTask = null;
        }

        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Observable.create calls setEmitter on subscribe, capturing the emitter that
        // setSpeechTone feeds. Debounce passes a tone only after 300 ms with no newer one, e.g.
        // female then male within 200 ms applies only male. Debounce emits on RxJava's computation
        // scheduler, so observeOn hops back to the main thread before applyTone.
        speechDisposable = Observable.create(this::setEmitter)
                .debounce(300, TimeUnit.MILLISECONDS) // 合并短时间内的连续音色切换
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::applyTone);
        ReadingConfig.getInstance().addSpeechListener(this);
    }

    private void setEmitter(ObservableEmitter<SpeechTone> e) throws Exception {
        toneEmitter = e;
    }

    /**
     * Writes only when the tone differs from config, so another tap on the already selected tone
     * logs nothing.
     */
    private void applyTone(SpeechTone tone) throws Exception {
        if (tone != ReadingConfig.getInstance().getSpeechTone()) {
            ReadingConfig.getInstance().setSpeechTone(tone);
            trackEvent(tone.name(), "", "click_set_speech_tone");
        }
    }

    /**
     * Builds a one-entry property map keyed by id; both callers pass an enum name as the key and
     * an empty string as the value.
     */
    private void trackEvent(String id, String name, String event) {
        Map<String, String> values = new HashMap<>();
        values.put(id, name);
        StatsUtils.trackReaderEventWithProps(event, values);
    }

    /**
     * Resets all six timer buttons to the theme's unselected style, then highlights the one
     * matching speechDuration. It also refreshes both time labels from remainingMillis.
     */
    private void refreshDurationViews() {
        ReaderTheme theme = ReadingConfig.getInstance().getTheme();
        // DayTheme gets the day drawable; every other theme uses the night one.
        int bgRes = (theme instanceof DayTheme) ? R.drawable.zx_reader_animation_bg_rectangle_day : R.drawable.zx_reader_animation_bg_rectangle_night;
        tvFifteen.setBackgroundResource(bgRes);
        tvThirty.setBackgroundResource(bgRes);
        tvHour.setBackgroundResource(bgRes);
        tvNinety.setBackgroundResource(bgRes);
        tvTimerClose.setBackgroundResource(bgRes);
        tvTimerChapter.setBackgroundResource(bgRes);

        tvFifteen.setTextColor(theme.getBorderAlpha51());
        tvThirty.setTextColor(theme.getBorderAlpha51());
        tvHour.setTextColor(theme.getBorderAlpha51());
        tvNinety.setTextColor(theme.getBorderAlpha51());
        tvTimerClose.setTextColor(theme.getBorderAlpha51());
        tvTimerChapter.setTextColor(theme.getBorderAlpha51());
        tvFifteen.setSelected(false);
        tvThirty.setSelected(false);
        tvHour.setSelected(false);
        tvNinety.setSelected(false);
        tvTimerClose.setSelected(false);
        tvTimerChapter.setSelected(false);
        SpeechDuration duration = this.speechDuration;

        tvTimer.setText(formatRemaining(remainingMillis));
        tvTimerTitle.setText(formatRemainingTitle(remainingMillis));

        switch (duration) {
            case FIFTEEN:
                tvFifteen.setTextColor(theme.getThemeColor());
                tvFifteen.setSelected(true);
                break;
            case THIRTY:
                tvThirty.setTextColor(theme.getThemeColor());
                tvThirty.setSelected(true);
                break;
            case HOUR:
                tvHour.setTextColor(theme.getThemeColor());
                tvHour.setSelected(true);
                break;
            case NINETY:
                tvNinety.setTextColor(theme.getThemeColor());
                tvNinety.setSelected(true);
                break;
            case NONE:
                tvTimerClose.setTextColor(theme.getThemeColor());
                tvTimerClose.setSelected(true);
                break;
            case CHAPTER_END:
                tvTimerChapter.setTextColor(theme.getThemeColor());
                tvTimerChapter.setSelected(true);
                break;
        }
    }

    /**
     * Fixed-length modes show minutes and seconds without padding, e.g. 65,000 ms gives 1:5. NONE
     * and CHAPTER_END show fixed labels instead of a time.
     */
    private String formatRemaining(int millis) {
        String format;
        switch (speechDuration) {
            case HOUR:
            case FIFTEEN:
            case THIRTY:
            case NINETY:
            default:
                format = (millis / 1000 / 60) + ":" + (millis / 1000 % 60);
                break;

            case NONE:
                format = "不开启";
                break;
            case CHAPTER_END:
                format = "直至本章结束";
                break;
        }
        return format;
    }

    /**
     * Uses the same minute/second split as formatRemaining, but zero-padded and followed by a
     * fixed suffix, e.g. 65,000 ms gives 01:05. Minutes are not wrapped into hours, so NINETY
     * starts at 90:00.
     */
    private String formatRemainingTitle(int millis) {
        int min = (millis / 1000 / 60);
        int second = millis / 1000 % 60;
        String timeStr;
        switch (speechDuration) {
            case HOUR:
            case FIFTEEN:
            case THIRTY:
            case NINETY:
            default:
                String minStr = (min < 10) ? "0" + min : min + "";
                String secondStr = (second < 10) ? "0" + second : second + "";
                timeStr = minStr + ":" + secondStr + " 后退出听书模式";
                break;
            case NONE:
                timeStr = "不开启";
                break;
            case CHAPTER_END:
                timeStr = "直至本章结束";
                break;

        }
        return timeStr;
    }

    /**
     * Uses the same reset-then-highlight pattern as refreshDurationViews, but reads the selected
     * tone from config rather than from a local field.
     */
    private void refreshToneViews() {
        ReaderTheme theme = ReadingConfig.getInstance().getTheme();
        int bgRes = (theme instanceof DayTheme) ? R.drawable.zx_reader_animation_bg_rectangle_day : R.drawable.zx_reader_animation_bg_rectangle_night;

        tvNormalFemale.setTextColor(theme.getBorderAlpha51());
        tvNormalFemale.setBackgroundResource(bgRes);
        tvNormalFemale.setSelected(false);

        tvNormalMale.setTextColor(theme.getBorderAlpha51());
        tvNormalMale.setBackgroundResource(bgRes);
        tvNormalMale.setSelected(false);

        tvEmotionChild.setTextColor(theme.getBorderAlpha51());
        tvEmotionChild.setBackgroundResource(bgRes);
        tvEmotionChild.setSelected(false);

        tvEmotionMale.setTextColor(theme.getBorderAlpha51());
        tvEmotionMale.setBackgroundResource(bgRes);
        tvEmotionMale.setSelected(false);

        SpeechTone tone = ReadingConfig.getInstance().getSpeechTone();
        switch (tone) {
            case NORMAL_FEMALE:
                tvNormalFemale.setTextColor(theme.getThemeColor());
                tvNormalFemale.setSelected(true);
                break;
            case NORMAL_MALE:
                tvNormalMale.setTextColor(theme.getThemeColor());
                tvNormalMale.setSelected(true);
                break;
            case EMOTION_MALE:
                tvEmotionMale.setTextColor(theme.getThemeColor());
                tvEmotionMale.setSelected(true);
                break;
            case EMOTION_CHILD:
                tvEmotionChild.setTextColor(theme.getThemeColor());
                tvEmotionChild.setSelected(true);
                break;
        }
    }


    /**
     * Recolors every themed view from the current ReaderTheme and resyncs play state, timer labels
     * and tone highlights; initView calls it once during construction.
     */
    public void applyTheme() {
        ReaderTheme theme = ReadingConfig.getInstance().getTheme();
        tvQuit.setTextColor(theme.getBorderAlpha102());
        tvPauseResume.setTextColor(theme.getBorderAlpha102());
        tvTimer.setTextColor(theme.getBorderAlpha102());
        // The flag is inverted because postPlayState takes a paused value, not a playing one.
        postPlayState(!ReadingConfig.getInstance().isTtsPlaying());
        refreshDurationViews();
        refreshToneViews();
        // A newly set progress drawable has no bounds until the next layout, so copying the old
        // bounds keeps the bar drawn at its current size.
        Rect oldBounds = sbSpeed.getProgressDrawable().getBounds();
        sbSpeed.setProgressDrawable(ResourceUtil.getDrawable(theme.getSeekBarProgressRes()));
        sbSpeed.getProgressDrawable().setBounds(oldBounds);
        ImageUtils.setBackgroundTint(ivQuit, theme.getToolbarColor());
        ImageUtils.setBackgroundTint(ivTimer, theme.getToolbarColor());
        ImageUtils.setBackgroundTint(ivPauseResume, theme.getToolbarColor());
        ImageUtils.setBackgroundTint(ivTimerQuit, theme.getToolbarColor());
        tvSlow.setTextColor(theme.getBorderAlpha102());
        tvQuick.setTextColor(theme.getBorderAlpha102());
        tvTimerTitle.setTextColor(theme.getBorderAlpha51());
        setBackgroundColor(theme.getTitleColor());
    }

    private void postPlayState(final boolean paused) {
        // Posting queues the change on the view's message queue, so it runs after the current call
        // rather than inline.
        post(() -> applyPlayState(paused));
    }

    /**
     * Besides the label and icon, this drives the sleep timer. Playing resumes the countdown from
     * remainingMillis; pausing cancels only the pending tick, so the remaining time is kept.
     */
    private void applyPlayState(boolean paused) {
        if (paused) {
            tvPauseResume.setText("开始朗读");
            ivPauseResume.setBackground(ResourceUtil.getDrawable(R.drawable.zx_ic_reader_menu_tts_play));
        } else {
            tvPauseResume.setText("暂停朗读");
            ivPauseResume.setBackground(ResourceUtil.getDrawable(R.drawable.zx_ic_reader_menu_tts_pause));
        }
        if (!paused) {
            startCountdown(remainingMillis);
        } else {
            if (countdownTask != null) {
                countdownTask.cancel();
                countdownTask = null;
            }
        }
    }

    @Override
    public void onSpeechNextChapter() {

    }

    @Override
    public void onSpeechPreviousChapter() {

    }

    @Override
    public void onSpeechRunningChanged(boolean isRunning) {
        // When speech stops, the timer mode resets to NONE both locally and in config, the labels
        // are redrawn, and the panel returns to its main layout.
        if (!isRunning) {
            remainingMillis = 0;
            speechDuration = SpeechDuration.NONE;
            ReadingConfig.getInstance().setSpeechDuration(speechDuration);
            refreshDurationViews();
            llTimer.setVisibility(GONE);
            llTone.setVisibility(VISIBLE);
            llSpeed.setVisibility(VISIBLE);
            llBottom.setVisibility(VISIBLE);

        }
    }

    @Override
    public void onToneChanged() {
        // Redraws the tone highlights from the tone now stored in config.
        refreshToneViews();
    }

    @Override
    public void onSpeedChanged() {

    }

    @Override
    public void onSpeechPauseChanged(boolean paused) {
        // Goes through postPlayState, so a pause also halts the countdown and a resume restarts
        // it.
        postPlayState(paused);
    }
}
