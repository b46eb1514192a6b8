// Stand-in for Baidu TTS's unit of speech: a text with its utterance id.
package com.baidu.tts.client;

public class SpeechSynthesizeBag {
    private String mUtteranceId;
    private String mText;

    public String getUtteranceId() {
        return mUtteranceId;
    }

    public void setUtteranceId(String utteranceId) {
        mUtteranceId = utteranceId;
    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        mText = text;
    }
}
