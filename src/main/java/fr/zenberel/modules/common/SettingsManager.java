package fr.zenberel.modules.common;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

import java.util.Locale;

/**
 * The user's settings, kept in SharedPreferences.
 */
@EBean(scope = EBean.Scope.Singleton)
public class SettingsManager {
  private static final String SELECTED_LOCALE = "selectedLocale";

  @RootContext
  Context context;

  public void setSelectedLocale(Locale locale) {
    preferences().edit().putString(SELECTED_LOCALE, locale.toLanguageTag()).apply();
  }

  /**
   * The locale picked in the language sheet, or null before one is picked.
   */
  public Locale getSelectedLocale() {
    String tag = preferences().getString(SELECTED_LOCALE, null);
    return tag == null ? null : Locale.forLanguageTag(tag);
  }

  private SharedPreferences preferences() {
    return context.getSharedPreferences("settings", Context.MODE_PRIVATE);
  }
}
