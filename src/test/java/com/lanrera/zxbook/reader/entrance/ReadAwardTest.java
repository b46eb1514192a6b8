package com.lanrera.zxbook.reader.entrance;

import static com.lanrera.zxbook.reader.ReaderActivityTest.app;
import static com.lanrera.zxbook.reader.ReaderActivityTest.open;
import static com.lanrera.zxbook.reader.ReaderActivityTest.reader;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.lanrera.network.ApiServiceFactory;
import com.lanrera.network.HttpResultBean;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.common.db.AppDatabase;
import com.lanrera.zxbook.reader.BaseReader;
import com.lanrera.zxbook.reader.ReaderActivity;
import com.lanrera.zxbook.reader.ReaderPresenter;
import com.lanrera.zxbook.reader.ReaderTestBase;
import com.lanrera.zxbook.reader.stats.ReaderStatsManager;
import com.lanrera.zxbook.user.UserTestSupport;
import com.lanrera.zxbook.user.account.UserManager;
import com.lanrera.zxbook.user.purchase.PurchaseManager;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The reading campaigns: reading a free book long enough reaches the free-read award, whose dialog takes it once (its
 * coins to the balance); the reading award's entrance is there beside it. A tier not reached or already taken is refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReadAwardTest extends ReaderTestBase {
    private static final ExecutorService IO = Executors.newSingleThreadExecutor();

    @Test
    public void readingAFreeBookLongEnoughTakesTheAwardOnce() throws Exception {
        long uid = UserTestSupport.signIn("13600035401");
        // book 3 is a free book: its reading counts for the free-read award
        ActivityController<ReaderActivity> controller = open(new Intent(app(), ReaderActivity.class).putExtra("bookId", 3L));
        ReaderPresenter reader = (ReaderPresenter) reader(controller);
        FreeReadAwardManager award = (FreeReadAwardManager) field(BaseReader.class, "readEntranceLite").get(reader);
        UserTestSupport.idleUntil(() -> award.awardBean != null && reader.isBookLoaded()); // both campaigns served
        assertEquals(5, award.awardBean.getNextAwardMinutes());

        // six minutes read pass the first tier (five minutes); the entrance's tap opens the award dialog (the
        // weather host, an offline-mode build, shows no entrance: its click is run as the presenter joins it)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6));
        ReadAwardDialog dialog = openAward(reader, award);
        assertEquals("免费阅读奖励", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("已阅读6分钟，获得30积分", ((TextView) dialog.findViewById(R.id.tv_msg)).getText().toString());
        TextView take = dialog.findViewById(R.id.btn_confirm);
        assertEquals("领取", take.getText().toString());

        take.performClick();
        UserTestSupport.idleUntil(() -> "领取成功".equals(ShadowToast.getTextOfLatestToast())
                && award.awardBean.getNextAwardMinutes() == 20);
        assertEquals(30, io(() -> PurchaseManager.getInstance().fetchUserCoins(uid).totalAmount).intValue());

        // taken: the dialog now names the next tier, and its button takes nothing
        ReadAwardDialog next = openAward(reader, award);
        assertEquals("已阅读6分钟，再读14分钟可得0.5元红包", ((TextView) next.findViewById(R.id.tv_msg)).getText().toString());
        TextView ok = next.findViewById(R.id.btn_confirm);
        assertEquals("确定", ok.getText().toString());
        ok.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(30, io(() -> PurchaseManager.getInstance().fetchUserCoins(uid).totalAmount).intValue());
        controller.pause().stop().destroy();
        UserManager.getInstance().logout();
    }

    private static ReadAwardDialog openAward(ReaderPresenter reader, FreeReadAwardManager award) throws Exception {
        java.lang.reflect.Method open = ReaderPresenter.class.getDeclaredMethod("openFreeReadAward", ReadAwardBean.class);
        open.setAccessible(true);
        open.invoke(reader, award.awardBean);
        shadowOf(Looper.getMainLooper()).idle();
        return (ReadAwardDialog) ShadowDialog.getLatestDialog();
    }

    private static java.lang.reflect.Field field(Class<?> type, String name) throws Exception {
        java.lang.reflect.Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    @Test
    public void aTierNotReachedOrTakenIsRefused() throws Exception {
        long uid = UserTestSupport.signIn("13600035402");
        ReadAwardApi api = ApiServiceFactory.getInstance().create(ReadAwardApi.class);
        ReadAwardBean.DailyAwardConfig task = io(() -> api.getFreeReadAwardBean().getValue().taskTodayInfo);

        // nothing read yet
        HttpResultBean<ReceiveAward> early = io(() -> api.receiveFreeReadAwar(task.campaignId, task.taskId, System.currentTimeMillis(), 0));
        assertEquals("阅读时长未达到", early.getMessage());
        // the claim's minutes count no more than have passed since its start
        HttpResultBean<ReceiveAward> tooMuch = io(() -> api.receiveFreeReadAwar(task.campaignId, task.taskId, System.currentTimeMillis(), 6));
        assertEquals("阅读时长未达到", tooMuch.getMessage());

        // six minutes of reading the app reports reach the first tier, taken once
        long start = System.currentTimeMillis() - Duration.ofMinutes(6).toMillis();
        ReaderStatsManager.getInstance().insertReadHistory(uid, 3L, 1L, start, System.currentTimeMillis());
        UserTestSupport.idleUntil(() -> io(() -> AppDatabase.getInstance().getReadTimeDao().getReadHistories(uid).size()) == 1);
        ReaderStatsManager.getInstance().scheduleUploadReadHistory(uid);
        UserTestSupport.idleUntil(() -> io(() -> AppDatabase.getInstance().getReadTimeDao().getReadHistories(uid).isEmpty()));
        assertTrue(io(() -> api.receiveFreeReadAwar(task.campaignId, task.taskId, System.currentTimeMillis(), 0)).isSuccess());
        HttpResultBean<ReceiveAward> again = io(() -> api.receiveFreeReadAwar(task.campaignId, task.taskId, System.currentTimeMillis(), 0));
        assertEquals("奖励已领取", again.getMessage());
        assertEquals(30, io(() -> PurchaseManager.getInstance().fetchUserCoins(uid).totalAmount).intValue());
        UserManager.getInstance().logout();
    }

    private static <T> T io(Callable<T> call) {
        try {
            return IO.submit(call).get();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
