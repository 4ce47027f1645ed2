/*
 * Robolectric test of the security page's virus scan. Two packages are registered whose APK paths
 * point at files the test writes, one of them holding the EICAR test string. The keep-alive
 * service fills AppInstallReceiver's app cache and the security page runs the scan.
 * ScanEngineUtils holds the threat and ignore lists, which the test checks before and after the
 * user taps ignore on the flagged row.
 */
package com.cylerix.android.keepclean.security;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.android.keepclean.data.ThreatInfo;
import com.cylerix.android.keepclean.receiver.AppInstallReceiver;
import com.cylerix.android.keepfile.R;
import com.pelrivik.android.keepfile.service.KeepAliveService;
import com.pelrivik.android.testing.Await;
import com.pelrivik.android.testing.DevicePackages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** The virus scan flags an installed app whose APK matches the scan engine's signatures, and ignores it on request. */
@RunWith(RobolectricTestRunner.class)
public class VirusScanTest {

    // the 68-byte EICAR anti-virus test file
    private static final String EICAR = "X5O!P%@AP[4\\PZX54(P^)7CC)7}$EICAR-STANDARD-ANTIVIRUS-TEST-FILE!$H+H*";

    @Test
    public void anAppWhoseApkIsTheTestVirusIsFlaggedAndIgnoredOnRequest() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        install(app, "com.example.flashlight", "Flashlight", EICAR);
        install(app, "com.example.notes", "Notes", "an ordinary app");
        // the app's background service keeps the list of installed apps
        Robolectric.buildService(KeepAliveService.class).create();
        // Await keeps the clock running until the cache knows the notes app, so that the scan
        // below sees both installed packages.
        Await.withClockRunning(() -> AppInstallReceiver.getAppInfo("com.example.notes") != null);

        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        SecurityActivity.startPage(home, true);
        SecurityActivity security = Robolectric.buildActivity(SecurityActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // The scan view going away marks the end of the scan. With one threat found,
        // sc_security_no is the view expected to be visible.
        Await.withClockRunning(() -> security.findViewById(R.id.scan_view).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, security.findViewById(R.id.sc_security_no).getVisibility());

        List<ThreatInfo> threats = ScanEngineUtils.INSTANCE.getThreats();
        assertEquals(1, threats.size());
        assertEquals("com.example.flashlight", threats.get(0).getPackageName());
        assertEquals("EICAR-Test-File", threats.get(0).getVirusName());
        // tv_count shows the number of threats as text, so one flagged app reads "1".
        assertEquals("1", ((TextView) security.findViewById(R.id.tv_count)).getText().toString());

        // the user ignores the flagged app: it leaves the list for the ignore list
        RecyclerView list = security.findViewById(R.id.recyclerview);
        // Measuring and laying out the list makes it create its row views. Without this
        // getChildCount is 0 and rowOf fails. A height of 4000px keeps every row on screen.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        View row = rowOf(list, "Flashlight");
        row.findViewById(R.id.tv_ignore).performClick();
        // Idling the main looper runs the work posted by the click before the lists are read.
        shadowOf(Looper.getMainLooper()).idle();

        List<ThreatInfo> ignored = ScanEngineUtils.INSTANCE.getIgnoredThreats();
        assertEquals(1, ignored.size());
        assertEquals("com.example.flashlight", ignored.get(0).getPackageName());
        // Once the only threat is ignored, the page is expected to show sc_security_ok.
        assertEquals(View.VISIBLE, security.findViewById(R.id.sc_security_ok).getVisibility());

        // the safe page's ignore row opens the ignore list
        View ignoreRow = security.findViewById(R.id.cl_ignore_list);
        assertEquals(View.VISIBLE, ignoreRow.getVisibility());
        ignoreRow.performClick();
        assertEquals(SecurityIgnoreListActivity.class.getName(),
                shadowOf(security).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Returns the direct child of the list, the whole row, whose subtree shows the text, so that
     * the row's own buttons can be found. Throws AssertionError when no row matches.
     */
    private static View rowOf(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (findWithText(child, text) != null) {
                return child;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /**
     * Depth-first search: a TextView matches if its text contains the given string, and the first
     * match in child order is returned. Returns null when nothing matches.
     */
    private static View findWithText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findWithText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void install(Application app, String pkg, String label, String apkContent) throws Exception {
        // The file lives in the app's private "apps" directory, named after the package, and its
        // content is written as US-ASCII bytes.
        File apk = new File(app.getDir("apps", 0), pkg + ".apk");
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(apkContent.getBytes(StandardCharsets.US_ASCII));
        }
        PackageInfo info = DevicePackages.info(pkg, label);
        // Both source paths point at the written file, so anything that reads this package's APK
        // reads these bytes.
        info.applicationInfo.sourceDir = apk.getPath();
        info.applicationInfo.publicSourceDir = apk.getPath();
        // Registering it with the shadow package manager makes the package show as installed.
        shadowOf(app.getPackageManager()).installPackage(info);
    }
}
