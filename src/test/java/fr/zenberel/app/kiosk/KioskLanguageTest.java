/*
 * Checks the kiosk language flow. The first view in the main screen's content opens
 * KioskLanguageDialog, which lists English, Français and Deutsch with flags. Tapping Deutsch saves
 * German through SettingsManager_ and relaunches MainActivity in a cleared task, where the same
 * button reads Sprache.
 */
package fr.zenberel.app.kiosk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import fr.zenberel.app.MainActivity;
import fr.zenberel.app.R;
import fr.zenberel.modules.common.SettingsManager_;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class KioskLanguageTest {
  @Test
  public void tappingALanguageSavesItAndRelaunchesTheAppInIt() {
    Application app = RuntimeEnvironment.getApplication();
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    languageButton(activity).performClick();
    // The dialog's fragment transaction runs on the main looper, so the looper is idled before the
    // fragments are read.
    shadowOf(Looper.getMainLooper()).idle();

    KioskLanguageDialog dialog = (KioskLanguageDialog) activity.getSupportFragmentManager().getFragments().get(0);
    RecyclerView languages = dialog.requireView().findViewById(R.id.languages);
    String[] names = {"English", "Français", "Deutsch"};
    assertEquals(names.length, languages.getChildCount());
    for (int i = 0; i < names.length; i++) {
      assertEquals(names[i], ((TextView) languages.getChildAt(i).findViewById(R.id.language_name)).getText().toString());
      assertNotNull(((ImageView) languages.getChildAt(i).findViewById(R.id.flag)).getDrawable());
    }

    // Row 2 is Deutsch in the order checked above.
    languages.getChildAt(2).performClick();
    assertEquals(Locale.GERMAN, SettingsManager_.getInstance_(app).getSelectedLocale());
    Intent relaunch = shadowOf(app).getNextStartedActivity();
    assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());
    int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK;
    // Masking keeps only the two flags, so other flags on the intent do not fail the check.
    assertEquals(flags, relaunch.getFlags() & flags);
    // The relaunch is only recorded, so it is started here to see the new locale applied.
    MainActivity relaunched = Robolectric.buildActivity(MainActivity.class, relaunch).setup().get();
    assertEquals("Sprache", languageButton(relaunched).getText().toString());
    // Puts English back so the saved choice does not carry into whatever runs after this test.
    SettingsManager_.getInstance_(app).setSelectedLocale(Locale.ENGLISH);
  }

  private static Button languageButton(MainActivity activity) {
    return (Button) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
  }
}
