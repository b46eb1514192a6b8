// Stand-in for Baidu TTS's error report.
package com.baidu.tts.client;

public class SpeechError {
    public int code;
    public String description;

    public SpeechError(int code, String description) {
        this.code = code;
        this.description = description;
    }

    @Override
    public String toString() {
        return "SpeechError{code=" + code + ", description='" + description + "'}";
    }
}
