/*
 * Request body for a cash-out, built by DataApi.cashOut together with the inherited token.
 */
package com.mirenor.client.http.req;

public class CashOutReq extends TokenReq {

    // 提现金额
    public int amount;
}
