/*
 * Reads a chapter aloud through a speech synthesizer singleton. startReading turns the chapter's
 * pages, from a start page on, into a paragraph list. speakFrom splits that text into bags of at
 * most 500 characters, each tagged with a bag-paragraph-offset id, and batchSpeak sends them at
 * most 100 at a time once audio focus is granted. Synthesizer callbacks are decoded on one worker
 * thread: they track paragraphIndex and charOffset, fire page-turn points and queue the next block
 * of bags. Listener, toast and play-state updates are posted to the main thread, and tone or speed
 * changes stop speech and re-speak from the last tracked position.
 */
package com.lanrera.zxbook.reader.tts;

import android.content.Context;
import android.media.AudioManager;
import android.media.session.MediaSession;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizeBag;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.SpeechSynthesizerListener;
import com.baidu.tts.client.TtsMode;
import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.AppUtils;
import com.lanrera.android.utils.ToastUtil;
import com.lanrera.zxbook.base.stat.StatsUtils;
import com.lanrera.zxbook.common.BuildFlags;
import com.lanrera.zxbook.common.router.Router;
import com.lanrera.zxbook.reader.ReaderController;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.config.SpeechTone;
import com.lanrera.zxbook.reader.model.Book2;
import com.lanrera.zxbook.reader.model.Chapter;
import com.lanrera.zxbook.reader.model.PageInfo;
import com.lanrera.zxbook.reader.model.ParagraphInfo;
import com.lanrera.zxbook.reader.model.ReadPosition;
import com.lanrera.zxbook.reader.model.TextRegion;
import com.lanrera.zxbook.reader.model.local.LocalBook;
import com.lanrera.zxbook.reader.model.text.BaseOnlineBook;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 文本朗读的前提条件是 {@code initEngine} 返回true，否则很多操作都无效。
 */
public class TtsSpeechPlayer implements SpeechSynthesizerListener {

    /**
     * Eagerly created singleton, so the worker thread started in the constructor exists as soon as
     * the class is loaded.
     */
    private static final TtsSpeechPlayer instance = new TtsSpeechPlayer();

    /**
     * Only initEngine reads these credentials, so setCredentials must come before the first
     * successful initEngine; later changes have no effect until release or a failed start nulls
     * the engine.
     */
    private String appId;
    private String apiKey;
    private String secretKey;
    private String authSn;
    private String tag = "SpeechPlayer";

    private SpeechSynthesizer synthesizer;
    /**
     * Mode passed to initTts; nothing in this class assigns it again.
     */
    private TtsMode ttsMode = TtsMode.OFFLINE;
    private ReaderController textProvider;

    /**
     * Longest text, in characters, put into one bag; longer paragraph text is split over several
     * bags.
     */
    private final int maxBagLength = 500;
    /**
     * Most bags handed to the engine in one batchSpeak call; onSpeechFinish sends the next block
     * each time the next bag index reaches a multiple of this.
     */
    private final int maxBatchSize = 100;

    private Book2 book;
    private Chapter bookContent;
    /**
     * Last paragraph reported to progress listeners, used to suppress repeat reports;
     * stopTtsPlayback clears it so the next progress report goes out again.
     */
    private ParagraphInfo currentParagraph;
    /**
     * Reading position written by progress callbacks on the worker thread: an index into
     * paragraphs and a character offset within that paragraph's text. changeTone and changeSpeed
     * restart speech from here.
     */
    private int paragraphIndex;
    private int charOffset;

    /**
     * Volatile because it is written by batchSpeak on the worker thread and by callers of pause
     * and resume, and read inside runnables on the main thread.
     */
    private volatile boolean playing = false;

    private AudioManager audioManager;
    /**
     * Last focus state seen; the media session's play button resumes only while this equals
     * AUDIOFOCUS_GAIN.
     */
    private int audioFocusState = 0;
    private MediaSession mediaSession;

