/*
 * Body for a user update; DataApi always sets addr to an empty string.
 */
package com.mirenor.client.http.req;

public class UpdateUserReq extends TokenReq {

    public String displayName;

    public String zfbAccount;

    public String addr;
}
