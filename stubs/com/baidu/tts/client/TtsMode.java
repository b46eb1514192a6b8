// Stand-in for Baidu TTS's engine mode (com.baidu.tts.client), not served.
package com.baidu.tts.client;

public enum TtsMode {
    ONLINE, OFFLINE, MIX
}
