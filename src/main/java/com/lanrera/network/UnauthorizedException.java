/*
 * An IOException subtype, so callers of I/O code can catch a 401 apart from other failures.
 */
package com.lanrera.network;

import java.io.IOException;

/**
 * The server answered 401: the access token is missing, expired or revoked.
 */
public class UnauthorizedException extends IOException {
    public UnauthorizedException() {
        super("401 Unauthorized");
    }
}
