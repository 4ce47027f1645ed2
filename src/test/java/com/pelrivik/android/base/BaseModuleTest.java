package com.pelrivik.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.pelrivik.android.base.common.dialog.SettingPermissonDialog;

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
}
