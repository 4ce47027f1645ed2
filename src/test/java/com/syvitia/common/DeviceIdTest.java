/*
 * Starts device id generation, waits on the main looper for its callback, then checks the id's
 * form, that it is stored in preferences, and that reading it again returns the same value.
 */
package com.syvitia.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.pelrivik.android.testing.Await;
import com.syvitia.common.pref.AppPref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

/** The device id that every report carries: made once at start (no advertising id on this device) and kept. */
@RunWith(RobolectricTestRunner.class)
public class DeviceIdTest {

    @Test
    public void theDeviceIdIsMadeOnceAndKept() {
        Application app = RuntimeEnvironment.getApplication();
        AtomicReference<DUIDUtil.Result> delivered = new AtomicReference<>();

        DUIDUtil.init(app, delivered::set);
        Await.atStandingClock(() -> delivered.get() != null);

        String id = DUIDUtil.getAppDud(app);
        // The id must be 32 lowercase hex characters; String.valueOf keeps the failure message
        // readable when the id is null.
        assertTrue(String.valueOf(id), id != null && id.matches("[0-9a-f]{32}"));
        assertEquals(id, AppPref.getString(app, "key_app_dud", ""));
        assertEquals(id, DUIDUtil.getAppDud(app));
    }
}
