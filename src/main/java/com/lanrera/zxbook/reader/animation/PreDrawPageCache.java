/*
 * Keeps one full-size ARGB_8888 bitmap per PageIndex and redraws pages off the main thread.
 * drawPage at once paints a background and loading text into the entry, then posts a DrawTask to a
 * HandlerThread. The task paints a separate spare bitmap and passes it to view.showBitmap, and on
 * success the spare is swapped into the entry on the main thread while the entry's old bitmap may
 * become the next spare. Scheduling a draw cancels the previous one, so only the latest request
 * completes. Entries are created on first lookup, start dirty, and are rotated by swapPages after
 * a turn.
 */
package com.lanrera.zxbook.reader.animation;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.paint.PageIndex;
import com.lanrera.zxbook.reader.paint.ReaderPaintManager;

import java.util.HashMap;
import java.util.Map;

public final class PreDrawPageCache implements PageBitmapCache {
    private DrawTask drawTask;
    private final PageView view;
    private final HandlerThread drawThread;
    private int width;
    private int height;
    /**
     * setSize empties this map so that the next lookup creates bitmaps at the new size.
     */
    private Map<PageIndex, CacheEntry> pageEntries = new HashMap<>(3);
    private Handler drawHandler;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The bitmap the draw thread paints into. It is written from both the draw thread and the main
     * thread, and set to null when taken or when the size changes.
     */
    private volatile Bitmap spareBitmap;

    public PreDrawPageCache(PageView view) {
        this.view = view;
        this.drawThread = new HandlerThread("PreDraw");
        this.drawThread.start();
        this.drawHandler = new Handler(drawThread.getLooper());
        // Starts with the configured display size, and setSize reacts only when a later size
        // differs from it.
        width = ReadingConfig.getInstance().getDisplayWidth();
        height = ReadingConfig.getInstance().getDisplayHeight();
    }

    @Override
    public void setSize(int width, int height) {
        // Calling again with the same size keeps the cached bitmaps; only a real change drops the
        // entries and the spare.
        if ((this.width != width || this.height != height)) {
            this.width = width;
            this.height = height;
            pageEntries.clear();
            spareBitmap = null;
        }
    }

    @Override
    public void drawPage(PageIndex index) {
        // The entry gets a background and loading text so it shows something at once, and it is
        // marked clean so getBitmap will not paint over that before the full draw runs on the draw
        // thread.
        final CacheEntry cacheEntry = getEntry(index);
        Bitmap bgBitmap = cacheEntry.bitmap;
        view.releasePage(index);
        ReaderPaintManager.getInstance().drawBackground(bgBitmap);
        ReaderPaintManager.getInstance().drawLoadingText(bgBitmap);
        cacheEntry.dirty = false;
        scheduleDraw(index, cacheEntry);
    }

    private void scheduleDraw(final PageIndex index, final CacheEntry cacheEntry) {
        cancelDraw();
        drawTask = new DrawTask(index, cacheEntry);
        drawHandler.post(drawTask);
    }

    @Override
    public void cancelDraw() {
        // removeCallbacks drops the task if it has not started yet; the cancel flag stops one
        // already running between its steps.
        if (drawTask != null) {
            drawTask.cancel();
            drawHandler.removeCallbacks(drawTask);
        }
    }

