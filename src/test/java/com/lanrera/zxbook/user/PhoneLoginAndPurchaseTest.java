/*
 * Uses the API service interfaces directly to check phone sign-in and chapter purchase. auth()
 * sets up the network configuration. signIn() requests a code and validates it with the code the
 * backend reports for that phone. The purchase test stores the signed-in uid and token in
 * UserTestSupport, so later requests run as that user, and it clears them in finally. The
 * backend's UserService reads the SMS code and sets the coin balance.
 */
package com.lanrera.zxbook.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanrera.network.ApiServiceFactory;
import com.lanrera.network.HttpResultBean;
import com.lanrera.testing.TestBackend;
import com.lanrera.zxbook.base.config.Config;
import com.lanrera.zxbook.common.auth.AuthEntity;
import com.lanrera.zxbook.common.auth.AuthService;
import com.lanrera.zxbook.user.purchase.PurchaseInfo;
import com.lanrera.zxbook.user.purchase.PurchaseResult;
import com.lanrera.zxbook.user.purchase.PurchaseService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.UserService;

/**
 * Phone sign-in with the code the server sent (a wrong or missing code is refused), then buying
 * chapters with coins: refused while the balance is short, and the bought chapters then read as
 * bought from the purchase record.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneLoginAndPurchaseTest {
    private static final String PHONE = "13800001234";

    @BeforeClass
    public static void startBackend() {
        TestBackend.start();
    }

    /**
     * init() runs first so that the service is built on a network configuration that reads
     * UserTestSupport's uid and token.
     */
    private static AuthService auth() {
        UserTestSupport.init();
        return ApiServiceFactory.getInstance().create(AuthService.class);
    }

    private static AuthEntity signIn(AuthService auth, String phone) {
        // A code must first be sent for the phone. Validation then uses the code the backend
        // reports, and the result's value is the signed-in entity.
        assertTrue(auth.getValidateCode(Config.FUSER_HOST.getValue(), "phone", "app", phone, "device").getValue());
        return auth.validatePhoneToken(Config.FUSER_HOST.getValue(), "phone", "app", UserService.smsCode(phone), phone).getValue();
    }

    @Test
    public void wrongOrMissingCodeIsRefused() {
        AuthService auth = auth();
        // A code is requested first so the phone has one pending. The wrong code is then checked
        // against it.
        auth.getValidateCode(Config.FUSER_HOST.getValue(), "phone", "app", PHONE, "device");
        // This picks whichever of two six-digit values is not the real code, so the wrong code can
        // never match by chance.
        String wrong = "000000".equals(UserService.smsCode(PHONE)) ? "111111" : "000000";

        HttpResultBean<AuthEntity> wrongCode = auth.validatePhoneToken(Config.FUSER_HOST.getValue(), "phone", "app", wrong, PHONE);
        HttpResultBean<AuthEntity> noCode = auth.validatePhoneToken(Config.FUSER_HOST.getValue(), "phone", "app", "", PHONE);

        assertFalse(wrongCode.isSuccess());
        assertNull(wrongCode.getValue());
        assertFalse(noCode.isSuccess());
        // A two-character phone number must not get a code.
        assertFalse(auth.getValidateCode(Config.FUSER_HOST.getValue(), "phone", "app", "12", "device").isSuccess());
    }

    @Test
    public void boughtChaptersNeedCoinsAndThenReadAsBought() {
        AuthEntity entity = signIn(auth(), "13900005678");
        // init()'s NetworkConfig returns these static fields from uid() and accessToken(), so the
        // purchase calls below are made as this user.
        UserTestSupport.uid = entity.userId;
        UserTestSupport.token = entity.accessToken;
        try {
            PurchaseService purchase = ApiServiceFactory.getInstance().create(PurchaseService.class);
            long[] chapters = {1003, 1004};

            // The first purchase is tried before any coins are set and must be refused. The same
            // two chapters at 20 coins are then bought after 50 coins are given.
            PurchaseResult refused = purchase.buyChapters(1, chapters, 20, "active").getValue();
            UserService.setCredits(entity.userId, 50);
            PurchaseResult bought = purchase.buyChapters(1, chapters, 20, "active").getValue();
            PurchaseInfo info = purchase.getBookPurchasedInfo(1).getValue();

            assertFalse(refused.success);
            assertTrue(bought.success);
            // 50 coins set, minus the 20 spent, leaves 30.
            assertEquals(30, bought.remainingCredits);
            // Chapters 1003 and 1004 must read back as chapters 3 and 4 bought. Chapter 5 stays
            // unbought, and the book is not bought whole.
            assertTrue(info.hasBuyChapter(3));
            assertTrue(info.hasBuyChapter(4));
            assertFalse(info.hasBuyChapter(5));
            assertFalse(info.isWholeBuy());
        } finally {
            // The fields are reset to uid -1 and an empty token even when an assertion fails, so
            // later tests run as nobody signed in.
            UserTestSupport.uid = -1;
            UserTestSupport.token = "";
        }
    }
}
