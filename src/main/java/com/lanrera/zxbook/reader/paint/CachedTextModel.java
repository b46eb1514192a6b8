/*
 * Builds a plain-text model by appending paragraphs into character blocks held in a block-based
 * cached char storage. Each add method opens one paragraph record across five parallel arrays and
 * then writes a single entry into the current block. An entry is written as a kind char, two
 * length chars and then the data. When the arrays are full they double in size. When an entry does
 * not fit in the current block, that block is frozen and a fresh one is started. openCache builds
 * a model with room for 1024 paragraphs and 65536-char blocks.
 */
package com.lanrera.zxbook.reader.paint;

import com.lanrera.zxbook.utils.FileUtils;

import java.util.HashMap;
import java.util.Map;

import org.geometerplus.zlibrary.core.fonts.FontManager;
import org.geometerplus.zlibrary.core.image.ZLImage;
import org.geometerplus.zlibrary.core.util.ZLArrayUtils;
import org.geometerplus.zlibrary.text.model.BaseCachedCharStorage;
import org.geometerplus.zlibrary.text.model.ZLBaseTextPlainModel;
import org.geometerplus.zlibrary.text.model.ZLCoverEntry;

public class CachedTextModel extends ZLBaseTextPlainModel {

    /**
     * Shared by every model created through openCache.
     */
    private static final FontManager fontManager = new FontManager();
    /**
     * Next free index in mBlock; addParagraph also records it as the new paragraph's start offset.
     */
    private int mWriteOffset;
    private char[] mBlock;

    public static CachedTextModel openCache(String filename) {
        final String dirPath = FileUtils.getCacheDirPath();
        final Map<String, ZLImage> images = new HashMap<String, ZLImage>();
        // Uses no language, an initial capacity of 1024 paragraphs, blocks of 65536 chars, and
        // filename + ".cache" as the storage file extension under the cache directory.
        return new CachedTextModel(filename, null, 1024,
                dirPath, filename + ".cache", 65536, images, fontManager);
    }


    public CachedTextModel(String id, String language, int cacheCount, String dirName, String fileExt, int blockSize, Map<String, ZLImage> images, FontManager fontManager) {
        super(id, language, 0, new int[cacheCount], new int[cacheCount], new int[cacheCount],
                new int[cacheCount], new byte[cacheCount], new BaseCachedCharStorage(dirName, fileExt, blockSize), images, fontManager);
    }

    private void growArrays() {
        final int size = myStartEntryIndices.length;
        // Doubles the capacity (for example 1024 to 2048) and copies the first size entries of all
        // five parallel arrays.
        final int newSize = 2 * size;
        myStartEntryIndices = ZLArrayUtils.createCopy(myStartEntryIndices, size, newSize);
        myStartEntryOffsets = ZLArrayUtils.createCopy(myStartEntryOffsets, size, newSize);
        myParagraphLengths = ZLArrayUtils.createCopy(myParagraphLengths, size, newSize);
        myTextSizes = ZLArrayUtils.createCopy(myTextSizes, size, newSize);
        myParagraphKinds = ZLArrayUtils.createCopy(myParagraphKinds, size, newSize);
    }

    private void addParagraph(byte paragraphKind) {
        final int paragraphNumber = myParagraphsNumber++;
        int[] startEntryIndices = myStartEntryIndices;
        // The arrays are full when the new index equals their length; the local reference is
        // reloaded because growArrays replaces the arrays.
        if (paragraphNumber == startEntryIndices.length) {
            growArrays();
            startEntryIndices = myStartEntryIndices;
        }
        if (paragraphNumber > 0) {
            // Text sizes are cumulative: a new paragraph starts from the previous total and
            // appendEntry adds to it, so 120 chars so far plus a 30-char paragraph gives 150.
            myTextSizes[paragraphNumber] = myTextSizes[paragraphNumber - 1];
        }
        final int size = myStorage.size();
        // Records the last block of the storage as the paragraph's start block, or 0 while the
        // storage is empty.
        startEntryIndices[paragraphNumber] = size == 0 ? 0 : size - 1;
        myStartEntryOffsets[paragraphNumber] = mWriteOffset;
        myParagraphLengths[paragraphNumber] = 0;
        myParagraphKinds[paragraphNumber] = paragraphKind;
    }

    private char[] allocateBlock(int length) {
        char[] block = mBlock;

        // A new block is needed when there is none yet or the space left is too small; with 65536
        // chars and offset 65530, a 10-char entry leaves only 6, so a new block starts.
        if ((block == null) || (length > block.length - mWriteOffset)) {
            if (block != null) {
                // The full block is frozen before it is replaced.
                myStorage.freezeLastBlock();
            }
            block = myStorage.createNewBlock(length);
            mBlock = block;
            mWriteOffset = 0;
        }
        return block;
    }

    // entry layout: kind, length (low 16 bits), length (high bits), data
    private void appendEntry(char[] data, int offset, int length, byte kind) {
        // Three header chars come before the data.
        final char[] block = allocateBlock(3 + length);
        ++myParagraphLengths[myParagraphsNumber - 1];
        int off = mWriteOffset;
        block[off++] = (char) kind;
        block[off++] = (char) length;
        // The length is split across two chars, so 70000 is stored as 4464 (low 16 bits) followed
        // by 1.
        block[off++] = (char) (length >> 16);
        System.arraycopy(data, offset, block, off, length);
        mWriteOffset = off + length;
        myTextSizes[myParagraphsNumber - 1] += length;
    }

    /**
     * 增加目录标题
     *
     * @param title
     */
    public void addTitle(String title) {
        // Title, text and cover each make one paragraph of kind 0 holding one entry; titles use
        // entry kind 13.
        addParagraph((byte) 0);
        char[] chars = title.toCharArray();
        appendEntry(chars, 0, chars.length, (byte) 13);
    }

    /**
     * 添加一段文本
     *
     * @param text
     */
    public void addText(String text) {
        addParagraph((byte) 0);
        char[] chars = text.toCharArray();
        appendEntry(chars, 0, chars.length, (byte) 1);
    }


    public void addCover(String title, String author, String uri, String description, String name) {
        // The cover fields are stored as one JSON string in an entry of kind 14.
        String json = new ZLCoverEntry(title, author, uri, description, name).toJson();
        addParagraph((byte) 0);
        char[] chars = json.toCharArray();
        appendEntry(chars, 0, chars.length, (byte) 14);
    }
}
