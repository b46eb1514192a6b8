/*
 * Base request body holding the user token; every other request class extends it.
 */
package com.mirenor.client.http.req;

public class TokenReq {

    public String token;
}
