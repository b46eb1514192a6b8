/*
 * Creates the ASDAccess service under Robolectric and sets a static listener that records every
 * service and event the service forwards. It checks that events, a null one included, reach the
 * listener along with the service instance itself. It also checks that no event is forwarded once
 * onInterrupt has been called.
 */
package com.dranetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class ASDAccessTest {
    @Test
    public void forwardsEventsUntilInterrupted() {
        List<AccessibilityEvent> seen = new ArrayList<>();
        List<AccessibilityService> services = new ArrayList<>();
        ServiceController<ASDAccess> controller = Robolectric.buildService(ASDAccess.class).create();
        // The listener is set after create() and before the first event, and records the service
        // and event it receives in two parallel lists.
        ASDAccess.setListener((service, event) -> {
            services.add(service);
            seen.add(event);
        });
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName("com.example.other");
        controller.get().onAccessibilityEvent(event);
        // A null event is forwarded as well, which is why two calls give a count of 2.
        controller.get().onAccessibilityEvent(null);
        assertEquals(2, seen.size());
        assertSame(event, seen.get(0));
        assertSame(controller.get(), services.get(0));

        controller.get().onInterrupt();
        // After onInterrupt, the same event is no longer forwarded, so the count stays at 2.
        controller.get().onAccessibilityEvent(event);
        assertEquals(2, seen.size());
    }
}
