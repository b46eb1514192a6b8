/*
 * The three states NetworkManager reports; NONE covers both no network and one not yet connected.
 */
package com.lanrera.network;

/**
 * The kind of connection the device is on.
 */
public enum NetworkType {
    NONE,
    WIFI,
    MOBILE
}
