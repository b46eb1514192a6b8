/*
 * Callback for sending a named analytics event with string arguments.
 */
package com.lanrera.android.update;

import java.util.Map;

public interface UpdateEventReporter {

    /**
     * 上报事件
     */
    void reportEvent(String eventId, String eventName, Map<String, String> eventArgs);
}
