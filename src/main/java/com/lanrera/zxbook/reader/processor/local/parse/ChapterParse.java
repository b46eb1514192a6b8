/*
 * Contract for splitting a text file into chapters: canParse tests sample content, parse builds
 * the chapter list from the file, and isValid judges a finished list against the file length.
 */
package com.lanrera.zxbook.reader.processor.local.parse;

import com.lanrera.zxbook.reader.model.local.LocalTextChapter;

import java.io.IOException;
import java.util.List;

public interface ChapterParse {

    List<LocalTextChapter> parse(String filePath, String charset, List<LocalTextChapter> chapterList) throws IOException;

    boolean canParse(String bookContent);

    boolean isValid(List<LocalTextChapter> chapterList, long fileLength);
}
