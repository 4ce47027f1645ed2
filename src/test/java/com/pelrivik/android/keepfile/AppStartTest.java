package com.pelrivik.android.keepfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.pelrivik.android.base.BaseApp;
import com.pelrivik.android.base.utils.SPHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as the device does: the Application named in the manifest, then its launcher. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void theManifestApplicationStartsAndRunsItsStartUpWork() {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("Launcher: " + (launch == null ? "none declared yet" : launch.getComponent().getClassName()));

        assertTrue(app instanceof FileApplication);
        assertSame(app, FileApplication.getInstance());
        assertSame(app, BaseApp.getInstance().getApplication());
        // the first start picked the app language from the device locale
        assertFalse(SPHelper.getInstance().getBoolean("is_first_install", true));
        assertTrue(FileApplication.isFirstStartApp);

        FileApplication.initApplication(app);

        assertEquals(1, FileApplication.appState);
        assertFalse(SPHelper.getInstance().getBoolean("is_first_start_app", true));
    }
}
