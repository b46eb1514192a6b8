/*
 * Body naming one hongbao by hbId, shared by the open, acknowledge and double calls.
 */
package com.mirenor.client.http.req;

public class HongbaoIdReq extends TokenReq {

    public String hbId;
}
