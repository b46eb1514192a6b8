/*
 * Request body carrying a redeem code and the token, built by DataApi.getCashByCode.
 */
package com.mirenor.client.http.req;

public class CodeReq extends TokenReq {

    // 兑换码
    public String code;
}
