/*
 * Tests phone boost and the CPU cooler in Robolectric against fake packages with chosen
 * ApplicationInfo flags. Boost is expected to list only the plain app. Tapping that app's row
 * opens its system settings page. When the activity comes back to the foreground after the app was
 * force-stopped or uninstalled, boost ends by starting the detail screen with the count of apps
 * handled. The cooler test writes a thermal-zone file under the working directory, then checks the
 * shown temperature and the detail screen that follows cooling. The After method deletes that file
 * tree.
 */
package com.cylerix.android.keepclean.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.android.keepclean.data.PhoneStatusManager;
import com.cylerix.android.keepclean.ui.accelerate.AccelerateActivity;
import com.cylerix.android.keepclean.ui.accelerate.AccelerateDetailActivity;
import com.cylerix.android.keepclean.ui.accelerate.AppInfoAccelerate;
import com.cylerix.android.keepclean.ui.cpu.CPUDetailActivity;
import com.cylerix.android.keepclean.ui.cpu.CpuActivity;
import com.cylerix.android.keepfile.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.pelrivik.android.base.utils.SPHelper;
import com.pelrivik.android.testing.Await;
import com.pelrivik.android.testing.DevicePackages;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

/** Phone boost lists the running apps and ends on the freed count; the CPU cooler reads the thermal zone and cools. */
@RunWith(RobolectricTestRunner.class)
public class BoostAndCoolTest {

    // the app reads the thermal zone with "cat sys/class/thermal/thermal_zone0/temp", relative to the process's folder
    private final File thermal = new File("sys/class/thermal/thermal_zone0/temp");

    /**
     * Walks up from the temperature file, deleting each level until sys/class, then deletes
     * sys/class and sys. File.delete leaves any folder that is not empty in place.
     */
    @After
    public void removeThermalZone() {
        for (File f = thermal; f != null && !f.getPath().equals("sys/class"); f = f.getParentFile()) {
            f.delete();
        }
        new File("sys/class").delete();
        new File("sys").delete();
    }

    @Test
    public void boostListsTheRunningAppsAndEndsOnTheFreedCount() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Of these three, only Chat has neither FLAG_STOPPED nor FLAG_SYSTEM, and it is the only
        // app boost should list.
        install(app, "com.example.chat", "Chat", 0);
        install(app, "com.example.stopped", "Stopped", ApplicationInfo.FLAG_STOPPED);
        install(app, "com.example.system", "System", ApplicationInfo.FLAG_SYSTEM);
        // Taken before the screen opens, so the stored accelerate_time can be checked to be at or
        // after it.
        long before = System.currentTimeMillis();
        // the device's animations are off (a developer or battery-saver setting): the finish animation ends at once
        Settings.Global.putFloat(app.getContentResolver(), Settings.Global.ANIMATOR_DURATION_SCALE, 0f);

        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        home.startActivity(new Intent(home, AccelerateActivity.class));
        ActivityController<AccelerateActivity> boost = Robolectric.buildActivity(AccelerateActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        // Opening boost stores the time it ran in SPHelper under "accelerate_time".
        assertTrue(SPHelper.getInstance().getLong("accelerate_time", 0) >= before);
        RecyclerView list = boost.get().findViewById(R.id.recycler);
        Await.withClockRunning(() -> ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size() > 0);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) list.getAdapter();
        assertEquals(1, adapter.getData().size());
        assertEquals("Chat", ((AppInfoAccelerate) adapter.getData().get(0)).getAppName());
        assertEquals("1", ((TextView) boost.get().findViewById(R.id.tv_count)).getText().toString());

        // tapping the app opens its settings page over the boost screen; the user force-stops it there and comes back
        layout(list);
        // Adapter headers take the first children, so the first app row sits at the header count.
        list.getChildAt(adapter.getHeaderLayoutCount()).performClick();
        // The settings page is started through the application context, so it is read from the
        // application's shadow, not the activity's.
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("com.example.chat", settings.getData().getSchemeSpecificPart());
        // Reinstalling Chat with FLAG_STOPPED stands for the force stop done in settings.
        install(app, "com.example.chat", "Chat", ApplicationInfo.FLAG_STOPPED);
        // This runs the lifecycle of coming back from another screen, which is where boost checks
        // the listed apps again.
        boost.pause().stop().restart().start().resume();

