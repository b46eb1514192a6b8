/*
 * Checks read-aloud end to end on a generated three-chapter UTF-8 TXT. The reader is opened with
 * ReaderActivityTest's helpers, and speech is switched on through the shared ReadingConfig. The
 * shared TtsSpeechPlayer's playing state is then polled while frames() runs the looper. The
 * read-aloud menu's button toggles playing, and clearing the config flag stops it. ReaderTestBase
 * closes the reader after the test.
 */
package com.lanrera.zxbook.reader;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.reader.config.ReadingConfig;
import com.lanrera.zxbook.reader.menu.TtsMenu;
import com.lanrera.zxbook.reader.model.ReadPosition;
import com.lanrera.zxbook.reader.tts.TtsSpeechPlayer;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Read-aloud: the open chapter is spoken paragraph by paragraph, it pauses, resumes and stops. */
@RunWith(RobolectricTestRunner.class)
public class ReadAloudTest extends ReaderTestBase {
    @Test
    public void speechStartsPausesResumesAndStops() throws Exception {
        File file = new File(ReaderActivityTest.app().getFilesDir(), "夜航.txt");
        StringBuilder text = new StringBuilder();
        // Three chapters of four short paragraphs each, so the first chapter is spoken through in
        // few rounds.
        for (int chapter = 1; chapter <= 3; chapter++) {
            text.append("第").append(chapter).append("章 夜航\n");
            for (int p = 0; p < 4; p++) {
                text.append("　　船在夜里行，").append(p).append("。\n");
            }
        }
        Files.write(file.toPath(), text.toString().getBytes("UTF-8"));
        ActivityController<ReaderActivity> controller = ReaderActivityTest.open(
                new Intent(ReaderActivityTest.app(), ReaderActivity.class).putExtra("path", file.getPath()));
        BaseReader reader = ReaderActivityTest.reader(controller);
        ReadPosition start = reader.getCurrentPosition();
        TtsSpeechPlayer player = TtsSpeechPlayer.getInstance();

        ReadingConfig.getInstance().setSpeechRunning(true);
        // Speech starts asynchronously: up to 50 rounds of frames(), each at least 15 drawn
        // frames, wait for the player to report playing.
        for (int i = 0; i < 50 && !player.isPlaying(); i++) {
            ReaderActivityTest.frames(controller);
        }
        assertTrue(player.isPlaying());
        // the read-aloud menu's pause/resume button, as a tap in the middle shows it while speech runs
        ReaderActivityTest.tap(controller, 540);
        TtsMenu menu = controller.get().findViewById(R.id.tts_menu);
        menu.onViewClicked(menu.findViewById(R.id.fl_pause_resume));
        assertFalse(player.isPlaying());
        menu.onViewClicked(menu.findViewById(R.id.fl_pause_resume));
        assertTrue(player.isPlaying());
        // the chapter's paragraphs are spoken through; the reader follows into the next chapter
        for (int i = 0; i < 100 && reader.getCurrentPosition().chapterId == start.chapterId; i++) {
            ReaderActivityTest.frames(controller);
        }
        assertNotEquals(start.chapterId, reader.getCurrentPosition().chapterId);

        // Clearing the flag is what stops speech; one more frames() round lets the change reach
        // the player before it is checked.
        ReadingConfig.getInstance().setSpeechRunning(false);
        ReaderActivityTest.frames(controller);
        assertFalse(player.isPlaying());
    }
}
