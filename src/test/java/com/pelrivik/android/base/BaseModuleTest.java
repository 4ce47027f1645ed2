package com.pelrivik.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.pelrivik.android.base.common.dialog.SettingPermissonDialog;
import com.pelrivik.android.base.common.UserModel;
import com.pelrivik.android.base.utils.SPHelper;
import com.pelrivik.android.base.utils.StorageUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseModuleTest {

    /** A base-module page goes through RxBaseActivity: its layout under the title bar, bound views, the hooks. */
    @Test
    public void aPageShowsItsLayoutAndClosesFromItsButtons() {
        SettingPermissonDialog page = Robolectric.buildActivity(SettingPermissonDialog.class).setup().get();

        // the dialog page hides the title bar in initOthers
        assertEquals(View.GONE, ((View) page.findViewById(R.id.p_title_bar_root_layout).getParent()).getVisibility());
        assertEquals(page.getString(com.cylerix.android.keepfile.R.string.permission_cancel),
                ((TextView) page.findViewById(R.id.btn_cancel)).getText().toString());

        page.findViewById(R.id.btn_cancel).performClick();

        assertTrue(page.isFinishing());
    }

    @Test
    public void theActivityStackFollowsThePagesAndFinishesTheOthers() {
        Activity first = Robolectric.buildActivity(Activity.class).create().get();
        SettingPermissonDialog second = Robolectric.buildActivity(SettingPermissonDialog.class).create().get();
        ActivityManager stack = ActivityManager.getInstance();

        assertSame(second, stack.getTopActivity());
        assertTrue(stack.isActivityExist(Activity.class.getName()));
        assertFalse(stack.isLastActivity(SettingPermissonDialog.class.getName()));

        stack.finishOtherActivities(SettingPermissonDialog.class);

        assertTrue(first.isFinishing());
        assertFalse(second.isFinishing());
    }

    @Test
    public void preferencesKeepValuesAndObjects() {
        SPHelper sp = SPHelper.getInstance();
        UserModel user = new UserModel();
        user.userid = "u-1";

        sp.commitInt("count", 3);
        sp.putObject("user", user);
        sp.remove("missing");

        assertEquals(3, sp.getInt("count", 0));
        assertEquals("u-1", sp.getObject("user", UserModel.class).userid);
        assertNull(sp.getObject("missing", UserModel.class));
    }

    @Test
    public void sizesTakeTheLargestUnitTheyReach() {
        assertEquals("512B", StorageUtil.formatStorageSize(512));
        assertEquals("1.5KB", StorageUtil.formatStorageSize(1536));
        assertEquals("GB", StorageUtil.convertStorageSize(3L * 1024 * 1024 * 1024).unit);
        assertEquals("0B", StorageUtil.formatStorageSize(-1));
    }
}
