/*
 * Body for a paged goods query; pageNum is passed through unchanged from queryGoodsList.
 */
package com.mirenor.client.http.req;

public class GoodsListReq extends TokenReq {

    public int pageNum;
}
