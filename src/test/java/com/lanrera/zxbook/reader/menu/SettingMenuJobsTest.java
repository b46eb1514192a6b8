/*
 * Drives the reading settings panel and the separate settings pages against an open book, then
 * checks ReadingConfig and the reader's position. settingPanel() opens the reader and taps through
 * the guide, the page and the settings item; click() and row() are shared helpers, and row() is
 * also used by MenuNavigationTest. The font test first asks ConfigManager to refresh the remote
 * config and polls until the font list is filled in, then downloads a font from the panel and
 * waits for FontManager2 to register it. The last test changes global reading settings and
 * restores them in finally, because ReadingConfig is a singleton shared across tests.
 */
package com.lanrera.zxbook.reader.menu;

import static com.lanrera.zxbook.reader.ReaderActivityTest.app;
import static com.lanrera.zxbook.reader.ReaderActivityTest.frames;
import static com.lanrera.zxbook.reader.ReaderActivityTest.localTxt;
import static com.lanrera.zxbook.reader.ReaderActivityTest.open;
import static com.lanrera.zxbook.reader.ReaderActivityTest.reader;
import static com.lanrera.zxbook.reader.ReaderActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanrera.android.config.ConfigManager;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.reader.BaseReader;
import com.lanrera.zxbook.reader.ReaderActivity;
import com.lanrera.zxbook.reader.ReaderActivityTest;
import com.lanrera.zxbook.reader.ReaderTestBase;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.config.ReadingProgress;
import com.lanrera.zxbook.reader.config.font.FontInfo;
import com.lanrera.zxbook.reader.config.font.FontManager2;
import com.lanrera.zxbook.reader.config.theme.YellowTheme;
import com.lanrera.zxbook.reader.settings.ReaderSettingsActivity;
import com.lanrera.zxbook.reader.settings.ReaderSettingsDetailActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The settings panel's brightness, line spacing, day themes and fonts over an open book. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingMenuJobsTest extends ReaderTestBase {
    @Test
    public void dayThemeBrightnessAndLineSpacing() throws Exception {
        ActivityController<ReaderActivity> controller = settingPanel();
        BaseReader reader = reader(controller);
        // the yellow theme's button in rg_theme, tapped where it shows
        ReaderActivityTest.tapOn(controller, controller.get().findViewById(R.id.rb_theme_yellow));
        assertTrue(ReadingConfig.getInstance().getTheme() instanceof YellowTheme);

        SeekBar brightness = controller.get().findViewById(R.id.sb_brightness);
        // following the system leaves the window's brightness alone; set by hand it applies at once
        if (!ReadingConfig.getInstance().isBrightnessFollowSystem()) {
            click(controller, R.id.ll_brightness_follow_system);
        }
        // -1f is WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, meaning the window takes the
        // system brightness; moving the bar to 70 keeps it there.
        assertEquals(-1f, controller.get().getWindow().getAttributes().screenBrightness, 0);
        brightness.setProgress(70);
        assertEquals(-1f, controller.get().getWindow().getAttributes().screenBrightness, 0);
        // Turning follow-system off applies the bar's value at once: progress 70 becomes 0.7, that
        // is the progress divided by 100, as this check expects.
        click(controller, R.id.ll_brightness_follow_system);
        assertEquals(0.7f, controller.get().getWindow().getAttributes().screenBrightness, 0.001);

        int pages = reader.getBook().currentChapter().getPages().size();
        int spacing = ReadingConfig.getInstance().getLineSpacingIndex();
        click(controller, R.id.fl_line_space_increase);
        assertEquals(spacing + 1, ReadingConfig.getInstance().getLineSpacingIndex());
        // wider lines put the chapter on more pages; the label counts from the middle step 3
        assertTrue(reader.getBook().currentChapter().getPages().size() > pages);
        // The label is the new index minus 3, with a plus sign above 3. For example, old index 3
        // gives new 4 and "+1", old 2 gives new 3 and "0", and old 1 gives new 2 and "-1", the
        // sign coming from the number itself.
        assertEquals((spacing + 1 > 3 ? "+" : "") + (spacing - 2),
                ((TextView) controller.get().findViewById(R.id.tv_line_spacing)).getText().toString());
    }

    @Test
    public void fontDownloadsFromTheBackendAndApplies() throws Exception {
        // updateConfig runs in the background, so FONT_LIST is polled up to 600 times 100 ms (60
        // s) until it names the font's server.
        ConfigManager.getInstance().updateConfig();
        for (int i = 0; i < 600 && !com.lanrera.zxbook.base.config.Config.FONT_LIST.getValue().contains("res.reader.example"); i++) {
            Thread.sleep(100);
        }
        ActivityController<ReaderActivity> controller = settingPanel();
        click(controller, R.id.ll_font_system);
        RecyclerView list = controller.get().findViewById(R.id.rv_font_list);
        // the system font and the backend's one font, downloaded from its file server (md5 checked)
        assertEquals(2, list.getAdapter().getItemCount());
        // Row 0 is the system font; row 1's button starts the download of the backend's font.
        TextView button = row(list, 1).findViewById(R.id.button);
        button.performClick();
        // Polls up to 60 s, idling the main looper each round so download callbacks posted there
        // run, until FontManager2 knows the font by its id.
        for (int i = 0; i < 600 && FontManager2.getInstance().getFont("03e2ba728221165d3d7845f1d0923781") == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        FontInfo font = FontManager2.getInstance().getFont("03e2ba728221165d3d7845f1d0923781");
        assertNotNull(font);
        // the downloaded font's button now applies it
        button = row(list, 1).findViewById(R.id.button);
        assertEquals("使用", button.getText().toString());
        button.performClick();
        frames(controller);
        // Applying the font sets it in ReadingConfig, renames the panel's font item and switches
        // the row's button to its in-use label.
        assertEquals(font, ReadingConfig.getInstance().getFont());
        assertEquals("兰亭黑", ((TextView) controller.get().findViewById(R.id.tv_font_system)).getText().toString());
        assertEquals("使用中", ((TextView) row(list, 1).findViewById(R.id.button)).getText().toString());
    }

    @Test
    public void settingsPagesLeftTapVolumeKeysAndProgressReachTheReader() throws Exception {
        ActivityController<ReaderActivity> controller = open(new Intent(app(), ReaderActivity.class)
                .putExtra("path", localTxt().getPath()));
        BaseReader reader = reader(controller);
        tap(controller, 1000);
        // The settings page is built with no intent, alongside the open reader; changes made there
        // reach the reader only through ReadingConfig.
        ActivityController<ReaderSettingsActivity> settings = Robolectric.buildActivity(ReaderSettingsActivity.class).setup();
        // The volume flag's starting value is kept so finally can restore it.
        boolean volume = ReadingConfig.getInstance().isVolumeTurnPage();
        try {
            // left tap: its page's second choice turns forward
            choose(settings, 1, 1);
            assertFalse(ReadingConfig.getInstance().isClickLeftToTurnPageBack());
            tap(controller, 50);
            int forward = reader.getCurrentPosition().paragraphIndex;
            assertTrue(forward > 0);
            // progress: its second choice shows the percent
            choose(settings, 3, 1);
            assertEquals(ReadingProgress.PERCENT, ReadingConfig.getInstance().getReadingProgress());
            // Pausing and resuming the settings page makes it show the new progress choice in item
            // 3's description.
            settings.pause().resume();
            TextView desc = row(settings.get().findViewById(R.id.recycler_view), 3).findViewById(R.id.tv_desc);
            assertEquals(app().getString(R.string.zx_reader_reading_progress_percent), desc.getText().toString());
            // the volume switch: volume down turns forward
            if (!ReadingConfig.getInstance().isVolumeTurnPage()) {
                row(settings.get().findViewById(R.id.recycler_view), 4).performClick();
            }
            assertTrue(ReadingConfig.getInstance().isVolumeTurnPage());
            // A full down and up pair is sent; volume down must move the position past the one
            // reached by the left tap.
            controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
            controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
            frames(controller);
            assertTrue(reader.getCurrentPosition().paragraphIndex > forward);
        } finally {
            // Left-tap and progress go back to fixed values, and the volume flag to the value
            // saved before the try.
            ReadingConfig.getInstance().setClickLeftToTurnPageBack(true);
            ReadingConfig.getInstance().setReadingProgress(ReadingProgress.CHAPTER_PAGE);
            ReadingConfig.getInstance().setVolumeTurnPage(volume);
            settings.close();
        }
    }

    /** Taps the settings page's item, then the choice on the detail page it opens, and closes that page. */
    private static void choose(ActivityController<ReaderSettingsActivity> settings, int item, int choice) {
        // The detail activity is built from the intent the settings page started; closing its
        // controller ends that page's lifecycle before the next choice.
        row(settings.get().findViewById(R.id.recycler_view), item).performClick();
        ActivityController<ReaderSettingsDetailActivity> detail = Robolectric.buildActivity(ReaderSettingsDetailActivity.class,
                shadowOf(settings.get()).getNextStartedActivity()).setup();
        row(detail.get().findViewById(R.id.recycler_view), choice).performClick();
        detail.close();
    }

    /** The list's row at position, laid out on the test screen. */
    static View row(RecyclerView list, int position) {
        // Lays the list out at exactly 1080×1920 px, the 360×640dp qualifier screen at xxhdpi's
        // factor 3, then idles the main looper so rows bind. A position outside that area or not
        // yet bound gives null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        shadowOf(Looper.getMainLooper()).idle();
        return list.getLayoutManager().findViewByPosition(position);
    }

    private static ActivityController<ReaderActivity> settingPanel() throws Exception {
        // The order matters: a page turn, then dismissing the guide, which otherwise covers the
        // page, then a mid-page tap for the menu, and only then the settings item.
        ActivityController<ReaderActivity> controller = open(new Intent(app(), ReaderActivity.class)
                .putExtra("path", localTxt().getPath()));
        tap(controller, 1000);
        ReaderActivityTest.tapOn(controller, controller.get().findViewById(R.id.iv_guide));
        ReaderActivityTest.tapOn(controller, controller.get().findViewById(R.id.readerView));
        ReaderActivityTest.tapOn(controller, controller.get().findViewById(R.id.ll_setting));
        return controller;
    }

    private static void click(ActivityController<ReaderActivity> controller, int id) throws Exception {
        // frames() after every click lets the reader apply the setting and redraw before the
        // caller asserts.
        controller.get().findViewById(id).performClick();
        frames(controller);
    }
}
