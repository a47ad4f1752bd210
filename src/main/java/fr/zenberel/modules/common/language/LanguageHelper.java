package fr.zenberel.modules.common.language;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import fr.zenberel.modules.common.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LanguageHelper {
  /**
   * The languages that the app has texts for, from the language tags of R.array.languages.
   */
  public static List<Locale> getAvailableLocales(Resources resources) {
    List<Locale> locales = new ArrayList<>();
    for (String tag : resources.getStringArray(R.array.languages)) {
      locales.add(Locale.forLanguageTag(tag));
    }
    return locales;
  }

  /**
   * The drawable flag_LANGUAGE of a shipped locale.
   */
  public static Drawable getFlagDrawable(Context context, Locale locale) {
    Resources resources = context.getResources();
    return ContextCompat.getDrawable(context, resources.getIdentifier("flag_" + locale.getLanguage(), "drawable", context.getPackageName()));
  }
}
