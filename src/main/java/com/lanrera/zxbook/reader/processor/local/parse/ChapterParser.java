/*
 * Splits a local text file into chapters. parseChapters opens the file, detects its charset,
 * decodes a sample of at most 256 KB, and offers that sample to each entry of chapterParsers in
 * order. The first parser whose canParse accepts the sample and whose parse result passes isValid
 * wins. Charset detection tries UniversalDetector first and falls back to a byte-order-mark check,
 * which relies on the stream's mark being set beforehand. A shared instance is reached through
 * getInstance.
 */
package com.lanrera.zxbook.reader.processor.local.parse;

import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.FileUtil;
import com.lanrera.android.utils.IOUtil;
import com.lanrera.zxbook.reader.model.local.LocalTextChapter;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.mozilla.universalchardet.Constants;
import org.mozilla.universalchardet.UniversalDetector;

public class ChapterParser {
    /**
     * Holds the ASCII space, the full-width space, tab, carriage return, line feed and the
     * characters with codes 194 and 160.
     */
    public static final HashSet<Character> whitespaceChars = new HashSet<>();
    /**
     * Detector results are accepted only if their name is in this set; any other name is discarded
     * and the byte-order-mark check decides the charset instead.
     */
    private static final Set<String> supportedCharsets = new HashSet<>();

    static {
        supportedCharsets.add(Constants.CHARSET_ISO_2022_CN);//简体中文
        supportedCharsets.add(Constants.CHARSET_BIG5);//繁体中文Big5
        supportedCharsets.add(Constants.CHARSET_EUC_TW);//繁体中文CNS-11643
        supportedCharsets.add(Constants.CHARSET_HZ_GB_2312);//简体中文
        supportedCharsets.add(Constants.CHARSET_UTF_8);
        supportedCharsets.add(Constants.CHARSET_UTF_16BE);
        supportedCharsets.add(Constants.CHARSET_UTF_16LE);
        supportedCharsets.add(Constants.CHARSET_UTF_32BE);
        supportedCharsets.add(Constants.CHARSET_UTF_32LE);
        supportedCharsets.add(Constants.CHARSET_X_ISO_10646_UCS_4_3412);
        supportedCharsets.add(Constants.CHARSET_X_ISO_10646_UCS_4_2143);

        whitespaceChars.add(' ');
        whitespaceChars.add('　');//全角空格
        whitespaceChars.add('\t');//制表符 \t是水平制表符，而\v是垂直制表符，\f是换页符
        whitespaceChars.add('\r');//回车
        whitespaceChars.add('\n');//换行符
        whitespaceChars.add((char) 194);
        whitespaceChars.add((char) 160); //不断行的空白格,生成的代码是&nbsp;
    }

    /**
     * Parsers are tried from first to last, so the heading patterns are preferred and
     * NoChapterParse, added last, is the final candidate.
     */
    private List<ChapterParse> chapterParsers = new ArrayList<>();

    {
        // Matches lines such as 第十二章 or 第3节, allowing up to 10 leading characters and optional
        // U+FEFF marks before the heading; the patterns below cover 正文, 卷N, Chapter N and N、
        // headings.
        chapterParsers.add(new RegexChapterParse("^\\s*(.{0,10})(\ufeff{0,10})(第[0-9零一二两三四五六七八九十百千万壹贰叁肆伍陆柒捌玖拾佰仟]{1,10}[章节回集卷讲部].{0,20})$", 100));
        chapterParsers.add(new RegexChapterParse("^(\\s{0,10})(正文)(.{0,20})$", 100));
        chapterParsers.add(new RegexChapterParse("^(\\s{0,4})(卷)([0-9零一二两三四五六七八九十百千万壹贰叁肆伍陆柒捌玖拾佰仟]{1,10})(.{0,20})$", 100));
        chapterParsers.add(new RegexChapterParse("^(\\s{0,10})(Chapter|chapter)(\\s{0,4})([0-9]{1,4})(.{0,30})$", 100));
        chapterParsers.add(new RegexChapterParse("^(\\s{0,10})([0-9]{1,4})、(.{0,30})$", 100));

        chapterParsers.add(new NoChapterParse());
    }

    public ChapterParser() {
    }

