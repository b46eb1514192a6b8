/*
 * Reuses CoinRechargeUriHandler's login check and launch unchanged under the
 * /coin_recharge_full_screen path.
 */
package com.lanrera.zxbook.common.router.booklist;

public class CoinRechargeFullScreenUriHandler extends CoinRechargeUriHandler {

    @Override
    public String routePath() {
        return "/coin_recharge_full_screen";
    }
}
