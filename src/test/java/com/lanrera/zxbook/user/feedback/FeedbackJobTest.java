/*
 * Sends feedback and chapter error reports through their pages as the GuestTest guest and checks
 * what the test backend received. Gallery is a content provider registered under the "gallery"
 * authority whose single row points at a PNG written to the cache, so the content URI returned as
 * the picker result resolves to a real file; AvatarEditJobTest uses it too. Backend counts are
 * read before each send and the new entry is then found at that index. The feedback test goes on
 * through my feedback, the chat, and a pushed reply, closing the chat before the push so that the
 * unread count can be seen to move.
 */
package com.lanrera.zxbook.user.feedback;

import static com.lanrera.zxbook.user.UserTestSupport.idleUntil;
import static com.lanrera.zxbook.user.UserTestSupport.rowOf;
import static com.lanrera.zxbook.user.UserTestSupport.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.push.PushManager;
import com.lanrera.zxbook.base.push.PushMessage;
import com.lanrera.zxbook.user.UserTestSupport;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.feedback.chat.FeedbackChatActivity;
import com.lanrera.zxbook.user.feedback.chat.FeedbackChatFragment;
import com.lanrera.android.utils.JsonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

import backend.UserService;

/**
 * Feedback as a user sends it: the form with a picked image (uploaded first) is refused while too
 * short and then sent, and "my feedback" lists it with its date; the chat shows it, a sent line and
 * then the service desk's answer show in it, a pushed reply
 * counts as unread until the chat is opened again.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackJobTest extends UserTestSupport.GuestTest {
    /**
     * Long enough to pass the form's minimum length, which the short first attempt fails.
     */
    private static final String TEXT = "书架上的书打开后一直显示加载中，重启应用也没有用。";

    /** The gallery: one picture, its file path in the DATA column. */
    public static class Gallery extends ContentProvider {
        /**
         * Static, so a test sets it before the provider is created; it is read on every query.
         */
        public static String path;

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }
        /**
         * Always reports PNG, matching the files the tests write.
         */
        @Override public String getType(Uri uri) { return "image/png"; }
        /**
         * Writes are never needed: insert returns null, and delete and update touch nothing.
         */
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void feedbackWithImageThenChatAndUnreadReply() throws Exception {
        long userId = UserManager.getInstance().getUserId();
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Gallery.path = picture.getPath();
        // Registers Gallery under the authority "gallery", which is the host of the URI returned
        // as the picker result below.
        Robolectric.setupContentProvider(Gallery.class, "gallery");

        Activity form = Robolectric.buildActivity(UserFeedbackActivity.class).setup().get();
        RecyclerView images = form.findViewById(R.id.listview_image);
        // The first item of the image list is the pick slot; tapping it starts the picker that the
        // next line answers.
        images.getChildAt(0).findViewById(R.id.image).performClick();
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://gallery/images/1")));
        ((EditText) form.findViewById(R.id.et_contact)).setText("13900002222");
        ((EditText) form.findViewById(R.id.et_content)).setText("打不开");
        form.findViewById(R.id.tv_commit).performClick();
        // The refusal names the minimum length, 20, through the zx_feedback_content_less_than
        // format string.
        assertEquals(form.getString(R.string.zx_feedback_content_less_than, 20), ShadowToast.getTextOfLatestToast());
        // Baseline count; after a good send exactly one more entry must exist, at index sent.
        int sent = UserService.feedback(userId).size();

        ((EditText) form.findViewById(R.id.et_content)).setText(TEXT);
        // Send only once the image list has two items, that is, once the picked picture has joined
        // it.
        idleUntil(() -> images.getAdapter().getItemCount() == 2);
        form.findViewById(R.id.tv_commit).performClick();
        idleUntil(form::isFinishing);
        List<Map<String, Object>> all = UserService.feedback(userId);
        assertEquals(sent + 1, all.size());
        // Relies on the backend appending, so the new feedback sits at index sent.
        Map<String, Object> feedback = all.get(sent);
        assertEquals(TEXT, feedback.get("content"));
        List<?> imgs = (List<?>) feedback.get("imgs");
        assertEquals(1, imgs.size());
        assertTrue(UserService.uploaded((String) imgs.get(0)));
        // The feedback id opens its chat and addresses the pushed reply below.
        long id = (Long) feedback.get("id");

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MyFeedbackFragment.openMyFeedback(host, "我的反馈");
        // openMyFeedback starts a TitleActivity from the host, which is built from that intent.
        idleUntil(() -> shadowOf(host).peekNextStartedActivity() != null);
        Activity mine = Robolectric.buildActivity(com.lanrera.zxbook.book.TitleActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        RecyclerView list = mine.findViewById(R.id.recyclerView);
        idleUntil(() -> withText(list, TEXT) != null);
        String date = ((android.widget.TextView) rowOf(list, withText(list, TEXT)).findViewById(R.id.tv_time)).getText().toString();
        // The row's time is checked only to begin with the current year in the yyyy年 form.
        assertTrue(date, date.startsWith(new java.text.SimpleDateFormat("yyyy年").format(new java.util.Date())));

        FeedbackChatFragment.launch(host, id, false);
        org.robolectric.android.controller.ActivityController<FeedbackChatActivity> open =
                Robolectric.buildActivity(FeedbackChatActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        Activity chat = open.get();
        RecyclerView lines = chat.findViewById(R.id.chat_content_list);
        idleUntil(() -> withText(lines, TEXT) != null);
        ((EditText) chat.findViewById(R.id.chat_input)).setText("还是打不开");
        chat.findViewById(R.id.chat_send).performClick();
        idleUntil(() -> withText(lines, "还是打不开") != null);
        // The chat is fully closed before the push, so the reply arrives with no chat on screen.
        open.pause().stop().destroy();

        int unread = FeedbackManager.getInstance().getMessageCount();
        // Builds a push of the feedback-message type whose value is a reply to this feedback id,
        // parsed the same way an incoming push would be.
        PushMessage push = JsonUtil.fromJson("{\"type\":" + PushMessage.PUSH_FEEDBACK_MESSAGE + ",\"value\":{\"id\":90,\"feedbackId\":" + id
                + ",\"userId\":0,\"content\":\"请更新到最新版本\",\"type\":0,\"status\":0,\"createTime\":1}}", PushMessage.class);
        PushManager.getInstance().handleMessage(push);
        // the reply is stored, then marked unread
        idleUntil(() -> FeedbackManager.getInstance().getMessageCount() == unread + 1 && !FeedbackManager.getInstance().isRead(id));

        FeedbackChatFragment.launch(host, id, false);
        open = Robolectric.buildActivity(FeedbackChatActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        RecyclerView reopened = open.get().findViewById(R.id.chat_content_list);
        // The backend answers a sent line by echoing it with the 已收到： prefix, so this line proves
        // the earlier send reached it.
        idleUntil(() -> withText(reopened, "已收到：还是打不开") != null); // the service desk's answer
        open.pause().stop().destroy();
        // Opening and closing the chat again marks the feedback read, and the message count drops
        // back to its value before the push.
        idleUntil(() -> FeedbackManager.getInstance().isRead(id));
        assertEquals(unread, FeedbackManager.getInstance().getMessageCount());
    }

    @Test
    public void chapterErrorReport() throws Exception {
        long userId = UserManager.getInstance().getUserId();
        // Baseline count of chapter reports, as with the feedback list.
        int sent = UserService.chapterFeedback(userId).size();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Book 1, chapter 1003, as the assertions on the stored report check.
        ChapterFeedbackActivity.start(host, 1, "青云志", 1003);
        Activity page = Robolectric.buildActivity(ChapterFeedbackActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        RecyclerView options = page.findViewById(R.id.chapter_feedback_options);
        // Confirm is pressed before any option is chosen, or even loaded, and must only raise a
        // toast.
        page.findViewById(R.id.btn_confirm).performClick();
        assertEquals("请选择要反馈的类型", ShadowToast.getTextOfLatestToast());
        idleUntil(() -> options.getChildCount() > 0);
        // Any option will do; the first one is chosen once the list has items.
        options.getChildAt(0).performClick();
        page.findViewById(R.id.btn_confirm).performClick();
        idleUntil(page::isFinishing);
        idleUntil(() -> UserService.chapterFeedback(userId).size() == sent + 1);
        Map<String, Object> report = UserService.chapterFeedback(userId).get(sent);
        // The backend stores both ids as longs, hence the 1L and 1003L.
        assertEquals(1L, report.get("bookId"));
        assertEquals(1003L, report.get("chapter"));
    }
}