    private void swapBitmap(final CacheEntry entry) {
        // The drawn spare is taken here on the draw thread so a later draw cannot paint into it.
        final Bitmap drawn = spareBitmap;
        spareBitmap = null;
        if (drawn == null) {
            return;
        }
        // entry.bitmap is replaced on the main thread, where getBitmap reads it. The old bitmap is
        // kept as the next spare only if no spare exists and its size still matches; otherwise it
        // is dropped and getSpareBitmap allocates when needed.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = entry.bitmap;
                entry.bitmap = drawn;
                // Shares the monitor of getSpareBitmap, so creating a spare on the draw thread and
                // handing one back here cannot interleave.
                synchronized (PreDrawPageCache.this) {
                    if (spareBitmap == null && bitmap.getWidth() == width
                            && bitmap.getHeight() == height) {
                        spareBitmap = bitmap;
                    }
                }
            }
        });
    }

    @Override
    public Bitmap getBitmap(PageIndex index) {
        CacheEntry cacheEntry = getEntry(index);
        Bitmap bitmap = cacheEntry.bitmap;
        // A dirty entry, whether new or marked by markAllDirty or swapPages, gets its background,
        // is passed to view.saveBitmap and is marked clean; clean entries are returned as they
        // are.
        if (cacheEntry.dirty) {
            ReaderPaintManager.getInstance().drawBackground(bitmap);
            view.saveBitmap(bitmap, index);
            cacheEntry.dirty = false;
        }
        return bitmap;
    }

    private CacheEntry getEntry(PageIndex index) {
        CacheEntry entry = pageEntries.get(index);
        if (entry == null) {
            Bitmap bitmap;
            // A missing entry gets a bitmap of the current size and starts dirty. On
            // OutOfMemoryError one collection is requested and the allocation retried once, and a
            // second failure propagates.
            try {
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError e) {
                System.gc();
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            }
            entry = new CacheEntry();
            entry.bitmap = bitmap;
            entry.dirty = true;
            pageEntries.put(index, entry);
        }
        return entry;
    }

    @Override
    public void markAllDirty() {
        // getEntry creates any missing entry, so afterwards all three positions exist and are
        // repainted on their next getBitmap.
        getEntry(PageIndex.CURRENT).dirty = true;
        getEntry(PageIndex.NEXT).dirty = true;
        getEntry(PageIndex.PREVIOUS).dirty = true;
    }

    @Override
    public void release() {
        // quit discards messages still queued, so pending draws never run; the bitmaps stay
        // referenced.
        drawThread.quit();
    }

    /**
     * Creates a spare at the current size when none is waiting, as on the first draw or after
     * setSize.
     */
    private synchronized Bitmap getSpareBitmap() {
        if (spareBitmap == null) {
            spareBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        return spareBitmap;
    }

    @Override
    public void swapPages(boolean forward) {
        CacheEntry currentEntry = getEntry(PageIndex.CURRENT);
        CacheEntry nextEntry = getEntry(PageIndex.NEXT);
        CacheEntry preEntry = getEntry(PageIndex.PREVIOUS);
        // Forward: NEXT becomes CURRENT, CURRENT becomes PREVIOUS, and the old PREVIOUS entry is
        // reused as NEXT and marked dirty because it holds the wrong page. Backward mirrors this,
        // reusing the old NEXT as PREVIOUS.
        if (forward) {
            preEntry.dirty = true;
            pageEntries.put(PageIndex.CURRENT, nextEntry);
            pageEntries.put(PageIndex.NEXT, preEntry);
            pageEntries.put(PageIndex.PREVIOUS, currentEntry);
        } else {
            nextEntry.dirty = true;
            pageEntries.put(PageIndex.CURRENT, preEntry);
            pageEntries.put(PageIndex.NEXT, currentEntry);
            pageEntries.put(PageIndex.PREVIOUS, nextEntry);
        }
    }

    private static class CacheEntry {
        Bitmap bitmap;
        boolean dirty;
    }

    private class DrawTask implements Runnable {
        PageIndex index;
        CacheEntry entry;
        volatile boolean cancelled = false;

        public DrawTask(PageIndex index, CacheEntry entry) {
            this.index = index;
            this.entry = entry;
        }

        public void cancel() {
            cancelled = true;
        }

        @Override
        public void run() {
            // The flag is checked before each step, so a task cancelled midway stops without
            // handing over its spare, which stays in place for the next task.
            if (cancelled) {
                return;
            }
            Bitmap bitmap = getSpareBitmap();
            ReaderPaintManager.getInstance().drawBackground(bitmap);
            if (cancelled) {
                return;
            }
            view.showBitmap(bitmap, index);
            if (cancelled) {
                return;
            }
            // Only a task that completes every step moves its spare into its entry.
            swapBitmap(entry);
        }
    }
}
