package com.cylerix.android.keepclean.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import com.cylerix.android.keepclean.notification.service.InstallService;
import com.cylerix.android.keepfile.R;
import com.pelrivik.android.keepfile.service.KeepAliveService;
import com.pelrivik.android.keepfile.ui.setting.NotificationSettingActivity;

import com.pelrivik.android.testing.DevicePackages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * A newly installed app reaches the install notification through the package broadcast and InstallService, unless
 * the user turned the junk-file notifications off in the settings.
 */
@RunWith(RobolectricTestRunner.class)
public class InstallNotificationTest {

    @Test
    public void anInstalledAppIsAnnouncedUnlessItsNotificationIsSwitchedOff() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the device's notification sound, which the app rings with its silent channel
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Settings.System.DEFAULT_NOTIFICATION_URI),
                new ShadowMediaPlayer.MediaInfo(500, 0));
        // the app's background service listens for installs
        Robolectric.buildService(KeepAliveService.class).create();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // switched off in the notification settings: nothing is posted
        NotificationSettingActivity settings = Robolectric.buildActivity(NotificationSettingActivity.class).setup().get();
        settings.findViewById(R.id.layout_junk_files).performClick();
        installAndBroadcast(app, "com.example.game", "Game");
        assertNull(shadowOf(nm).getNotification(1101));

        // switched on again: the next install is announced, with the app's name
        settings.findViewById(R.id.layout_junk_files).performClick();
        installAndBroadcast(app, "com.example.notes", "Notes");
        Notification n = shadowOf(nm).getNotification(1101);
        assertNotNull(n);
        assertEquals(app.getString(R.string.NewPush717_Install), n.extras.getCharSequence(Notification.EXTRA_TEXT));
        assertEquals("global_channel2", n.getChannelId());
    }

    private static void installAndBroadcast(Application app, String pkg, String label) {
        DevicePackages.install(app, pkg, label);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
        shadowOf(Looper.getMainLooper()).idle();
        // the receiver hands the new app to InstallService
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(InstallService.class.getName(), started.getComponent().getClassName());
        assertEquals(pkg, ((PackageInfo) started.getParcelableExtra("install_pkg_info")).packageName);
        Robolectric.buildService(InstallService.class, started).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
