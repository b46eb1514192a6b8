// Stand-in for the DangDang EPUB engine's settings entry: hands the reader's settings to the engine (WrapClass).
package com.dangdang.reader.dread.jni;

import com.dangdang.reader.dread.config.IConfig;

public class DangConfig {
    public static final boolean DEBUG = false;
    private static final DangConfig INSTANCE = new DangConfig();

    public static DangConfig getInstance() {
        return INSTANCE;
    }

    public void setConfig(IConfig config) {
        WrapClass.getInstance(null).setConfig(config);
        WrapClass.getInstance(null).initConfig();
    }

    public void resetConfig() {
        WrapClass.getInstance(null).resetConfig();
    }
}
