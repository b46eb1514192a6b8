/*
 * Packs a bag index, paragraph index and character offset into a dash-separated utterance id and
 * parses it back, so engine callbacks can find their bag and reading position.
 */
package com.lanrera.zxbook.reader.tts;

import com.lanrera.android.utils.StringUtil;

public class UtteranceIdInfo {
    private int bagIndex;
    private int paragraphIndex;
    private int charOffset;

    /**
     * Reads the three parts in toString order, so "3-2-500" gives bag 3, paragraph 2 and offset
     * 500; an id with fewer than three parts fails on array access.
     */
    public static UtteranceIdInfo parse(String utteranceId) {
        //UtteranceId 为 bagIndex + "-" + paragraphIndex + "-" + charOffset;
        String[] ids = utteranceId.split("-");

        int bagIndex = StringUtil.parseInt(ids[0], 0);
        int paragraphIndex = StringUtil.parseInt(ids[1], 0);
        int charOffset = StringUtil.parseInt(ids[2], 0);

        return new UtteranceIdInfo(bagIndex, paragraphIndex, charOffset);
    }
    public UtteranceIdInfo(int bagIndex, int paragraphIndex, int charOffset) {
        this.bagIndex = bagIndex;
        this.paragraphIndex = paragraphIndex;
        this.charOffset = charOffset;
    }

    public int getBagIndex() {
        return bagIndex;
    }

    public int getParagraphIndex() {
        return paragraphIndex;
    }

    public int getCharOffset() {
        return charOffset;
    }

    @Override
    public String toString() {
        return bagIndex + "-" + paragraphIndex + "-" + charOffset;
    }

}
