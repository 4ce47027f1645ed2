/*
 * Robolectric tests of language selection. One checks the choice made at first start under a zh-TW
 * device locale. The other switches to a language by index and checks the application's locale, a
 * wrapped context's locale and the reported language name.
 */
package com.android.pelrivik.language;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class LanguageTest {

    /** Two languages match zh; the one whose country matches the device (zh_TW) wins over the first (zh_CN). */
    @Test
    @Config(qualifiers = "zh-rTW")
    public void theFirstStartPicksTheLanguageThatAlsoMatchesTheCountry() {
        RuntimeEnvironment.getApplication();

        assertEquals(4, LanguageUtil.getInstance().getLanguage());
    }

    @Test
    public void choosingALanguageChangesTheAppLocale() {
        Application app = RuntimeEnvironment.getApplication();

        // Index 14 is expected to map to French. wrapContext is called after setLanguage, so the
        // wrapped context picks up the stored choice.
        LocalManageUtil.setLanguage(app, 14);
        Context page = LocalManageUtil.wrapContext(app);

        assertEquals("fr", app.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("fr", page.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("Français", LocalManageUtil.getLanguageName(app));
    }
}
