/*
 * Registers ValueProvider under one authority and reads through it with SdkVersionData and
 * ValueProvider.fetchValue. A field without the @CrossProcessField mark reads as null. A package
 * with no registered provider reads as version code 0.
 */
package com.lanrera.android.hybrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.lanrera.android.hybrid.data.crossprocess.SdkVersionData;
import com.lanrera.android.hybrid.data.crossprocess.ValueProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Values another process reads through the provider: only fields marked @CrossProcessField. */
@RunWith(RobolectricTestRunner.class)
public class ValueProviderTest {

    @Test
    public void crossProcessFieldsAreReadOthersAreNot() {
        // Lookups for com.alvonix.weather must resolve to this authority. com.other.app resolves
        // to no provider, which gives the 0 below.
        Robolectric.setupContentProvider(ValueProvider.class, "com.alvonix.weather.compaignsdk.provider");
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(2000000, SdkVersionData.getPackageSdkVersionCode(context, "com.alvonix.weather"));
        assertEquals("2.0.0-SNAPSHOT", SdkVersionData.getPackageSdkVersionName(context, "com.alvonix.weather"));
        assertNull(ValueProvider.fetchValue(context, "com.alvonix.weather", HybridWebViewClient.class.getName(), "TIME_CODE"));
        assertEquals(0, SdkVersionData.getPackageSdkVersionCode(context, "com.other.app"));
    }
}