        Await.withClockRunning(() -> {
            Intent next = shadowOf(app).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(AccelerateDetailActivity.class.getName());
        });
        Intent result = shadowOf(app).getNextStartedActivity();
        // The one force-stopped app gives an amount of 1, and the detail screen shows it through
        // New_process_txt1.
        assertEquals(1, result.getIntExtra("intent_param_amount_app", 0));
        AccelerateDetailActivity detail = Robolectric.buildActivity(AccelerateDetailActivity.class, result).setup().get();
        assertEquals(detail.getString(R.string.New_process_txt1, "1"),
                ((TextView) detail.findViewById(R.id.trash_size)).getText().toString());
    }

    @Test
    public void boostEndsWhenTheOnlyListedAppIsUninstalledFromItsSettings() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        install(app, "com.example.chat", "Chat", 0);
        Settings.Global.putFloat(app.getContentResolver(), Settings.Global.ANIMATOR_DURATION_SCALE, 0f);

        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        home.startActivity(new Intent(home, AccelerateActivity.class));
        ActivityController<AccelerateActivity> boost = Robolectric.buildActivity(AccelerateActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        RecyclerView list = boost.get().findViewById(R.id.recycler);
        Await.withClockRunning(() -> ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size() > 0);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) list.getAdapter();

        // the user opens the app's settings page from its row, uninstalls the app there and comes back
        layout(list);
        list.getChildAt(adapter.getHeaderLayoutCount()).performClick();
        shadowOf(app).getNextStartedActivity();
        shadowOf(app.getPackageManager()).deletePackage("com.example.chat");
        boost.pause().stop().restart().start().resume();

        Await.withClockRunning(() -> {
            Intent next = shadowOf(app).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(AccelerateDetailActivity.class.getName());
        });
        // A default of -1 tells a missing extra apart from the expected count of 0 after the only
        // listed app is uninstalled.
        assertEquals(0, shadowOf(app).getNextStartedActivity().getIntExtra("intent_param_amount_app", -1));
    }

    @Test
    public void coolerShowsTheThermalZoneTemperatureAndCools() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        thermal.getParentFile().mkdirs();
        // The zone holds 43500, in millidegrees, and the screen is expected to show "43.0℃".
        Files.write(thermal.toPath(), "43500\n".getBytes());
        // a new process has read no temperature yet
        PhoneStatusManager.INSTANCE.setCachedTemperature(0);
        // Game is the one app the cooler counts, giving the tv_count of "1".
        install(app, "com.example.game", "Game", 0);

        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        home.startActivity(new Intent(home, CpuActivity.class));
        CpuActivity cpu = Robolectric.buildActivity(CpuActivity.class, shadowOf(home).getNextStartedActivity())
                .setup().get();
        View result = cpu.findViewById(R.id.rl_result);
        Await.withClockRunning(() -> result.getVisibility() == View.VISIBLE);
        assertEquals("43.0℃", ((TextView) cpu.findViewById(R.id.tv_cpu_temp)).getText().toString());
        assertEquals("1", ((TextView) cpu.findViewById(R.id.tv_count)).getText().toString());

        // The window is marked visible before OK is tapped, so the cooling animations run and lead
        // on to CPUDetailActivity.
        windowShown(cpu);
        cpu.findViewById(R.id.tv_ok).performClick();
        Await.withClockRunning(() -> {
            Intent next = shadowOf(app).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(CPUDetailActivity.class.getName());
        });
        CPUDetailActivity detail = Robolectric.buildActivity(CPUDetailActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals(detail.getString(R.string.common_txt_finished),
                ((TextView) detail.findViewById(R.id.trash_size)).getText().toString());
    }

    private static void install(Application app, String pkg, String label, int flags) {
        PackageInfo info = DevicePackages.info(pkg, label);
        info.applicationInfo.flags = flags;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    // the window manager shows the screen's window (Robolectric leaves it hidden), so its animations run
    private static void windowShown(Activity screen) {
        // dispatchAppVisibility is a hidden ViewRootImpl method, so it is called by reflection;
        // idling the looper then handles the visibility change it posts.
        ReflectionHelpers.callInstanceMethod(screen.getWindow().getDecorView().getViewRootImpl(),
                "dispatchAppVisibility", ReflectionHelpers.ClassParameter.from(boolean.class, true));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Exact 1080 × 2000 measure and layout specs give the boost list child views without a window.
     */
    private static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 2000);
    }
}
