/*
 * Has no setters; getLocation returns null when no location was filled, so check it before calling
 * getCity.
 */
package com.lanrera.zxbook.base.config;

/**
 * Returned by the client info endpoint: where the server places the client.
 */
public class ClientInfoBean {
    private Location location;

    public Location getLocation() {
        return location;
    }

    public static class Location {
        private String city;

        public String getCity() {
            return city;
        }
    }
}
