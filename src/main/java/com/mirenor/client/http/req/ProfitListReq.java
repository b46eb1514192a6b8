/*
 * Body for the profit-list query; DataApi sets type to 0 for cash records and 1 for coin records.
 */
package com.mirenor.client.http.req;

public class ProfitListReq extends TokenReq {

    public int type;

    public String event;
}
