/*
 * Drives the article screen through MainActivity: each case passes article JSON, written with
 * unquoted keys and single quotes, as EXTRA_ITEM and inspects the view of the newest fragment. The
 * cases cover the associated-article list; the header with its photo pager, rating, map, gallery
 * and sharing; the fallbacks for missing or odd values; and the box that GeoJsonParser computes.
 */
package fr.zenberel.modules.article;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

import fr.zenberel.app.MainActivity;
import fr.zenberel.modules.common.ui.ImagesPagerActivity_;
import fr.zenberel.modules.common.utils.geojson.GeoJsonParser;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ArticleScreenTest {
  /**
   * Three groups: Food with two items, an unnamed group with one item and Empty with none. The
   * list test expects the unnamed group to add no heading and Empty to add nothing.
   */
  private static final String ASSOCIATED = "associatedArticleSectionTitle: 'Nearby', associatedArticles: [{name: 'Food', data: [{name: 'Refuge'}, {name: 'Bar'}]},"
      + " {name: '', data: [{name: 'School'}]}, {name: 'Empty', data: []}]";

  private final Application app = RuntimeEnvironment.getApplication();
  private MainActivity activity;

  /**
   * Also sets activity, which shownArticle and the later checks read, so each test calls this
   * first.
   */
  private View start(String articleJson) {
    Intent intent = new Intent(app, MainActivity.class).putExtra(MainActivity.EXTRA_ITEM, articleJson);
    activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    return shownArticle();
  }

  private View shownArticle() {
    shadowOf(Looper.getMainLooper()).idle();
    List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
    // The last fragment is the article on top, so after a tap this finds the newly opened one.
    return fragments.get(fragments.size() - 1).requireView();
  }

  private static List<String> texts(ViewGroup group) {
    List<String> texts = new ArrayList<>();
    for (int i = 0; i < group.getChildCount(); i++) {
      if (group.getChildAt(i).getVisibility() == View.VISIBLE) {
        // Hidden rows are left out, and every row is read as a TextView.
        texts.add(((TextView) group.getChildAt(i)).getText().toString());
      }
    }
    return texts;
  }

  @Test
  public void listModeShowsTheAssociatedItemsAndATapOpensOne() {
    View screen = start("{name: 'Lift', associatedArticleDisplayMode: 'LIST', " + ASSOCIATED + "}");
    ViewGroup list = screen.findViewById(R.id.list);
    assertEquals(List.of("Nearby", "Food", "Refuge", "Bar", "School"), texts(list));

    // Child 2 is Refuge, which follows the Nearby and Food headings.
    list.getChildAt(2).performClick();
    View opened = shownArticle();
    assertEquals("Refuge", ((TextView) opened.findViewById(R.id.title)).getText().toString());
    // Opening an associated article leaves the activity's title as the first article's name.
    assertEquals("Lift", activity.getTitle().toString());
  }

  @Test
  public void noSectionOutsideListModeOrWithoutItems_noTitleWhenEmpty() {
    assertNull(start("{name: 'Lift', " + ASSOCIATED + "}").findViewById(R.id.list));
    assertNull(start("{name: 'Lift', associatedArticleDisplayMode: 'LIST'}").findViewById(R.id.list));
    // Without a name or a section title, the header view is GONE.
    View header = start("{associatedArticleDisplayMode: 'LIST', associatedArticles: [{name: 'Food', data: [{name: 'Bar'}]}]}").findViewById(R.id.header);
    assertEquals(View.GONE, header.getVisibility());
  }

  @Test
  public void headerShowsTitlePhotosThatSwipeUntilClosedRatingMapAndOpensTheGallery() {
    View screen = start("{name: 'Lift', latitude: 45.9, longitude: 6.8, rankingValue: 4,"
        + " pictures: [{url: 'http://cms/1.jpg'}, {url: 'http://cms/2.jpg'}, {url: 'http://cms/3.jpg'}]}");
    assertEquals("Lift", ((TextView) screen.findViewById(R.id.title)).getText().toString());
    ViewPager2 pager = screen.findViewById(R.id.pager);
    TabLayout tabs = screen.findViewById(R.id.tabs);
    assertEquals(3, tabs.getTabCount());
    assertEquals(View.VISIBLE, tabs.getVisibility());
    RatingBar rating = screen.findViewById(R.id.rating_bar);
    assertEquals(4, rating.getRating(), 0);
    assertEquals(View.VISIBLE, rating.getVisibility());
    Fragment article = activity.getSupportFragmentManager().getFragments().get(0);
    assertTrue(article.getChildFragmentManager().getFragments().get(0) instanceof SupportMapFragment);

    // The pager moves one page every 3 simulated seconds and wraps from the last photo, index 2,
    // back to 0.
    for (int page : new int[] {1, 2, 0, 1}) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
      assertEquals(page, pager.getCurrentItem());
    }

    ((RecyclerView) pager.getChildAt(0)).findViewHolderForAdapterPosition(1).itemView.performClick();
    // The tapped photo was page 1, so the gallery opens on that photo, 2.jpg.
    Intent galleryIntent = shadowOf(app).getNextStartedActivity();
    ImagesPagerActivity_ gallery = Robolectric.buildActivity(ImagesPagerActivity_.class, galleryIntent).setup().get();
    ViewPager2 photos = (ViewPager2) ((ViewGroup) gallery.findViewById(android.R.id.content)).getChildAt(0);
    assertEquals(1, photos.getCurrentItem());
    // Builds the gallery's options menu on a RoboMenu so that its first item can be selected
    // directly.
    Menu menu = new RoboMenu(gallery);
    gallery.onCreateOptionsMenu(menu);
    assertEquals("Share", menu.getItem(0).getTitle().toString());
    gallery.onOptionsItemSelected(menu.getItem(0));
    assertEquals("http://cms/2.jpg", sharedText());

    screen.findViewById(R.id.button_bar).performClick();
    assertEquals("Lift", sharedText());

    // With the article removed, another 3 seconds must leave the page unchanged: the photo timer
    // ends with the screen.
    activity.getSupportFragmentManager().beginTransaction().remove(article).commitNow();
    int shown = pager.getCurrentItem();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    assertEquals(shown, pager.getCurrentItem());
  }

  private String sharedText() {
    // The started activity carries the ACTION_SEND intent in EXTRA_INTENT, the way a share chooser
    // does.
    Intent send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, send.getAction());
    return send.getStringExtra(Intent.EXTRA_TEXT);
  }

  @Test
  public void imageUrlWhenNoPictures_ratingOutOfRangeLeftAsLaidOut_emptyTitleHidden() {
    // With no pictures, imageURL gives the pager its only page. A ranking of 7 is out of range, so
    // the bar stays GONE at rating 0, and an empty name hides the title.
    View screen = start("{name: '', imageURL: 'http://cms/image.jpg', rankingValue: 7}");
    assertEquals(1, ((ViewPager2) screen.findViewById(R.id.pager)).getAdapter().getItemCount());
    assertEquals(View.GONE, screen.findViewById(R.id.tabs).getVisibility());
    assertEquals(View.GONE, screen.findViewById(R.id.rating_bar).getVisibility());
    assertEquals(0, ((RatingBar) screen.findViewById(R.id.rating_bar)).getRating(), 0);
    assertEquals(View.GONE, screen.findViewById(R.id.title).getVisibility());
  }

  @Test
  public void geoJsonBoundingBoxHoldsEveryFeature() {
    // GeoJSON coordinates are [longitude, latitude]. Latitudes 45.1, 45.0 and 45.4 span 45.0 to
    // 45.4, and longitudes 6.5, 6.9 and 6.7 span 6.5 to 6.9, with the Point setting the west edge.
    LatLngBounds box = new GeoJsonParser("{type: 'FeatureCollection', features: ["
        + "{type: 'Feature', geometry: {type: 'Point', coordinates: [6.5, 45.1]}},"
        + "{type: 'Feature', geometry: {type: 'LineString', coordinates: [[6.9, 45.0], [6.7, 45.4]]}}]}").getBoundingBox();
    assertEquals(45.0, box.southwest.latitude, 0);
    assertEquals(6.5, box.southwest.longitude, 0);
    assertEquals(45.4, box.northeast.latitude, 0);
    assertEquals(6.9, box.northeast.longitude, 0);
  }
}
