/*
 * Drives read-aloud through a real ReaderActivity under Robolectric. Each test opens a generated
 * three-chapter TXT with open(), starts speech with speak(), acts on the reading menu or the TTS
 * menu, and then polls with until(). until() draws the decor view and advances the main looper in
 * small steps. Progress is read from the book's first region: spoken() turns it into a
 * ReadPosition, and a new region object counts as speech moving on. Speed and voice are saved
 * before each test and restored after it, because the ReadingConfig singleton keeps them across
 * tests in the same JVM.
 */
package com.lanrera.zxbook.reader.tts;

import static com.lanrera.zxbook.reader.ReaderActivityTest.app;
import static com.lanrera.zxbook.reader.ReaderActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.widget.SeekBar;

import com.lanrera.android.config.ConfigManager;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.config.Config;
import com.lanrera.zxbook.reader.BaseReader;
import com.lanrera.zxbook.reader.ReaderActivity;
import com.lanrera.zxbook.reader.ReaderActivityTest;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.config.SpeechTone;
import com.lanrera.zxbook.reader.menu.ReadingMenu;
import com.lanrera.zxbook.reader.menu.TtsMenu;
import com.lanrera.zxbook.reader.model.ReadPosition;
import com.lanrera.zxbook.reader.model.TextRegion;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Read-aloud from the reading menu: the voice plugin download, the next paragraph, speed, voice and the timer. */
@RunWith(RobolectricTestRunner.class)
public class ReadAloudMenuTest {
    /**
     * Set by open(). Every helper except open() reads it, so open() or speak() must run first in
     * each test.
     */
    private ActivityController<ReaderActivity> controller;
    private BaseReader reader;
    private int speed;
    private SpeechTone tone;

    @BeforeClass
    public static void startBackend() {
        com.lanrera.testing.TestBackend.start();
    }

    /** Speed and voice stay in the config's preferences, made once for the JVM: later tests get them back. */
    @Before
    public void keepSpeedAndVoice() {
        speed = ReadingConfig.getInstance().getSpeechSpeed();
        tone = ReadingConfig.getInstance().getSpeechTone();
    }

    @After
    public void closeReadersAndPutSpeedAndVoiceBack() {
        ReaderActivityTest.closeOpenReaders();
        ReadingConfig.getInstance().setSpeechSpeed(speed);
        ReadingConfig.getInstance().setSpeechTone(tone);
    }

