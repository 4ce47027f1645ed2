/*
 * Process-wide holder of the locale that LocalManageUtil reads, Locale.ENGLISH until setLocale
 * runs, and of the selected language index persisted through SPHelper.
 */
package com.android.pelrivik.language;

import com.pelrivik.android.base.utils.SPHelper;

import java.util.Locale;

public class LanguageUtil {
  private static volatile LanguageUtil instance;
  private Locale locale = Locale.ENGLISH;

  private LanguageUtil() {
  }

  public static LanguageUtil getInstance() {
    // Double-checked locking; volatile makes a second thread see a fully built instance.
    if (instance == null) {
      synchronized (LanguageUtil.class) {
        if (instance == null) {
          instance = new LanguageUtil();
        }
      }
    }
    return instance;
  }

  public void setLocale(Locale locale) {
    // LocalManageUtil stores the system locale here before it applies its own.
    this.locale = locale;
  }

  public Locale getLocale() {
    return this.locale;
  }

  public void setLanguage(int languageType) {
    // The stored value is a key of Language.LANGUAGE.languages. It reads as 0 when unset.
    SPHelper.getInstance().commitInt("sp_user_language", languageType);
  }

  public int getLanguage() {
    return SPHelper.getInstance().getInt("sp_user_language", 0);
  }
}
