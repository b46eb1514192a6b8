// Stand-in for GDT's (com.qq.e) AdData, the data bound to a loaded express ad.
package com.qq.e.comm.pi;

/**
 * Only the title varies here, unlike GDT's AdData.
 */
public class AdData {
    private final String title;

    public AdData(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return "";
    }

    public int getAdPatternType() {
        return 1;
    }

    public int getECPM() {
        return -1;
    }

    public String getECPMLevel() {
        return "";
    }

    public int getVideoDuration() {
        return 0;
    }
}