    /**
     * The holder class is initialized on the first call, so the instance is created lazily under
     * the JVM's class-initialization guarantees.
     */
    static ChapterParser getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 解析本地文件，生成章节列表
     */
    public List<LocalTextChapter> parseChapters(String path) throws IOException {
        List<LocalTextChapter> chapters = null;
        // Records whether any parser accepted the sample; if none did, the method returns null.
        boolean triggerParsed = false;
        BufferedInputStream bufferedInputStream = null;
        try {
            bufferedInputStream = new BufferedInputStream(FileUtil.getInputStream(path));
            long fileLength = bufferedInputStream.available();
            // The mark limit is one past the 256 KB sample (or the whole file), so reset() in
            // detectCharsetByBom can still rewind after the detector has read ahead to the file's end.
            bufferedInputStream.mark((int) Math.min(256 * 1024, fileLength) + 1);
            // Charset detection consumes bytes from the stream; the stream is rewound so the
            // sample read below starts at the file's beginning.
            String charset = detectCharset(bufferedInputStream);
            bufferedInputStream.reset();
            // For example, a 100 KB file gives a 100 KB sample and a 1 MB file gives a 256 KB
            // sample.
            int contentLength = (int) Math.min(256 * 1024, fileLength);
            byte[] content = new byte[contentLength];
            int readLength = bufferedInputStream.read(content, 0, content.length);
            // Only this decoded sample is tested by canParse; parse itself receives the path and
            // charset, not the sample.
            String contentString = new String(content, 0, readLength, charset);

            List<LocalTextChapter> noMatchedChapters = null;
            for (int i = 0; i < chapterParsers.size(); i++) {
                ChapterParse chapterParse = chapterParsers.get(i);
                if (chapterParse.canParse(contentString)) {
                    triggerParsed = true;
                    List<LocalTextChapter> parsedChapters = chapterParse.parse(path, charset, noMatchedChapters);

                    boolean valid = chapterParse.isValid(parsedChapters, fileLength);
                    if (valid) {
                        chapters = parsedChapters;
                        break;
                    }

                    // Only the first non-null invalid result is kept and handed to each later
                    // parser; later invalid results are dropped.
                    if (noMatchedChapters == null && parsedChapters != null) {
                        //保留第一个非空的解析结果作为回退
                        noMatchedChapters = parsedChapters;
                    }
                }
            }

            // A valid result is returned first, then the kept fallback; if every accepting parser
            // returned null, chapters is still null and that is returned.
            if (triggerParsed) {
                if (chapters != null) {
                    return chapters;
                }
                if (noMatchedChapters != null) {
                    return noMatchedChapters;
                }
            }
        } finally {
            // Closed on every path, including exceptions from detection, reading or parsing.
            IOUtil.close(bufferedInputStream);
        }

        return chapters;
    }

    /**
     * 检测字符集
     */
    public static String detectCharset(BufferedInputStream bufferedInputStream) {
        String code = null;
        try {
            byte[] buf = new byte[4096];

            UniversalDetector detector = new UniversalDetector(null);

            int nread;
            int readSize = 0;
            // Stops once the detector is done or about 10000 bytes have been fed. Each chunk is
            // read before those checks run, so the stream may advance past the bytes the detector
            // saw, which is why parseChapters rewinds afterwards.
            while ((nread = bufferedInputStream.read(buf)) > 0 && !detector.isDone() && readSize < 10000) {
                detector.handleData(buf, 0, nread);
                readSize += nread;
            }
            detector.dataEnd();

            code = detector.getDetectedCharset();
            detector.reset();

            // A result outside supportedCharsets is treated like no result and goes on to the
            // byte-order-mark check.
            if (code != null && !supportedCharsets.contains(code)) {
                code = null;
            }
            if (code != null) {
                return code;
            }
        } catch (FileNotFoundException e) {
            Logger.e("", e);
            // On a read failure the method returns null without trying the byte-order-mark check.
            return code;
        } catch (IOException e) {
            Logger.e("", e);
            return code;
        }
        try {
            // detectCharsetByBom resets to the mark itself, so it sees the file's first bytes
            // however far detection read.
            return detectCharsetByBom(bufferedInputStream);
        } catch (FileNotFoundException e) {
            Logger.e("", e);
        } catch (IOException e) {
            Logger.e("", e);
        }
        return code;
    }

    /*
     * 判断文件的编码格式
     * @param bin :file
     * @return 文件编码格式
     * @throws IOException
     */
    public static String detectCharsetByBom(BufferedInputStream bin) throws IOException {
        // GBK is returned when none of the byte-order marks below is found.
        String code = "GBK";
        try {
            /*
             * reset() Repositions this stream to the position at the time the
             * mark method was last called on this input stream.
             */
            bin.reset();

            byte[] first3Bytes = new byte[10];

            /*
             * read() Reads up to the given number of bytes from this input stream
             */
            bin.read(first3Bytes, 0, first3Bytes.length);

            // Ten bytes give 20 hex characters, and only their prefixes are compared; for a file
            // shorter than ten bytes, the unread positions stay zero.
            String cc = bytesToHex(first3Bytes);

            // EF BB BF is the UTF-8 byte-order mark; FE FF 00 is mapped to UTF-16BE and FF FE to
            // the charset name "Unicode".
            if (cc.startsWith("EFBBBF")) {
                code = "UTF-8";
            } else if (cc.startsWith("FEFF00")) {

                code = "UTF-16BE";

            } else if (cc.startsWith("FFFE")) {

                code = "Unicode";

            }
            Logger.e("code == " + code);
        } catch (IOException ignored) {
            throw ignored;
        }

        return code;
    }

    public static String bytesToHex(byte[] bytes) {
        // Each byte becomes two uppercase hex digits. For example, byte -17 becomes 239, then
        // "ef", then "EF", and byte 5 becomes "05" through the added leading zero.
        StringBuffer md5str = new StringBuffer("");
        //把数据循环
        int digital;
        for (int i = 0; i < bytes.length; i++) {
            digital = bytes[i];
            if (digital < 0) {
                digital += 256;
            }
            if (digital < 16) {
                md5str.append("0");
            }
            md5str.append(Integer.toHexString(digital));
        }
        return md5str.toString().toUpperCase();
    }

    static class InstanceHolder {
        static ChapterParser INSTANCE = new ChapterParser();
    }
}
