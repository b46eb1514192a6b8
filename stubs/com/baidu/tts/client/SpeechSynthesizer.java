// Stand-in for Baidu TTS's synthesizer (not served): "speaks" each queued text on a worker thread, reporting start,
// progress char by char (pace set by PARAM_SPEED) and finish to the listener; pause, resume and stop act on the queue.
package com.baidu.tts.client;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpeechSynthesizer {
    public static final String PARAM_SPEAKER = "per";
    public static final String PARAM_SPEED = "spd";
    public static final String PARAM_TTS_TEXT_MODEL_FILE = "tts_text_model_file";
    public static final String PARAM_TTS_SPEECH_MODEL_FILE = "tts_speech_model_file";
    public static final String PARAM_AUTH_SN = "auth_sn";
    public static final String PARAM_MIX_MODE = "mix_mode";
    public static final String MIX_MODE_HIGH_SPEED_NETWORK = "HIGH_SPEED_NETWORK";

    private static final SpeechSynthesizer INSTANCE = new SpeechSynthesizer();

    private final Map<String, String> mParams = new HashMap<>();
    private final List<SpeechSynthesizeBag> mQueue = new ArrayList<>();
    private SpeechSynthesizerListener mListener;
    private Thread mWorker;
    private boolean mPaused;
    private boolean mInitialized;

    public static SpeechSynthesizer getInstance() {
        return INSTANCE;
    }

    /**
     * Ignores the context, which Baidu's engine requires before initTts.
     */
    public void setContext(Context context) {
    }

    public void setSpeechSynthesizerListener(SpeechSynthesizerListener listener) {
        mListener = listener;
    }

    /**
     * Returns 0 without checking the id, where Baidu's SDK authenticates in initTts.
     */
    public int setAppId(String appId) {
        return 0;
    }

    /**
     * Ignores both keys and reports success.
     */
    public int setApiKey(String apiKey, String secretKey) {
        return 0;
    }

    public synchronized int setParam(String key, String value) {
        mParams.put(key, value);
        return 0;
    }

    /**
     * Loads no model file and reports success.
     */
    public int loadModel(String speechModelFile, String textModelFile) {
        return 0;
    }

    /**
     * Succeeds in every mode without checking authorization or model files.
     */
    public synchronized int initTts(TtsMode mode) {
        mInitialized = true;
        return 0;
    }

    /** Queues the texts and starts speaking them in order; -1 before initTts. */
    public synchronized int batchSpeak(List<SpeechSynthesizeBag> bags) {
        if (!mInitialized) {
            return -1;
        }
        mQueue.addAll(bags);
        if (mWorker == null) {
            mWorker = new Thread(this::speakAll, "SpeechSynthesizer");
            mWorker.start();
        }
        return 0;
    }

    public synchronized int pause() {
        mPaused = true;
        return 0;
    }

    public synchronized int resume() {
        mPaused = false;
        notifyAll();
        return 0;
    }

    public int stop() {
        Thread worker;
        synchronized (this) {
            mQueue.clear();
            mPaused = false;
            worker = mWorker;
            mWorker = null;
            notifyAll();
        }
        if (worker != null && worker != Thread.currentThread()) {
            worker.interrupt();
        }
        return 0;
    }

    public synchronized int release() {
        stop();
        mInitialized = false;
        return 0;
    }

    private synchronized long charMillis() {
        int speed = 5;
        try {
            speed = Integer.parseInt(mParams.getOrDefault(PARAM_SPEED, "5"));
        } catch (NumberFormatException ignored) {
        }
        return 250L / (Math.max(0, speed) + 1);
    }

    private void speakAll() {
        Thread self = Thread.currentThread();
        try {
            while (true) {
                SpeechSynthesizeBag bag;
                SpeechSynthesizerListener listener;
                synchronized (this) {
                    if (mWorker != self || mQueue.isEmpty()) {
                        if (mWorker == self) {
                            mWorker = null;
                        }
                        return;
                    }
                    bag = mQueue.remove(0);
                    listener = mListener;
                }
                String id = bag.getUtteranceId();
                String text = bag.getText() == null ? "" : bag.getText();
                if (listener == null) {
                    continue;
                }
                // Plays no audio and never calls onSynthesizeDataArrived, which Baidu's engine
                // sends with the synthesized audio.
                listener.onSynthesizeStart(id);
                listener.onSynthesizeFinish(id);
                listener.onSpeechStart(id);
                for (int i = 1; i <= text.length(); i++) {
                    waitWhilePaused(self);
                    Thread.sleep(charMillis());
                    listener.onSpeechProgressChanged(id, i);
                }
                waitWhilePaused(self);
                listener.onSpeechFinish(id);
            }
        } catch (InterruptedException e) {
            // stopped
        }
    }

    private synchronized void waitWhilePaused(Thread self) throws InterruptedException {
        while (mPaused && mWorker == self) {
            wait();
        }
        if (mWorker != self) {
            throw new InterruptedException();
        }
    }
}
