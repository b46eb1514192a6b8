/*
 * Event type with no fields, built from an integer theme ID.
 */
package com.alvonix.weather.event;

public class ThemeChangedEvent {

    public ThemeChangedEvent(int themeID){
    }
}
