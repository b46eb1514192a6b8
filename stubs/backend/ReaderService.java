package backend;

import com.google.gson.JsonNull;

/**
 * Stands in for the reader's own endpoints (reader.entrance.ReadAwardApi, reader.stats.ReaderStatsService,
 * reader.exit.ReaderExitApi, reader.welfare.FreeReadApi): no reading campaign, free-read offer, exit window or gift
 * runs here, so each answers "none"; a task can't be done, reading stats are taken, the redeem mark is kept for the
 * run.
 */
public final class ReaderService implements Backend.Handler {
    private volatile boolean redeemUser;

    @Override
    public Backend.Response handle(Backend.Request request) {
        if (!request.host.equals("api.reader.example")) {
            return null;
        }
        switch (request.path) {
            case "/user/campaign/process":
            case "/user/campaign/free/process":
            case "/user/PurchaseInfo/book/get":
            case "/user/checkCreditsGift/get":
            case "/user/user-welfare/add":
            case "/user/sdk/window/get":
                return ConfigService.ok(JsonNull.INSTANCE);
            case "/user/campaign/doTask":
                return UserService.fail(4004, "no such task");
            case "/user/stat/reading":
                return ConfigService.ok("ok");
            case "/user/redeem/check":
                return ConfigService.ok(redeemUser);
            case "/user/redeem/specialUser/add":
                redeemUser = true;
                return ConfigService.ok(true);
            case "/user/vip/sdk/add":
                return ConfigService.ok(false);
            default:
                return null;
        }
    }
}
