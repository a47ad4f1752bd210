/*
 * Shows the given photo URLs as swipeable full-screen pages, starting at the one that was tapped.
 * The @Extra fields are filled by the AndroidAnnotations-generated subclass, which is the class to
 * launch.
 */
package fr.zenberel.modules.common.ui;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager2.widget.ViewPager2;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

import fr.zenberel.modules.article.ui.adapter.ImageAdapter;
import fr.zenberel.modules.common.R;

import java.util.ArrayList;

/**
 * Full-screen gallery of photos, opened at the one that was tapped.
 */
@EActivity
public class ImagesPagerActivity extends AppCompatActivity {
  @Extra
  ArrayList<String> urls;
  @Extra
  int clickedPosition;
  @Extra
  boolean menuShareIsPresent;

  private ViewPager2 pager;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // A null placeholder makes each page load its photo directly, with no placeholder picture
    // first.
    ImageAdapter adapter = new ImageAdapter(null);
    adapter.addAll(urls);
    pager = new ViewPager2(this);
    pager.setAdapter(adapter);
    // Passing false jumps straight to the page instead of animating through the ones before it.
    pager.setCurrentItem(clickedPosition, false);
    setContentView(pager);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    if (menuShareIsPresent) {
      menu.add(R.string.share).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Share is the only item this activity adds, so any selection shares the URL of the page
    // currently on screen.
    ButtonBarDelegate.share(this, urls.get(pager.getCurrentItem()));
    return true;
  }
}
