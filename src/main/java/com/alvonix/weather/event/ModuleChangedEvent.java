/*
 * Empty event type; only its class carries meaning.
 */
package com.alvonix.weather.event;

public class ModuleChangedEvent {
}
