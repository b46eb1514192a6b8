/*
 * Exercises ConfigManager with a two-key enum config, whose getters all forward to a
 * ConfigDelegate, and with an updater that the test steers through its next field. Each update
 * call asks the updater for a map. The test checks the stored values after a good fetch, after a
 * failed one and after one whose value does not parse. It also checks the change flags passed to
 * updateFinish. The updater is registered for the enum class, which ties those keys to the
 * updater's preferences name.
 */
package com.lanrera.android.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** Settings read their default until their group's updater fetched a value; a failed fetch keeps what was stored. */
@RunWith(RobolectricTestRunner.class)
public class ConfigManagerTest {

    enum TestConfig implements IConfig {
        CHECK_CYCLE("checkCycle", "0"),
        ENABLED("enabled", "false");

        private final ConfigDelegate delegate;

        TestConfig(String key, String defaultValue) {
            // Each constant hands the delegate itself, its key and its default; the delegate does
            // the lookups and parsing behind every getter.
            delegate = new ConfigDelegate(this, key, defaultValue);
        }

        @Override public String getKey() { return delegate.getKey(); }
        @Override public String getDefaultValue() { return delegate.getDefaultValue(); }
        @Override public String getValue() { return delegate.getValue(); }
        @Override public int getIntValue() { return delegate.getIntValue(); }
        @Override public int getIntValue(int defaultValue) { return delegate.getIntValue(defaultValue); }
        @Override public long getLongValue() { return delegate.getLongValue(); }
        @Override public long getLongValue(long defaultValue) { return delegate.getLongValue(defaultValue); }
        @Override public boolean getBooleanValue() { return delegate.getBooleanValue(); }
        @Override public <T> T getObjectValue(Class<T> clazz) { return delegate.getObjectValue(clazz); }
        @Override public <T> T getObjectValue(Type type) { return delegate.getObjectValue(type); }
    }

    static class Updater implements ConfigUpdater {
        HashMap<String, String> next;
        final List<Boolean> finished = new ArrayList<>();

        @Override
        public HashMap<String, String> updateConfig() {
            if (next == null) {
                // With no map set the fetch throws, which the manager treats as a failed update.
                throw new IllegalStateException("offline");
            }
            return next;
        }

        @Override public String getPreferencesName() { return "test_config"; }
        @Override public boolean hasUserConfig() { return false; }
        /**
         * Records each reported change flag, so the test can see how many updates finished and
         * whether they changed anything.
         */
        @Override public void updateFinish(boolean isValueChanged) { finished.add(isValueChanged); }
    }

    @Test
    public void fetchedValuesReplaceDefaultsAndSurviveAFailedFetch() {
        ConfigManager manager = ConfigManager.getInstance();
        manager.init(RuntimeEnvironment.getApplication());
        Updater updater = new Updater();
        manager.addConfigUpdater(TestConfig.class, updater);
        // Before any update, the default 0 is read.
        assertEquals(0, TestConfig.CHECK_CYCLE.getIntValue());

        updater.next = new HashMap<>();
        updater.next.put("checkCycle", "30");
        updater.next.put("enabled", "true");
        // A successful fetch returns true, and its values replace the defaults: checkCycle reads
        // 30 and enabled reads true.
        assertTrue(manager.update(updater));
        assertEquals(30, TestConfig.CHECK_CYCLE.getIntValue());
        assertTrue(TestConfig.ENABLED.getBooleanValue());

        updater.next = null;
        // The failed fetch returns false, and checkCycle keeps the 30 stored before.
        assertFalse(manager.update(updater));
        assertEquals(30, TestConfig.CHECK_CYCLE.getIntValue());

        updater.next = new HashMap<>();
        // This map leaves out enabled and gives checkCycle a non-number; afterwards both read
        // their defaults, 0 and false, so the new map replaced the stored keys rather than merging
        // into them.
        updater.next.put("checkCycle", "soon");
        assertTrue(manager.update(updater));
        assertEquals(0, TestConfig.CHECK_CYCLE.getIntValue());
        assertFalse(TestConfig.ENABLED.getBooleanValue());
        // a failed fetch does not report a finished update
        assertEquals("[true, true]", updater.finished.toString());
    }
}