    /**
     * Paragraphs from the start page to the chapter end, with a paragraph that runs across a page
     * break merged into one; paragraph indexes in utterance ids point into this list.
     */
    private List<ParagraphInfo> paragraphs = new ArrayList<>();
    /**
     * Paragraph text keyed by region, filled lazily by getSegmentText and cleared on each chapter
     * load.
     */
    private Map<TextRegion, String> textCache = new HashMap<>();
    /**
     * One point per loaded page that has paragraphs; a point is removed once it is reached, so
     * each page turn is reported once.
     */
    private List<TurnPagePoint> turnPoints = new ArrayList<>();
    /**
     * All bags built by the last speakFrom, not just the block that was sent; bag indexes in
     * utterance ids point into this list.
     */
    private List<SpeechSynthesizeBag> bags = new ArrayList<>();
    private Set<SpeechProgressListener> progressListeners = new HashSet<>();
    /**
     * Gain resumes and full loss pauses; any other change, such as a transient loss, is only
     * stored in audioFocusState.
     */
    private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            TtsSpeechPlayer.this.audioFocusState = focusChange;
            if (AudioManager.AUDIOFOCUS_GAIN == focusChange) {
                Logger.d(tag, "focus gain");
                resume();

            } else if (AudioManager.AUDIOFOCUS_LOSS == focusChange) {
                Logger.d(tag, "focus loss");
                pause();
            }
        }
    };
    /**
     * Source of the downloaded model file paths used by initEngine and reloadModel.
     */
    private PluginDownloader resourceManager = new PluginDownloader();
    private Handler workHandler;
    private Handler mainHandler;

    private TtsSpeechPlayer() {
        // Chapter loading, bag building and callback handling are posted to this single worker
        // thread, while mainHandler carries UI work.
        HandlerThread thread = new HandlerThread(tag);
        thread.start();
        workHandler = new Handler(thread.getLooper());

        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static TtsSpeechPlayer getInstance() {
        return instance;
    }

    public void setCredentials(String appId, String apiKey, String secretKey, String authSn) {
        this.appId = appId;
        this.apiKey = apiKey;
        this.secretKey = secretKey;
        this.authSn = authSn;
    }

    public void setTextProvider(ReaderController textProvider) {
        this.textProvider = textProvider;
    }

    /**
     * Configures the engine once: model paths, auth, mix mode, then speed and speaker from
     * ReadingConfig, then initTts. It returns true at once while an engine exists. A missing model
     * path is only logged; false comes only from a non-zero initTts result.
     */
    public boolean initEngine() {
        if (synthesizer != null) {
            return true;
        }
        synthesizer = SpeechSynthesizer.getInstance();
        synthesizer.setContext(AppUtils.getContext());
        synthesizer.setSpeechSynthesizerListener(this);

        // 设置appId，appKey.secretKey
        synthesizer.setAppId(appId);
        synthesizer.setApiKey(apiKey, secretKey);

        // 下载的文本资源
        String textModelFile = resourceManager.getFilePath("bd_etts_common_text_txt_all_mand_eng_middle_big_v3.4.2_20190710.dat");
        if (!TextUtils.isEmpty(textModelFile)) {
            synthesizer.setParam(SpeechSynthesizer.PARAM_TTS_TEXT_MODEL_FILE, textModelFile);
        } else {
            Logger.e(tag, "getTextModelFile fail");
        }

        // 下载的音色资源
        String speechModelFile = getSpeechModelFile(ReadingConfig.getInstance().getSpeechTone());
        if (!TextUtils.isEmpty(speechModelFile)) {
            synthesizer.setParam(SpeechSynthesizer.PARAM_TTS_SPEECH_MODEL_FILE, speechModelFile);
        } else {
            Logger.e(tag, "getSpeechModelFile fail");
        }

        // 授权文件
        synthesizer.setParam(SpeechSynthesizer.PARAM_AUTH_SN, authSn);
        synthesizer.setParam(SpeechSynthesizer.PARAM_MIX_MODE, SpeechSynthesizer.MIX_MODE_HIGH_SPEED_NETWORK);

        // 设置语速
        applySpeed(ReadingConfig.getInstance().getSpeechSpeed());
        // 设置音色类型
        applySpeaker(ReadingConfig.getInstance().getSpeechTone());
        // 初始化tts
        int result = synthesizer.initTts(ttsMode);
        reportError(result, "init");
        if (result != 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * True when the downloader reports its files as present; initEngine still runs without them,
     * only logging the missing paths.
     */
    public boolean isCoreReady() {
        return resourceManager.areFilesReady();
    }

    public void addResourceListener(PluginDownloader.ProgressCallback l) {
        resourceManager.download(l);
    }

    public void removeResourceListener(PluginDownloader.ProgressCallback l) {
        resourceManager.removeListener(l);
    }

    /**
     * Creates an active media session so system media buttons reach the player: pause always
     * pauses, and play resumes only while focus is held.
     */
    private void startMediaSession() {
        mediaSession = new MediaSession(AppUtils.getContext(), tag);
        MediaSession.Callback callback = new MediaSession.Callback() {
            @Override
            public void onPlay() {
                super.onPlay();
                Logger.e(tag, "onPlay");
                if (audioFocusState == AudioManager.AUDIOFOCUS_GAIN) {
                    resume();
                }
            }

            @Override
            public void onPause() {
                super.onPause();
                Logger.e(tag, "onPause");
                pause();
            }
        };
        mediaSession.setCallback(callback);
        mediaSession.setActive(true);
    }

    /**
     * A local file path takes priority over the id; the id form is used only when path is empty.
     */
    private String buildReaderUri(long bookId, String path) {
        return !TextUtils.isEmpty(path)
                ? Router.buildUri("/reader").appendQueryParameter("path", path).build().toString()
                : Router.buildUri("/reader").appendQueryParameter("bookId", String.valueOf(bookId)).build().toString();
    }

    /**
     * Stops current audio and drops queued worker tasks, then on the worker thread sets the
     * speaker, loads the matching model and restarts from paragraphIndex and charOffset. The
     * engine is used directly, so initEngine must have succeeded first.
     */
    public void changeTone(SpeechTone tone) {
        synthesizer.stop();
        workHandler.removeCallbacksAndMessages(null);
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                applySpeaker(tone);
                reloadModel(tone);
                Logger.d(tag, "changeTone = " + tone);
                speakFrom(paragraphIndex, charOffset);
            }
        });
    }

    /**
     * Same restart sequence as changeTone, but only the speed parameter changes, so no model is
     * reloaded.
     */
    public void changeSpeed(int speed) {
        synthesizer.stop();
        workHandler.removeCallbacksAndMessages(null);
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                applySpeed(speed);
                Logger.d(tag, "changeSpeed = " + speed);
                speakFrom(paragraphIndex, charOffset);
            }
        });
    }

    /**
     * Sets the engine's speaker id string for the tone; a tone with no case here leaves the
     * speaker unchanged.
     */
    private void applySpeaker(SpeechTone tone) {
        switch (tone) {
            case NORMAL_FEMALE:
                synthesizer.setParam(SpeechSynthesizer.PARAM_SPEAKER, "0");
                break;
            case NORMAL_MALE:
                synthesizer.setParam(SpeechSynthesizer.PARAM_SPEAKER, "1");
                break;
            case EMOTION_MALE:
                synthesizer.setParam(SpeechSynthesizer.PARAM_SPEAKER, "3");
                break;
            case EMOTION_CHILD:
                synthesizer.setParam(SpeechSynthesizer.PARAM_SPEAKER, "4");
                break;
        }
    }

    /**
     * Loads the tone's speech model together with the shared text model; if either path is missing
     * it logs and keeps the models already loaded.
     */
    private void reloadModel(SpeechTone tone) {
        String speechModelFile = getSpeechModelFile(tone);
        String textModelFile = resourceManager.getFilePath("bd_etts_common_text_txt_all_mand_eng_middle_big_v3.4.2_20190710.dat");

        if (TextUtils.isEmpty(speechModelFile) || TextUtils.isEmpty(textModelFile)) {
            Logger.e(tag, "changeModel fail");
            return;
        }

        synthesizer.loadModel(speechModelFile, textModelFile);
    }

    /**
     * Returns null for a tone with no case, and callers treat null as a missing file.
     */
    private String getSpeechModelFile(SpeechTone tone) {
        String speechModelFile = null;
        switch (tone) {
            case NORMAL_FEMALE:
                speechModelFile = resourceManager.getFilePath("bd_etts_common_speech_f7_mand_eng_high_am-mgc_v3.6.0_20190117.dat");
                break;
            case NORMAL_MALE:
                speechModelFile = resourceManager.getFilePath("bd_etts_common_speech_m15_mand_eng_high_am-mgc_v3.6.0_20190117.dat");
                break;
            case EMOTION_MALE:
                speechModelFile = resourceManager.getFilePath("bd_etts_common_speech_yyjw_mand_eng_high_am-mgc_v3.6.0_20190117.dat");
                break;
            case EMOTION_CHILD:
                speechModelFile = resourceManager.getFilePath("bd_etts_common_speech_as_mand_eng_high_am-mgc_v3.6.0_20190117.dat");
                break;
        }
        return speechModelFile;
    }

    /**
     * Maps a 0 to 100 speed onto the engine's 0 to 9 scale by integer division: 55 gives 5, and
     * 100 is first lowered to 99 so it gives 9 instead of 10.
     */
    private void applySpeed(int speed) {
        speed = speed == 100 ? 99 : speed;
        int param = speed / 10;
        synthesizer.setParam(SpeechSynthesizer.PARAM_SPEED, String.valueOf(param));
    }

    public void togglePlayPause() {
        if (playing) {
            pause();
        } else {
            resume();
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * Does nothing before initEngine. Otherwise it pauses the engine and drops queued worker tasks
     * so a pending restart cannot start speech again, then publishes the paused state.
     */
    public void pause() {
        if (synthesizer == null) {
            return;
        }
        Logger.d(tag, "pause");
        reportError(synthesizer.pause(), "pause");
        //有可能在其他线程进行的中
        workHandler.removeCallbacksAndMessages(null);
        playing = false;
        updateNotification();
        notifyPlayStateChanged();
    }

    /**
     * isPlaying is read when the posted runnable runs, not when it is queued, so the config
     * receives the latest state.
     */
    private void notifyPlayStateChanged() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ReadingConfig.getInstance().notifySpeechPauseChanged(!isPlaying());
            }
        });

    }

    /**
     * audioManager is created only by batchSpeak, so resume before anything has been spoken only
     * logs. If focus is refused, playing stays false and a toast explains why.
     */
    public void resume() {
        if (synthesizer == null) {
            return;
        }
        if (audioManager == null) {
            Logger.e(tag, "resume: mAudioManager == null");
            return;
        }
        Logger.d(tag, "resume");
        int result = audioManager.requestAudioFocus(audioFocusListener,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            audioFocusState = AudioManager.AUDIOFOCUS_GAIN;
            playing = true;
            updateNotification();
            notifyPlayStateChanged();
            result = synthesizer.resume();
            reportError(result, "resume");
        } else {
            Logger.e(tag, "requestAudioFocus fail, result : " + result);
            showToast("无法朗读,请检查音频是否被其他应用占用");
        }
    }

    /**
     * Focus and the media session are released even when no engine exists. Clearing
     * currentParagraph makes the next progress report reach listeners.
     */
    public void stopTtsPlayback() {
        releaseAudioFocus();
        if (synthesizer == null) {
            return;
        }
        Logger.d(tag, "stop");
        reportError(synthesizer.stop(), "stop");
        workHandler.removeCallbacksAndMessages(null);

        playing = false;
        SpeechService.stop(AppUtils.getContext());
        currentParagraph = null;
    }

    private void showToast(final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showShort(message);
            }
        });
    }

    /**
     * Abandons focus and tears down the media session, so the next batchSpeak creates a fresh one.
     */
    private boolean releaseAudioFocus() {
        if (audioManager == null) {
            return true;
        }
        audioManager.abandonAudioFocus(audioFocusListener);
        if (mediaSession != null) {
            mediaSession.setCallback(null);
            mediaSession.setActive(false);
            mediaSession.release();
            mediaSession = null;
        }
        return false;
    }

    /**
     * Stops the service, focus, downloader listeners and the config's speech state even without an
     * engine. With an engine it also stops, releases and nulls it and clears book, paragraphs,
     * turn points and progress listeners. The next startReading therefore runs initEngine again,
     * and listeners must be added again.
     */
    public void release() {
        SpeechService.stop(AppUtils.getContext());
        releaseAudioFocus();

        if (resourceManager != null) {
            resourceManager.clearListeners();
        }

        ReadingConfig.getInstance().stopSpeech();
        if (synthesizer == null) {
            return;
        }

        Logger.d(tag, "release");
        int stop = synthesizer.stop();
        reportError(stop, "stop");
        workHandler.removeCallbacksAndMessages(null);

        playing = false;
        int release = synthesizer.release();
        synthesizer = null;
        book = null;
        bookContent = null;
        currentParagraph = null;
        paragraphs.clear();
        turnPoints.clear();
        progressListeners.clear();
        reportError(release, "release");
    }

    /**
     * Gets the audio manager on first use and asks for focus before handing the bags to the
     * engine. It returns the engine result, or 0 when there is no engine or focus is refused.
     */
    private int batchSpeak(List<SpeechSynthesizeBag> bags) {
        if (this.synthesizer == null) {
            Logger.e(tag, "batchSpeak: mSpeechSynthesizer == null");
            return 0;
        }

        if (audioManager == null) {
            audioManager = (AudioManager) AppUtils.getContext().getSystemService(Context.AUDIO_SERVICE);
        }

        int result = audioManager.requestAudioFocus(audioFocusListener,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            audioFocusState = AudioManager.AUDIOFOCUS_GAIN;
            result = this.synthesizer.batchSpeak(bags);
            reportError(result, "speak");
            playing = true;
            notifyPlayStateChanged();
            // One MediaSession is kept across batches; releaseAudioFocus releases it.
            if (mediaSession == null) {
                startMediaSession();
            }
            updateNotification();
        } else {
            Logger.e(tag, "requestAudioFocus fail, result : " + result);
            showToast("无法朗读,请检查音频是否被其他应用占用");
            return 0;
        }
        return result;
    }

    /**
     * Does nothing until startReading has set book and chapter. Online books supply id and cover;
     * any other book is cast to LocalBook and supplies its file path with an empty cover.
     */
    private void updateNotification() {
        if (book == null || bookContent == null) {
            return;
        }
        String bookName;
        String cover;
        String title = bookContent.getChapterName();
        long bookId = 0;
        String path = null;
        if (book instanceof BaseOnlineBook) {
            BaseOnlineBook onlineBook = (BaseOnlineBook) book;
            cover = onlineBook.getCover();
            bookName = onlineBook.getName();
            bookId = onlineBook.getBookId();
        } else {
            LocalBook localBook = (LocalBook) book;
            cover = "";
            bookName = localBook.getName();
            path = localBook.getBookFilePath();
        }
        SpeechService.start(AppUtils.getContext(), !isPlaying(), buildReaderUri(bookId, path), bookName, title, cover, path);
    }

    /**
     * Zero means success; any other code is logged and sent to stats with the action name.
     */
    private void reportError(int result, String action) {
        if (result != 0) {
            Logger.e(tag, "error code : " + result + " method : " + action);
            StatsUtils.trackSpeechActionError(action, result);
        }
    }

    /**
     * Stores book and chapter, stops current speech and queued work, then on the worker thread
     * initializes the engine, loads paragraphs using startParagraph as a page index, and speaks
     * from the top. On init failure the engine is nulled so the next call retries, and an error
     * toast is shown.
     */
    public void startReading(final Book2 book, final Chapter chapter, int startParagraph) {
        this.book = book;
        this.bookContent = chapter;
        if (isPlaying()) {
            synthesizer.stop();
        }
        workHandler.removeCallbacksAndMessages(null);
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                if (initEngine()) {
                    loadParagraphs(chapter, startParagraph);
                    paragraphIndex = 0;
                    charOffset = 0;
                    // -1 matches no paragraph index, so no paragraph is skipped or trimmed and
                    // every bag starts at offset 0.
                    speakFrom(-1, -1);
                } else {
                    synthesizer = null;
                    notifySynthesisError();
                }
            }
        });
    }

    /**
     * Rebuilds bags from paragraphIndex on. Earlier paragraphs are skipped, and the start
     * paragraph is cut just after charOffset. Each chunk's id records the bag index, paragraph
     * index and the chunk's start offset within the paragraph.
     */
    private void speakFrom(int paragraphIndex, int charOffset) {
        bags.clear();
        for (int i = 0; i < paragraphs.size(); i++) {
            if (i < paragraphIndex) {
                continue;
            }
            ParagraphInfo paragraph = paragraphs.get(i);
            String text = getSegmentText(paragraph);

            /*
             * offset作为段落起始点的参数
             * paragraphIndex作为段落的参数
             * bag的index作为bag的索引
             */
            int offset;
            // The start paragraph resumes at charOffset + 1: text "abcdef" with charOffset 2 gives
            // offset 3 and text "def". A charOffset at or past the end skips the paragraph.
            if (i == paragraphIndex) {
                if (charOffset >= text.length()) {
                    continue;
                }
                offset = charOffset + 1;
                text = text.substring(offset);
            } else {
                offset = 0;
            }
            // Also reached when charOffset is the last character: "abc" with charOffset 2 leaves
            // no text and yields a single space bag at offset 3.
            if (TextUtils.isEmpty(text)) {
                //当前段落可能是空白行，必须当作一个空格
                UtteranceIdInfo utteranceIdInfo = new UtteranceIdInfo(bags.size(), i, offset);
                String id = utteranceIdInfo.toString();

                SpeechSynthesizeBag synthesizeBag = new SpeechSynthesizeBag();
                synthesizeBag.setUtteranceId(id);
                synthesizeBag.setText(" ");
                bags.add(synthesizeBag);
                continue;
            }
            // A 1200-character paragraph 4 starting at offset 0 yields bags of 500, 500 and 200
            // characters with ids n-4-0, n+1-4-500 and n+2-4-1000.
            while (!TextUtils.isEmpty(text)) {
                String str = text.length() > maxBagLength ? text.substring(0, maxBagLength) : text;
                UtteranceIdInfo utteranceIdInfo = new UtteranceIdInfo(bags.size(), i, offset);
                String id = utteranceIdInfo.toString();

                SpeechSynthesizeBag synthesizeBag = new SpeechSynthesizeBag();
                synthesizeBag.setUtteranceId(id);
                synthesizeBag.setText(TextUtils.isEmpty(str) ? " " : str);
                bags.add(synthesizeBag);
                text = text.substring(str.length());
                offset += str.length();
            }
        }
        // Only the first maxBatchSize bags are sent now; with 250 bags, 0 to 99 go first and
        // onSpeechFinish sends the rest.
        List<SpeechSynthesizeBag> list = (bags.size() > maxBatchSize) ? bags.subList(0, maxBatchSize) : bags;
        // Debug builds log every bag built, including those not yet sent.
        if (BuildFlags.isNotRelease) {
            //bags打印
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("[");
            for (SpeechSynthesizeBag bag : bags) {
                stringBuilder.append("{");
                stringBuilder.append("id = ").append(bag.getUtteranceId()).append(", ");
                stringBuilder.append("text = ").append(bag.getText());
                stringBuilder.append("}");
            }
            stringBuilder.append("]");
            Logger.d(tag, "speak: bags = " + stringBuilder.toString());
        }
        batchSpeak(list);
    }

    /**
     * 播放中的回调
     * utteranceId 格式为 bag索引-段落索引-段落内字符偏移
     * 0-0-0表示bags的index为0，段落index为0，记录到该bags的charOffset为0
     */
    @Override
    public void onSpeechProgressChanged(final String utteranceId, final int progress) {
        // Handled on the worker thread, inline when already there, as when called from
        // onSpeechFinish. The paragraph offset is the bag's start offset plus progress: id 3-2-500
        // with progress 20 gives paragraph 2 and charOffset 520.
        if (BuildFlags.isNotRelease) {
            Logger.d(tag, "onSpeechProgressChanged() called with: utteranceId = [" + utteranceId + "], progress = [" + progress + "]");
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                UtteranceIdInfo utteranceIdInfo = UtteranceIdInfo.parse(utteranceId);
                paragraphIndex = utteranceIdInfo.getParagraphIndex();
                // paragraphIndex has already been stored when an out-of-range index is reported as
                // a synthesis failure.
                if (paragraphIndex >= paragraphs.size()) {
                    notifySynthesisError();
                    return;
                }
                charOffset = progress + utteranceIdInfo.getCharOffset();
                ParagraphInfo paragraphInfo = paragraphs.get(paragraphIndex);
                // Removing the reached point makes each page turn fire only once.
                TurnPagePoint point = findTurnPoint(paragraphIndex, charOffset);
                if (point != null) {
                    turnPoints.remove(point);
                }
                boolean changePage = point != null;
                notifyProgress(changePage, paragraphInfo);
            }
        };
        // Running inline when already on the worker thread keeps this update ahead of the
        // next-batch check in onSpeechFinish.
        if (Looper.myLooper() == workHandler.getLooper()) {
            runnable.run();
        } else {
            workHandler.post(runnable);
        }
    }

    /**
     * Returns the first point for this paragraph whose recorded length is at most charOffset: for
     * a 300-character paragraph, charOffset 299 does not match and 300 does.
     */
    private TurnPagePoint findTurnPoint(int paragraphIndex, int charOffset) {
        for (TurnPagePoint point : turnPoints) {
            if (point.getParagraphIndex() == paragraphIndex && point.getTextLength() <= charOffset) {
                return point;
            }
        }
        return null;
    }

    /**
     * Reports only when the paragraph changes or a page turns, so many progress ticks within one
     * paragraph give one listener call. Positions are read before the post to the main thread.
     */
    private void notifyProgress(final boolean turnPage, final ParagraphInfo paragraph) {
        if (paragraph != this.currentParagraph || turnPage) {
            this.currentParagraph = paragraph;
            final ReadPosition start = paragraph.getStartPosition();
            final ReadPosition end = paragraph.getEndPosition();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Logger.d(tag, "notifySpeechProgressChanged turnPage : " + turnPage + " paragraph : " + getSegmentText(paragraph));
                    for (SpeechProgressListener listener : progressListeners) {
                        listener.onProgress(turnPage, start, end);
                    }
                }
            });
        }
    }

    @Override
    public void onSpeechStart(String s) {
    }

    /**
     * 某一个语音片段的播放完成回调
     */
    @Override
    public void onSpeechFinish(final String utteranceId) {
        // A finished bag counts as fully progressed by reporting its text length, before the check
        // for whether the next bag starts a new block.
        if (BuildFlags.isNotRelease) {
            Logger.d(tag, "onSpeechFinish() called with: utteranceId = [" + utteranceId + "]");
        }
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                UtteranceIdInfo utteranceIdInfo = UtteranceIdInfo.parse(utteranceId);
                int bagIndex = utteranceIdInfo.getBagIndex();
                if (bagIndex >= bags.size()) {
                    notifySynthesisError();
                    return;
                }
                SpeechSynthesizeBag bag = bags.get(bagIndex);
                String text = bag.getText();
                Logger.d(tag, "onSpeechFinish: utteranceIdInfo = " + utteranceIdInfo + ", text = " + text);

                onSpeechProgressChanged(utteranceId, text.length());
                bagIndex++;
                // With 250 bags, finishing bag 99 sends bags 100 to 199, and finishing bag 199
                // sends bags 200 to 249.
                if (bagIndex < bags.size() && bagIndex % maxBatchSize == 0) {
                    List<SpeechSynthesizeBag> list = bags.subList(bagIndex, bags.size());
                    list = (list.size() > maxBatchSize) ? list.subList(0, maxBatchSize) : list;
                    batchSpeak(list);
                }

            }
        });
    }

    /**
     * Marks speech as not running in ReadingConfig and shows a toast; the engine and the playing
     * flag are left unchanged.
     */
    private void notifySynthesisError() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ReadingConfig.getInstance().setSpeechRunning(false);
                showToast("语音合成失败, 请检查网络");
            }
        });
    }

    @Override
    public void onError(final String s, final SpeechError speechError) {
        // Every engine error is surfaced as the same generic synthesis failure.
        Logger.e(tag, "onError s : " + s + " speechError : " + speechError);
        notifySynthesisError();
    }

    @Override
    public void onSynthesizeStart(String s) {

    }

    @Override
    public void onSynthesizeDataArrived(String s, byte[] bytes, int i, int i1) {

    }

    @Override
    public void onSynthesizeFinish(String s) {

    }

    /**
     * Backed by a HashSet, so adding the same listener twice keeps one entry; release clears them
     * all.
     */
    public void addProgressListener(SpeechProgressListener l) {
        progressListeners.add(l);
    }

    public void removeProgressListener(SpeechProgressListener l) {
        progressListeners.remove(l);
    }

    public boolean isDataReady() {
        return resourceManager.isDownloading();
    }

    public void cleanupResources() {
        resourceManager.cancelDownload();
    }

    /**
     * Rebuilds paragraphs, cache and turn points from startPageIndex to the chapter end; an index
     * at or past the page count leaves all three empty. After each non-empty page, a turn point
     * records the index and text length of the current last paragraph.
     */
    private void loadParagraphs(Chapter chapter, int startPageIndex) {
        paragraphs.clear();
        textCache.clear();
        turnPoints.clear();

        List<PageInfo> pages = chapter.getPages();
        int lastPageIndex = pages.size();
        if (lastPageIndex > startPageIndex) {
            List<PageInfo> pageList = pages.subList(startPageIndex, lastPageIndex);
            for (PageInfo page : pageList) {
                List<ParagraphInfo> paragraphs = page.getParagraphs();
                // Empty pages add no paragraphs and get no turn point.
                if (paragraphs.isEmpty()) {
                    continue;
                }
                if (this.paragraphs.isEmpty()) {
                    this.paragraphs.addAll(paragraphs);
                } else {
                    ParagraphInfo last = this.paragraphs.get(this.paragraphs.size() - 1);
                    ParagraphInfo first = paragraphs.get(0);
                    if (isPageBoundary(chapter, last, first)) {

                        // 上一页最后一段和下一页第一段合并成一段
                        ParagraphInfo combined = new ParagraphInfo();
                        combined.setStartPosition(last.getStartPosition());
                        combined.setEndPosition(first.getEndPosition());

                        this.paragraphs.remove(this.paragraphs.size() - 1);
                        this.paragraphs.add(combined);
                        this.paragraphs.addAll(paragraphs.subList(1, paragraphs.size()));

                    } else {
                        this.paragraphs.addAll(paragraphs);
                    }
                }

                // A merged paragraph keeps the previous page's last index, so that page's turn
                // point, with its shorter length, still fires partway through the merged text
                // where the page ended.
                int index = this.paragraphs.size() - 1;
                ParagraphInfo paragraph = this.paragraphs.get(index);
                int textLength = getSegmentText(paragraph).length();
                TurnPagePoint point = new TurnPagePoint();
                point.setParagraphIndex(index);
                point.setTextLength(textLength);
                this.turnPoints.add(point);
            }
        }
        if (BuildFlags.isNotRelease) {
            Logger.d(tag, "initInfo: mTurnPagePointList = " + turnPoints +
                    ", mParagraphInfoList = " + paragraphs);
        }
    }

    //是否是正常一页的最后一段和下一页的第一段的分界线
    private boolean isPageBoundary(Chapter chapter, ParagraphInfo last, ParagraphInfo first) {
        // Counts as a page break inside one paragraph when the chapter adjusts the last
        // paragraph's end to a later position; a null result or one that is not later means two
        // separate paragraphs.
        ReadPosition lastPosition = last.getEndPosition();
        ReadPosition position = chapter.adjustPosition(lastPosition);
        return position != null && position.compareTo(lastPosition) > 0;
    }

    /**
     * Misses are cached too: with no provider or a null result the region stays "" until the next
     * chapter load, and speakFrom turns that into a single-space bag.
     */
    private String getSegmentText(TextRegion region) {
        String content = textCache.get(region);
        if (content == null) {
            if (textProvider != null) {
                content = textProvider.getSelectedText(region);
            }
            if (content == null) {
                content = "";
            }
            textCache.put(region, content);
        }
        return content;
    }

    /**
     * Called on the main thread with the span of the paragraph being spoken; changePage is true
     * when a page's last paragraph has been read up to its turn point.
     */
    public interface SpeechProgressListener {
        /**
         * 语音当前所播放到的位置。
         */
        void onProgress(boolean changePage, ReadPosition startPosition, ReadPosition endPosition);

    }
}
