// Stand-in for the DangDang EPUB engine (native, not served): opens a plain EPUB (zip, OPF spine, NCX), turns each
// chapter into text paragraphs, cuts it into pages by the reader's layout settings and draws a page's lines.
package com.dangdang.reader.dread.jni;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.dangdang.reader.dread.config.DefaultConfig;
import com.dangdang.reader.dread.config.IConfig;
import com.dangdang.reader.dread.data.ParagraphText;
import com.dangdang.reader.dread.format.DangChapter;
import com.dangdang.reader.dread.format.DangNavPoint;
import com.dangdang.reader.dread.format.DangPageInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class EpubWrap {
    private static final EpubWrap INSTANCE = new EpubWrap();
    private static final Pattern ATTR = Pattern.compile("([\\w:-]+)\\s*=\\s*[\"']([^\"']*)[\"']");
    private static final Pattern TAG = Pattern.compile("<(/?)([\\w:]+)([^>]*)>|<!--.*?-->", Pattern.DOTALL);

    private static IConfig sConfig = new DefaultConfig();
    private ZipFile mBook;
    private final Map<String, Chapter> mChapters = new HashMap<>();

    public static EpubWrap getInstance() {
        return INSTANCE;
    }

    public static void initParseEngine(IConfig config) {
        sConfig = config;
    }

    public void setBkForeColor(int backgroundColor, int foregroundColor) {
    }

    public void setCurDefaultFont(String name, String path, String charset) {
    }

    public void addGlobalFont(String name, String path, String charset) {
    }

    public void addBasicFont(String name, String path, String charset) {
    }

    /** Layout settings changed: pages are cut again on the next ask. */
    public synchronized void resetData() {
        for (Chapter chapter : mChapters.values()) {
            chapter.pages = null;
        }
    }

    /** Opens the book and hands its spine documents and table of contents over; 1 when opened, -1 when not. */
    public synchronized int openFile(String path, int type, BookStructHandler handler) {
        try {
            if (mBook != null) {
                mBook.close();
            }
            mChapters.clear();
            mBook = new ZipFile(path);
            String container = read("META-INF/container.xml");
            Matcher m = Pattern.compile("full-path\\s*=\\s*\"([^\"]+)\"").matcher(container == null ? "" : container);
            if (!m.find()) {
                return -1;
            }
            String opfPath = m.group(1);
            String opf = read(opfPath);
            if (opf == null) {
                return -1;
            }
            String base = opfPath.contains("/") ? opfPath.substring(0, opfPath.lastIndexOf('/') + 1) : "";
            Map<String, String> hrefs = new HashMap<>();
            String tocId = null;
            List<String> spine = new ArrayList<>();
            Matcher tags = TAG.matcher(opf);
            while (tags.find()) {
                String name = tags.group(2) == null ? "" : localName(tags.group(2));
                Map<String, String> attrs = attributes(tags.group(3));
                if ("item".equals(name) && attrs.containsKey("id")) {
                    hrefs.put(attrs.get("id"), resolve(base, attrs.get("href")));
                } else if ("spine".equals(name) && !"/".equals(tags.group(1))) {
                    tocId = attrs.get("toc");
                } else if ("itemref".equals(name)) {
                    spine.add(attrs.get("idref"));
                }
            }
            for (String idref : spine) {
                String href = hrefs.get(idref);
                if (href != null) {
                    handler.getDangChapterList().add(new DangChapter(href, handler.getDangChapterList().size()));
                }
            }
            String ncxPath = tocId == null ? null : hrefs.get(tocId);
            String ncx = ncxPath == null ? null : read(ncxPath);
            if (ncx != null) {
                readNavPoints(ncx, ncxPath.contains("/") ? ncxPath.substring(0, ncxPath.lastIndexOf('/') + 1) : "",
                        handler.getNavPointList());
            }
            return 1;
        } catch (IOException e) {
            mBook = null;
            return -1;
        }
    }

    private static void readNavPoints(String ncx, String base, List<DangNavPoint> top) {
        Deque<DangNavPoint> stack = new ArrayDeque<>();
        Matcher tags = TAG.matcher(ncx);
        boolean inText = false;
        int textStart = 0;
        while (tags.find()) {
            String name = tags.group(2) == null ? "" : localName(tags.group(2));
            boolean closing = "/".equals(tags.group(1));
            if ("navPoint".equals(name)) {
                if (closing) {
                    stack.pop();
                } else {
                    DangNavPoint point = new DangNavPoint();
                    point.parent = stack.peek();
                    (point.parent == null ? top : point.parent.subPoints).add(point);
                    stack.push(point);
                }
            } else if ("text".equals(name) && !stack.isEmpty()) {
                if (!closing) {
                    inText = true;
                    textStart = tags.end();
                } else if (inText) {
                    inText = false;
                    if (stack.peek().labelText == null) {
                        stack.peek().labelText = unescape(ncx.substring(textStart, tags.start()).trim());
                    }
                }
            } else if ("content".equals(name) && !stack.isEmpty() && stack.peek().fullSrc == null) {
                String src = attributes(tags.group(3)).get("src");
                if (src != null) {
                    int hash = src.indexOf('#');
                    stack.peek().fullSrc = resolve(base, hash < 0 ? src : src.substring(0, hash));
                    stack.peek().anchor = hash < 0 ? "" : src.substring(hash + 1);
                }
            }
        }
    }

    /** Cuts the chapter into pages and hands them and the page of each anchor over; 0 when done, -1 when the chapter can't be read. */
    public synchronized int getChapterInfo(BaseJniWarp.EPageIndex index, ChaterInfoHandler handler) {
        Chapter chapter = chapter(index);
        if (chapter == null) {
            return -1;
        }
        List<int[]> pages = pages(chapter);
        for (int[] page : pages) {
            handler.addPageInfo(new DangPageInfo(page[0], page[1]));
        }
        for (Map.Entry<String, Integer> anchor : chapter.anchors.entrySet()) {
            handler.addAnchor(anchor.getKey(), pageOf(pages, anchor.getValue()));
        }
        return 0;
    }

    /** Number of pages of the chapter; -1 when it can't be read. */
    public synchronized int getPageCount(BaseJniWarp.EPageIndex index) {
        Chapter chapter = chapter(index);
        return chapter == null ? -1 : pages(chapter).size();
    }

    /** The paragraph holding the char (the last one past the end); null when the chapter can't be read. */
    public synchronized ParagraphText getParagraph(BaseJniWarp.EPageIndex index, int charIndex) {
        Chapter chapter = chapter(index);
        if (chapter == null || chapter.paragraphs.isEmpty()) {
            return null;
        }
        for (int[] p : chapter.paragraphs) {
            if (charIndex <= p[1]) {
                return new ParagraphText(p[0], p[1], chapter.text.substring(p[0], p[1] + 1));
            }
        }
        int[] p = chapter.paragraphs.get(chapter.paragraphs.size() - 1);
        return new ParagraphText(p[0], p[1], chapter.text.substring(p[0], p[1] + 1));
    }

    /** The chapter's text from start to end, both included, paragraphs split by '\n'. */
    public synchronized String getText(BaseJniWarp.EPageIndex index, int start, int end) {
        Chapter chapter = chapter(index);
        if (chapter == null || chapter.text.isEmpty()) {
            return "";
        }
        int from = Math.max(0, start);
        int to = Math.min(chapter.text.length(), end + 1);
        return from >= to ? "" : chapter.text.substring(from, to);
    }

    /** Draws the lines of the page from start to end with the paint, one char a cell, placed by the layout settings. */
    public synchronized void drawPage(BaseJniWarp.EPageIndex index, int start, int end, Canvas canvas, Paint paint) {
        Chapter chapter = chapter(index);
        if (chapter == null) {
            return;
        }
        paint.setTextSize(fontSize());
        for (float[] cell : cells(chapter, start, end)) {
            int i = (int) cell[4];
            canvas.drawText(chapter.text, i, i + 1, cell[0], cell[3] - paint.descent(), paint);
        }
    }

    /** The char of the page at the point; -1 when none. */
    public synchronized int getCharIndexAt(BaseJniWarp.EPageIndex index, int start, int end, float x, float y) {
        Chapter chapter = chapter(index);
        if (chapter == null) {
            return -1;
        }
        for (float[] cell : cells(chapter, start, end)) {
            if (x >= cell[0] && x < cell[2] && y >= cell[1] && y < cell[3]) {
                return (int) cell[4];
            }
        }
        return -1;
    }

    /** The cells (left, top, right, bottom) of the page's chars from first to last, both included. */
    public synchronized List<android.graphics.Rect> getCharRects(BaseJniWarp.EPageIndex index, int start, int end, int first, int last) {
        List<android.graphics.Rect> rects = new ArrayList<>();
        Chapter chapter = chapter(index);
        if (chapter == null) {
            return rects;
        }
        for (float[] cell : cells(chapter, start, end)) {
            if (cell[4] >= first && cell[4] <= last) {
                rects.add(new android.graphics.Rect((int) cell[0], (int) cell[1], (int) cell[2], (int) cell[3]));
            }
        }
        return rects;
    }

    /** Cells of the page's chars: left, top, right, bottom, char index. */
    private static List<float[]> cells(Chapter chapter, int start, int end) {
        List<float[]> cells = new ArrayList<>();
        float fontSize = fontSize();
        float lineHeight = lineHeight();
        float top = sConfig.getMarginTop();
        for (int[] line : lines(chapter)) {
            if (line[1] < start || line[0] > end) {
                continue;
            }
            float x = sConfig.getMarginLeft() + (line[2] == 1 ? 2 * fontSize : 0);
            for (int i = line[0]; i <= line[1]; i++, x += fontSize) {
                cells.add(new float[]{x, top, x + fontSize, top + fontSize, i});
            }
            top += lineHeight;
        }
        return cells;
    }

    private static float fontSize() {
        return (sConfig.getScreenWidth() - 2 * sConfig.getMarginLeft()) / Math.max(1, sConfig.getLineWordNum());
    }

    private static float lineHeight() {
        return fontSize() * (1 + sConfig.getPageFactor() / 2);
    }

    private static int linesPerPage() {
        float height = sConfig.getScreenHeight() - sConfig.getMarginTop() - sConfig.getMarginBottom();
        return Math.max(1, (int) (height / lineHeight()));
    }

    /** Lines as (first char, last char, 1 when the paragraph's first line): lineWordNum chars each, two less on a first line. */
    private static List<int[]> lines(Chapter chapter) {
        int perLine = Math.max(1, sConfig.getLineWordNum());
        List<int[]> lines = new ArrayList<>();
        for (int[] p : chapter.paragraphs) {
            int at = p[0];
            boolean first = true;
            while (at <= p[1]) {
                int room = first ? Math.max(1, perLine - 2) : perLine;
                int last = Math.min(p[1], at + room - 1);
                lines.add(new int[]{at, last, first ? 1 : 0});
                at = last + 1;
                first = false;
            }
        }
        return lines;
    }

    private static List<int[]> pages(Chapter chapter) {
        if (chapter.pages == null) {
            List<int[]> pages = new ArrayList<>();
            List<int[]> lines = lines(chapter);
            int perPage = linesPerPage();
            for (int i = 0; i < lines.size(); i += perPage) {
                int[] last = lines.get(Math.min(lines.size(), i + perPage) - 1);
                pages.add(new int[]{lines.get(i)[0], last[1]});
            }
            if (pages.isEmpty()) {
                pages.add(new int[]{0, 0});
            }
            chapter.pages = pages;
        }
        return chapter.pages;
    }

    private static int pageOf(List<int[]> pages, int charIndex) {
        for (int i = 0; i < pages.size(); i++) {
            if (charIndex <= pages.get(i)[1]) {
                return i;
            }
        }
        return Math.max(0, pages.size() - 1);
    }

    private Chapter chapter(BaseJniWarp.EPageIndex index) {
        if (mBook == null || index == null || index.filePath == null) {
            return null;
        }
        Chapter chapter = mChapters.get(index.filePath);
        if (chapter == null) {
            String html = read(index.filePath);
            if (html == null) {
                return null;
            }
            chapter = new Chapter(html);
            mChapters.put(index.filePath, chapter);
        }
        return chapter;
    }

    private String read(String path) {
        try {
            ZipEntry entry = mBook.getEntry(path);
            if (entry == null) {
                return null;
            }
            try (InputStream in = mBook.getInputStream(entry)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            return null;
        }
    }

    private static String localName(String name) {
        return name.contains(":") ? name.substring(name.indexOf(':') + 1) : name;
    }

    private static Map<String, String> attributes(String text) {
        Map<String, String> attrs = new HashMap<>();
        if (text != null) {
            Matcher m = ATTR.matcher(text);
            while (m.find()) {
                attrs.put(localName(m.group(1)), m.group(2));
            }
        }
        return attrs;
    }

    private static String resolve(String base, String href) {
        if (href == null) {
            return null;
        }
        List<String> parts = new ArrayList<>();
        for (String part : (base + href).split("/")) {
            if (part.equals("..")) {
                if (!parts.isEmpty()) {
                    parts.remove(parts.size() - 1);
                }
            } else if (!part.isEmpty() && !part.equals(".")) {
                parts.add(part);
            }
        }
        return String.join("/", parts);
    }

    private static String unescape(String text) {
        Matcher m = Pattern.compile("&(#x?[0-9a-fA-F]+|amp|lt|gt|quot|apos|nbsp);").matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String e = m.group(1);
            String r;
            switch (e) {
                case "amp": r = "&"; break;
                case "lt": r = "<"; break;
                case "gt": r = ">"; break;
                case "quot": r = "\""; break;
                case "apos": r = "'"; break;
                case "nbsp": r = " "; break;
                default:
                    r = String.valueOf((char) (e.startsWith("#x") ? Integer.parseInt(e.substring(2), 16) : Integer.parseInt(e.substring(1))));
            }
            m.appendReplacement(sb, Matcher.quoteReplacement(r));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /** A chapter's text: paragraphs (first char, last char) split by '\n', anchors (id to char). */
    private static final class Chapter {
        final String text;
        final List<int[]> paragraphs = new ArrayList<>();
        final Map<String, Integer> anchors = new HashMap<>();
        List<int[]> pages;

        Chapter(String html) {
            StringBuilder out = new StringBuilder();
            int body = html.indexOf("<body");
            Matcher tags = TAG.matcher(html);
            int at = body < 0 ? 0 : body;
            boolean skip = false;
            while (tags.find(at)) {
                if (!skip) {
                    appendText(out, unescape(html.substring(at, tags.start())));
                }
                String name = tags.group(2) == null ? "" : localName(tags.group(2)).toLowerCase();
                boolean closing = "/".equals(tags.group(1));
                if (name.equals("script") || name.equals("style")) {
                    skip = !closing;
                } else if (name.matches("p|div|br|li|h[1-6]|tr|blockquote")) {
                    newParagraph(out);
                }
                String id = attributes(tags.group(3)).get("id");
                if (id != null && !closing) {
                    anchors.put(id, out.length());
                }
                at = tags.end();
            }
            if (!skip && at < html.length()) {
                appendText(out, unescape(html.substring(at)));
            }
            while (out.length() > 0 && out.charAt(out.length() - 1) == '\n') {
                out.setLength(out.length() - 1);
            }
            text = out.toString();
            int start = 0;
            for (int i = 0; i <= text.length(); i++) {
                if (i == text.length() || text.charAt(i) == '\n') {
                    if (i > start) {
                        paragraphs.add(new int[]{start, i - 1});
                    }
                    start = i + 1;
                }
            }
        }

        private static void appendText(StringBuilder out, String text) {
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                if (Character.isWhitespace(c)) {
                    int len = out.length();
                    if (len > 0 && out.charAt(len - 1) != ' ' && out.charAt(len - 1) != '\n') {
                        out.append(' ');
                    }
                } else {
                    out.append(c);
                }
            }
        }

        private static void newParagraph(StringBuilder out) {
            int len = out.length();
            if (len > 0 && out.charAt(len - 1) == ' ') {
                out.setLength(len - 1);
            }
            if (out.length() > 0 && out.charAt(out.length() - 1) != '\n') {
                out.append('\n');
            }
        }
    }
}