    @Test
    public void voicePluginIsDownloadedCheckedAndUnzipped() throws Exception {
        // the app's settings, as fetched once consent is given, name the plugin and its md5
        ConfigManager.getInstance().updateConfig();
        open();
        // until() draws through controller, so the reader must be open before this wait. The wait
        // ends once the fetched config carries the plugin URL.
        until(() -> Config.TTS_PLUGIN_DOWNLOAD_URL.getValue().contains("res.reader.example"));
        TtsSpeechPlayer player = TtsSpeechPlayer.getInstance();
        // The core must not be ready yet, so the later isCoreReady wait shows that this test's
        // download made it ready.
        assertFalse(player.isCoreReady());

        // Called with the same argument ttsMenu() uses, this shows the reading menu.
        tap(controller, 540);
        ReadingMenu menu = controller.get().findViewById(R.id.reading_menu);
        // The read-aloud entry is clicked through the menu's handler. With no plugin ready, this
        // brings up a dialog, and its positive button starts the download.
        menu.onViewClicked(menu.findViewById(R.id.fl_tts));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_positive).performClick();
        until(player::isCoreReady);
        // The success toast is matched by its exact text once the core reports ready.
        until(() -> "语音插件下载成功".equals(ShadowToast.getTextOfLatestToast()));
        // Unzipping must leave this data file under the app's external files directory.
        assertTrue(new File(app().getExternalFilesDir(null), "bdtts/bd_etts_common_speech_m15_mand_eng_high_am-mgc_v3.6.0_20190117.dat").isFile());
    }

    @Test
    public void speechGoesOnToTheNextParagraph() throws Exception {
        ReadPosition first = speak();
        // The wait ends on the first change of paragraph or chapter, whichever comes first.
        until(() -> spoken().paragraphIndex != first.paragraphIndex || spoken().chapterId != first.chapterId);
        assertEquals(first.chapterId, spoken().chapterId);
        // From paragraph i of chapter c, the first move must land on paragraph i+1 of the same
        // chapter, so no paragraph is skipped.
        assertEquals(first.paragraphIndex + 1, spoken().paragraphIndex);
    }

    @Test
    public void slowestSpeedSlowsTheSpeechFromWhereItIs() throws Exception {
        speak();
        TtsMenu menu = ttsMenu();
        SeekBar seekBar = menu.findViewById(R.id.sb_speed);
        // setProgress alone does not reach the config. onStopTrackingTouch is what the menu acts
        // on, as at the end of a user's drag.
        seekBar.setProgress(0);
        menu.onStopTrackingTouch(seekBar);
        assertEquals(0, ReadingConfig.getInstance().getSpeechSpeed());
        // at the slowest pace a paragraph of some 25 chars takes 6 s (at the first pace, 1 s): in 5 s the
        // speech goes on at most into the paragraph after the next, and on from there
        long end = System.currentTimeMillis() + 5000;
        // One-element arrays let the lambda keep the last region seen and the count of changes.
        TextRegion[] last = {reader.getBook().getFirstRegion()};
        int[] changes = {0};
        until(() -> {
            // Identity comparison: a different region object means speech has moved on.
            if (reader.getBook().getFirstRegion() != last[0]) {
                last[0] = reader.getBook().getFirstRegion();
                changes[0]++;
            }
            return System.currentTimeMillis() > end;
        });
        // At the first pace of about 1 s per paragraph, 5 s would allow about five changes. The
        // bound of 2 therefore tells the slowest pace apart from it.
        assertTrue(changes[0] <= 2);
        // Speech must still move on after the window, so the slowest speed slowed it without
        // stopping it.
        until(() -> reader.getBook().getFirstRegion() != last[0]);
    }

    @Test
    public void voiceChosenInTheMenuIsKeptAndSpeechGoesOn() throws Exception {
        // Starting from the female voice makes the later click on the male voice a real change.
        ReadingConfig.getInstance().setSpeechTone(SpeechTone.NORMAL_FEMALE);
        speak();
        TtsMenu menu = ttsMenu();
        click(menu, R.id.tv_normal_male);
        // The tone is polled because the menu stores it while the looper runs, not during the
        // click call itself.
        until(() -> ReadingConfig.getInstance().getSpeechTone() == SpeechTone.NORMAL_MALE);
        assertTrue(menu.findViewById(R.id.tv_normal_male).isSelected());
        assertFalse(menu.findViewById(R.id.tv_normal_female).isSelected());
        // the new voice speaks on
        TextRegion region = reader.getBook().getFirstRegion();
        until(() -> reader.getBook().getFirstRegion() != region);
    }

    @Test
    public void chapterEndTimerStopsSpeechInTheNextChapter() throws Exception {
        ReadPosition at = speak();
        TtsMenu menu = ttsMenu();
        click(menu, R.id.fl_timer);
        click(menu, R.id.tv_timer_chapter);
        assertTrue(menu.findViewById(R.id.tv_timer_chapter).isSelected());
        // Speech being disabled in the config marks that the timer has fired. The player must have
        // stopped as well.
        until(() -> !ReadingConfig.getInstance().isSpeechEnabled());
        assertFalse(TtsSpeechPlayer.getInstance().isPlaying());
        // Speech ends in the chapter at index 1, the second one, which must differ from the
        // chapter speech started in.
        assertEquals(reader.getBook().getChapters().get(1).getChapterId(), reader.getCurrentPosition().chapterId);
        assertTrue(at.chapterId != reader.getCurrentPosition().chapterId);
    }

    /**
     * A click on the menu's view as its click binding hands it on (the binding's guard against double clicks is
     * shared by all bound views and is let go by the main looper of the test that set it: this JVM's earlier tests).
     */
    private static void click(TtsMenu menu, int id) {
        // The click goes straight to the handler. The main looper is then idled so that posted
        // work runs before the test goes on.
        menu.onViewClicked(menu.findViewById(id));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens a TXT of three chapters, each a title and four paragraphs of some 25 chars. */
    private void open() throws Exception {
        File file = new File(app().getFilesDir(), "晚钟.txt");
        StringBuilder text = new StringBuilder();
        for (int chapter = 1; chapter <= 3; chapter++) {
            // Each chapter begins with a heading line that carries the chapter number.
            text.append("第").append(chapter).append("章 晚钟\n");
            for (int p = 0; p < 4; p++) {
                // The appended index p keeps a chapter's four paragraphs from being identical.
                text.append("　　钟声过山岗，晚风吹过林间，归鸟一只只落进树梢").append(p).append("。\n");
            }
        }
        Files.write(file.toPath(), text.toString().getBytes("UTF-8"));
        // The reader is given the file through the "path" extra.
        controller = ReaderActivityTest.open(new Intent(app(), ReaderActivity.class).putExtra("path", file.getPath()));
        reader = ReaderActivityTest.reader(controller);
    }

    /** Starts read-aloud at the first chapter and waits until the first paragraph is spoken. */
    private ReadPosition speak() throws Exception {
        open();
        // This only sets the config flag and speech starts later, so the first region is polled
        // for.
        ReadingConfig.getInstance().setSpeechRunning(true);
        until(() -> reader.getBook().getFirstRegion() != null);
        return spoken();
    }

    private ReadPosition spoken() {
        TextRegion region = reader.getBook().getFirstRegion();
        // Before any region exists, a blank ReadPosition is returned, so callers comparing fields
        // get no NullPointerException.
        return region == null ? new ReadPosition() : region.getStartPosition();
    }

    /** The read-aloud menu, as a tap in the middle shows it while speech runs. */
    private TtsMenu ttsMenu() throws Exception {
        tap(controller, 540);
        return controller.get().findViewById(R.id.tts_menu);
    }

    /** Draws and runs the main looper until the condition holds (at most 60 s of wall time). */
    private void until(BooleanSupplier condition) throws Exception {
        // One 1080x1920 bitmap is reused for every draw of the decor view.
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        long end = System.currentTimeMillis() + 60_000;
        while (!condition.getAsBoolean()) {
            // The test fails with "timed out" once 60 s of wall time pass with the condition still
            // false.
            assertTrue("timed out", System.currentTimeMillis() < end);
            controller.get().getWindow().getDecorView().draw(new Canvas(bitmap));
            // The looper clock moves 50 ms, then 20 ms of real time passes so the speech and
            // download threads can progress between checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }
}
