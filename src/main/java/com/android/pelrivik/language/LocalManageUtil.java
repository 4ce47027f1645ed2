/*
 * Chooses the app's language and applies it to Android resources. A persisted index from
 * LanguageUtil selects a LanguageModel in Language.LANGUAGE.languages. On first install,
 * initDefaultLanguage derives that index from the system locale captured by setSystemLocale.
 * getSelectedLocale turns the model into a Locale, which applyLocale writes into the application
 * resources and defaults, and which wrapContext uses to build a context.
 */
package com.android.pelrivik.language;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.pelrivik.android.base.BaseApp;
import com.pelrivik.android.base.utils.L;
import com.pelrivik.android.base.utils.ObjectUtils;
import com.pelrivik.android.base.utils.SPHelper;
import com.pelrivik.android.language.R;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LocalManageUtil {

  public static String getLanguageCode(Context context) {
    int selectLanguage = LanguageUtil.getInstance().getLanguage();
    Map<Integer, LanguageModel> languages = new LinkedHashMap<>();
    languages.putAll(Language.LANGUAGE.languages);
    // An index with no model yields "en".
    LanguageModel language = languages.get(selectLanguage);
    if (language != null) {
      return language.getUploadLocal();
    }
    return "en";
  }

  public static String getLanguageName(Context context) {
    int selectLanguage = LanguageUtil.getInstance().getLanguage();
    return Language.LANGUAGE.languages.get(selectLanguage).getSettingDisplayName();
  }

  public static Locale getLocale() {
    return LanguageUtil.getInstance().getLocale();
  }

  // Picks the first language matching the system locale, or a later one that also matches its country
  private static void initDefaultLanguage() {
    // This is the locale last given to LanguageUtil.setLocale, or Locale.ENGLISH if none was.
    Locale systemCurrentLocal = getLocale();
    L.logDebug("  locale.getLanguage()  >>>  " + systemCurrentLocal.getLanguage()
        + " country 》" + systemCurrentLocal.getCountry());
    // defaultLanguage counts entries visited, so the saved value is an entry's position in
    // iteration order, not its map key.
    int defaultLanguage = 0;
    String currentLanguage = "";
    int firstMatch = 0;
    boolean countryMatched = false;
    Map<Integer, LanguageModel> languages = new LinkedHashMap<>();
    languages.putAll(Language.LANGUAGE.languages);
    // Example: with system locale pt_BR and entries en, pt/PT, pt/BR in that order, en is skipped
    // (count 1), pt/PT is the first match (firstMatch 1, count 2), and pt/BR matches the country
    // and breaks with 2. Without pt/BR the result is 1, and with no match at all it is 0.
    for (Map.Entry<Integer, LanguageModel> entry : languages.entrySet()) {
      LanguageModel language = entry.getValue();
      if (language == null) {
        defaultLanguage++;
        continue;
      }
      if (!systemCurrentLocal.getLanguage().equals(language.getAndroidLocal())
          && !systemCurrentLocal.getLanguage().equals(language.getUploadLocal())) {
        defaultLanguage++;
        continue;
      }
      // The first language match is taken without comparing its country; only later matches can
      // win by country.
      if (ObjectUtils.isEmpty(currentLanguage)) {
        currentLanguage = systemCurrentLocal.getLanguage();
        firstMatch = defaultLanguage;
        defaultLanguage++;
        continue;
      } else {
        if (systemCurrentLocal.getCountry().equals(language.getCountry())) {
          countryMatched = true;
          break;
        } else {
          defaultLanguage++;
          continue;
        }
      }
    }
    if (!countryMatched) {
      defaultLanguage = firstMatch;
    }
    L.logDebug("defaultLanguage  >>>  " + defaultLanguage);
    LanguageUtil.getInstance().setLanguage(defaultLanguage);
  }

  public static void setSystemLocale(Context context) {
    Locale systemCurrentLocal = null;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      // From API 24 the first entry of the default locale list is used.
      systemCurrentLocal = LocaleList.getDefault().get(0);
    } else {
      systemCurrentLocal = Locale.getDefault();
    }
    L.logDebug("setSystemCurrentLocal = " + systemCurrentLocal.getLanguage());
    LanguageUtil.getInstance().setLocale(systemCurrentLocal);
  }

  @SuppressWarnings("deprecation")
  public static void applyLocale(Context context) {
    try {
      // Works on the application context's Resources and mutates their Configuration object
      // directly; any exception is printed and swallowed.
      Resources application_resources = context.getApplicationContext().getResources();
      DisplayMetrics dm = application_resources.getDisplayMetrics();
      android.content.res.Configuration configuration = application_resources.getConfiguration();
      Locale selectedLocale = getSelectedLocale();
      configuration.locale = selectedLocale;
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        // From API 24 the selected locale also becomes the sole default locale list and the
        // default Locale.
        LocaleList localeList = new LocaleList(selectedLocale);
        LocaleList.setDefault(localeList);
        configuration.setLocales(localeList);
        context.getApplicationContext().createConfigurationContext(configuration);
        Locale.setDefault(selectedLocale);
      }
      application_resources.updateConfiguration(configuration, dm);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static Context wrapContext(Context context) {
    return updateLocale(context, getSelectedLocale());
  }

  public static boolean isEuMember(Context context) {
    if (context == null) {
      // A null context falls back to the application from BaseApp; if that is null too, the answer
      // is false.
      context = BaseApp.getInstance().getApplication();
    }
    if (context != null) {
      List<String> euStates = Arrays
          .asList(context.getResources().getStringArray(R.array.eu_member_states));
      // The country comes from the stored locale, so it reflects the system locale only after
      // setSystemLocale.
      String contury = LocalManageUtil.getLocale().getCountry();
      L.logDebug("isEuMemberStates country=" + contury);
      if (euStates.contains(contury)) {
        return true;
      }
    }
    return false;
  }

  public static Locale getSelectedLocale() {
    // The flag is cleared before initDefaultLanguage runs, so detection from the system locale
    // happens once per install.
    if (SPHelper.getInstance()
        .getBoolean("is_first_install", true)) {
      SPHelper.getInstance().commitBoolean("is_first_install", false);
      initDefaultLanguage();
    }
    int selectLanguage = LanguageUtil.getInstance().getLanguage();
    L.logDebug(
        "LanguageUtil.getInstance().getSelectLanguage() = " + selectLanguage);
    Map<Integer, LanguageModel> languages = new LinkedHashMap<>();
    languages.putAll(Language.LANGUAGE.languages);
    LanguageModel language = languages.get(selectLanguage);
    if (language != null) {
      // Uses the Android code plus country when both are set, else the Android code alone, else the
      // upload code.
      if (!TextUtils.isEmpty(language.getAndroidLocal()) && !TextUtils
          .isEmpty(language.getCountry())) {
        // Example: androidLocal "zh" with country "TW" gives Locale("zh", "TW"); with an empty
        // country it gives Locale("zh").
        return new Locale(language.getAndroidLocal(),
            language.getCountry());
      } else if (!TextUtils.isEmpty(language.getAndroidLocal())) {
        return new Locale(language.getAndroidLocal());
      } else {
        return new Locale(language.getUploadLocal());
      }
    }
    return new Locale("en");
  }

  public static LanguageModel getSelectedModel() {
    int selectLanguage = LanguageUtil.getInstance().getLanguage();
    Map<Integer, LanguageModel> languages = new LinkedHashMap<>();
    languages.putAll(Language.LANGUAGE.languages);
    return languages.get(selectLanguage);
  }

  public static void setLanguage(Context context, int languageType) {
    LanguageUtil.getInstance().setLanguage(languageType);
    // The index is persisted first so that getSelectedLocale inside applyLocale reads the new
    // value.
    applyLocale(context);
  }


  private static Context updateLocale(Context cont, Locale locale) {
    // The default is set before the try, so it holds even when the configuration update fails and
    // the original context is returned.
    Locale.setDefault(locale);
    try {
      Resources res = cont.getResources();
      // The configuration is copied so that the resources' own one is not mutated on the API 17+
      // path, which returns a new context instead.
      Configuration config = new Configuration(res.getConfiguration());
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
        config.setLocale(locale);
        cont = cont.createConfigurationContext(config);
      } else {
        // Below API 17 the resources are updated in place and the same context is returned.
        config.locale = locale;
        res.updateConfiguration(config, res.getDisplayMetrics());
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return cont;
  }

  @SuppressWarnings("deprecation")
  public static void initLocale(Context context) {
    // setSystemLocale runs first so it captures the system locale before wrapContext and
    // applyLocale replace the defaults.
    setSystemLocale(context);
    wrapContext(context);
    applyLocale(context);
  }
}
