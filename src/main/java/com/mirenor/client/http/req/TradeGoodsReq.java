/*
 * Body naming the goods to trade by goodsId, along with the token.
 */
package com.mirenor.client.http.req;

public class TradeGoodsReq extends TokenReq {

    public String goodsId;
}
