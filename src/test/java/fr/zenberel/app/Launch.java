/*
 * Runs the app once under Robolectric as the launcher would, with a SkiPlusServer on the port of
 * the app's server URL. It then lets the sync service that the activity started run for one
 * simulated second, draws the window to target/screen.png and prints every visible, non-empty text
 * depth first.
 */
package fr.zenberel.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import fr.zenberel.skiplus.modules.tracking.core.services.TrackingSyncService;
import skiplus.SkiPlusServer;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

/**
 * Starts the app under Robolectric, its Android host here, as the home screen would, with the
 * Ski+ stand-in server: mvn -B test -Dtest=Launch [-Darticle=FILE.json]. Not a test: it saves
 * target/screen.png and prints the texts on the screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
  @Test
  public void launch() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    SkiPlusServer server = new SkiPlusServer(Uri.parse(app.getString(R.string.skiplus_server_url)).getPort());
    Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    // Set with -Darticle=FILE; the file's content goes to MainActivity as the item to show.
    String article = System.getProperty("article");
    if (article != null) {
      intent.putExtra(MainActivity.EXTRA_ITEM, Files.readString(Path.of(article)));
    }
    Activity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    Intent service = shadowOf(app).getNextStartedService();
    // Robolectric records a started service without running it, so the service is built from the
    // recorded intent and started by hand.
    Robolectric.buildService(TrackingSyncService.class, service).create().startCommand(0, 1);
    // Advances the main looper's clock by one second and runs the tasks that fall due in that
    // time.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

    View screen = activity.getWindow().getDecorView();
    Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
    screen.draw(new Canvas(bitmap));
    try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
      // PNG is lossless, so the quality value of 100 is ignored.
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("Screen saved as target/screen.png. It shows:");
    print(screen);
    server.stop();
  }

  private static void print(View view) {
    // The whole subtree of a hidden view is skipped, because its children are not on screen
    // either.
    if (view.getVisibility() != View.VISIBLE) {
      return;
    }
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      System.out.println("  " + ((TextView) view).getText());
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        print(((ViewGroup) view).getChildAt(i));
      }
    }
  }
}
