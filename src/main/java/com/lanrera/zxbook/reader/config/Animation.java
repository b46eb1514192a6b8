/*
 * Page-turn animation choices, stored in preferences by name and read back with valueOf.
 */
package com.lanrera.zxbook.reader.config;

public enum Animation {
    NONE, SLIDE, SHIFT, SIMULATION, UPDOWN
}
