/*
 * Opens the main screen with all-files access allowed, switches to its third tab and checks two
 * things. First, a junk scan over the device's storage posts a ToHomeEvent on RxBus. Second, each
 * card on the tab starts its own screen. The RxBus subscription is taken before the activity is
 * built so no event is missed, and it is disposed once one arrives.
 */
package com.cylerix.android.keepclean.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;

import com.cylerix.android.keepclean.command.ToHomeEvent;
import com.cylerix.android.keepclean.security.SecurityActivity;
import com.cylerix.android.keepclean.special.clean.AppSpecialCleanNewActivity;
import com.cylerix.android.keepclean.ui.accelerate.AccelerateActivity;
import com.cylerix.android.keepclean.ui.clean.TrashCleanGlobalManager;
import com.cylerix.android.keepclean.ui.cpu.CpuActivity;
import com.cylerix.android.keepclean.weather.WeatherDetailActivity;
import com.cylerix.android.keepfile.R;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.pelrivik.android.base.RxBus;
import com.pelrivik.android.base.common.Constants;
import com.pelrivik.android.keepfile.ui.home.MainActivity;
import com.pelrivik.android.keepfile.ui.storage.StorageDailyActivity;
import com.pelrivik.android.testing.AppStorage;
import com.pelrivik.android.testing.Await;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.disposables.Disposable;

/** The main screen's Toolbox tab: its junk-scan prompt from the device's storage, and its cards opening their screens. */
@RunWith(RobolectricTestRunner.class)
public class ToolboxTabTest {

    // the storage starts empty
    @Before
    public void emptyStorage() {
        // Clears storage before each test so the scan finds only the file written below.
        AppStorage.empty();
    }

    @Test
    public void theTabScansForJunkAndItsCardsOpenTheirScreens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.addExternalDir("emulated");
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        File ad = new File(Constants.externalStoragePath, "ad/banner.dat");
        ad.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(ad)) {
            // 2048 bytes of zeros; only the size matters to the expected total.
            out.write(new byte[2048]);
        }
        // the tab tells the home screen of the junk it found
        List<ToHomeEvent> prompts = new CopyOnWriteArrayList<>();
        // A CopyOnWriteArrayList is used because events may be added from another thread while the
        // wait reads the list.
        Disposable watch = RxBus.getInstance().observe(ToHomeEvent.class).subscribe(prompts::add);

        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("reset", true)).setup().get();
        ((SmartTabLayout) main.findViewById(R.id.tab_layout)).getTabAt(2).performClick();
        // Await runs the clock until the first prompt arrives, which marks the scan as finished.
        Await.withClockRunning(() -> !prompts.isEmpty());
        watch.dispose();
        // the ad folder, counted at 1.2 times its size
        assertEquals((long) (2048 * 1.2f), TrashCleanGlobalManager.getInstance().getTotalSize());

        // Map.of has no fixed iteration order, so the clicks come in any order. Each check stands
        // alone because getNextStartedActivity removes the intent it returns.
        Map<Integer, Class<?>> cards = Map.of(R.id.layout_clean_waste, AppSpecialCleanNewActivity.class,
                R.id.layout_ram_accelerate, AccelerateActivity.class, R.id.layout_cpu, CpuActivity.class,
                R.id.layout_security, SecurityActivity.class, R.id.layout_weather, WeatherDetailActivity.class,
                R.id.cl_chart, StorageDailyActivity.class);
        for (Map.Entry<Integer, Class<?>> card : cards.entrySet()) {
            // Keeps successive clicks more than a second apart on the clock.
            SystemClock.sleep(1100);
            main.findViewById(card.getKey()).performClick();
            Intent opened = shadowOf(app).getNextStartedActivity();
            assertEquals(card.getValue().getName(), opened.getComponent().getClassName());
        }
    }
}
