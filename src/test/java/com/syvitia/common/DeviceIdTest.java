package com.syvitia.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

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
    public void theDeviceIdIsMadeOnceAndKept() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        AtomicReference<DUIDUtil.Result> delivered = new AtomicReference<>();

        DUIDUtil.init(app, delivered::set);
        long end = System.currentTimeMillis() + 20_000;
        while (delivered.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        String id = DUIDUtil.getAppDud(app);
        assertTrue(String.valueOf(id), id != null && id.matches("[0-9a-f]{32}"));
        assertEquals(id, AppPref.getString(app, "key_app_dud", ""));
        assertEquals(id, DUIDUtil.getAppDud(app));
    }
}
