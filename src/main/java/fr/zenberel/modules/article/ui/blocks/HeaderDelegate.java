/*
 * Builds an article's header: the title, a photo carousel or a location map, an optional star
 * rating and the button bar. init must run first, because it creates the main-thread handler and
 * finds the views that the swipe runnable and the map callback use later. Photos win over the map.
 * When any picture exists, the map container is hidden at once and onMapReady leaves it hidden.
 * Otherwise the lite map, loaded asynchronously, is shown once ready and centred by
 * setupMapLocation. With two or more photos, the pager advances by itself until the fragment's
 * view is destroyed.
 */
package fr.zenberel.modules.article.ui.blocks;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import fr.zenberel.modules.article.R;
import fr.zenberel.modules.article.ui.ArticleFragment;
import fr.zenberel.modules.article.ui.adapter.ImageAdapter;
import fr.zenberel.modules.common.AddToDashboardInterface;
import fr.zenberel.modules.common.model.item.Article;
import fr.zenberel.modules.common.model.item.article.ArticlePicture;
import fr.zenberel.modules.common.ui.ButtonBarDelegate;
import fr.zenberel.modules.common.ui.ImagesPagerActivity_;
import fr.zenberel.modules.common.utils.MapUtils;
import fr.zenberel.modules.common.utils.ResourceUtil;
import fr.zenberel.modules.common.utils.StringUtils;
import fr.zenberel.modules.common.utils.geojson.GeoJsonParser;

import java.util.ArrayList;
import java.util.List;

public class HeaderDelegate implements OnMapReadyCallback {
  private static final int AUTO_SWIPE_DELAY = 3000;

  private Article article;
  private ArticleFragment fragment;
  private ImageAdapter imagesAdapter;
  private ViewPager2 imagesPager;
  private TabLayout imagesIndicator;
  private View mapContainer;
  /**
   * Null until onMapReady runs; setupMapLocation returns early while it is null.
   */
  private GoogleMap map;
  private Handler handler;
  private final Runnable swipeRunnable = new Runnable() {
    @Override
    public void run() {
      // Moves forward one page and wraps after the last: with 3 pictures the order is 0, 1, 2, 0.
      // It then reschedules itself, so the loop runs until stopAutoSwipe removes it.
      if (imagesPager.getCurrentItem() < imagesAdapter.getItemCount() - 1) {
        imagesPager.setCurrentItem(imagesPager.getCurrentItem() + 1, true);
      } else {
        imagesPager.setCurrentItem(0, true);
      }
      startAutoSwipe();
    }
  };

  public void init(ArticleFragment fragment, ViewGroup root, Article article, AddToDashboardInterface modalView) {
    this.fragment = fragment;
    this.article = article;
    handler = new Handler(Looper.getMainLooper());

    TextView titleText = root.findViewById(R.id.title);
    if (StringUtils.hasLength(article.getName())) {
      titleText.setText(article.getName());
      titleText.setVisibility(View.VISIBLE);
    } else {
      titleText.setVisibility(View.GONE);
    }

    View headerContainer = root.findViewById(R.id.header_container);
    imagesPager = root.findViewById(R.id.pager);
    imagesIndicator = root.findViewById(R.id.tabs);
    mapContainer = root.findViewById(R.id.map_container);

    // map
    boolean hasLocation = article.hasPosition() || StringUtils.hasLength(article.getGeoJson());
    if (hasLocation) {
      SupportMapFragment mapFragment = SupportMapFragment.newInstance(new GoogleMapOptions().liteMode(true).mapToolbarEnabled(false));
      // commit throws IllegalStateException once the fragment's state has been saved. The
      // exception is swallowed so the rest of the header is still built.
      try {
        fragment.getChildFragmentManager().beginTransaction().add(R.id.map_container, mapFragment).commit();
      } catch (IllegalStateException ignored) {
      }
      mapFragment.getMapAsync(this);
    }

    // photos
    ArrayList<String> pictures = new ArrayList<>();
    List<ArticlePicture> articlePictures = article.getPictures();
    if (articlePictures != null) {
      for (ArticlePicture picture : articlePictures) {
        if (StringUtils.hasLength(picture.getUrl())) {
          pictures.add(picture.getUrl());
        }
      }
    }
    // Picture sources in priority order: gallery URLs with text, then the article image URL, then
    // the placeholder URL below. Each fallback applies only while the list is still empty.
    if (pictures.isEmpty() && StringUtils.hasLength(article.getImageURL())) {
      pictures.add(article.getImageURL());
    }
    // ranking
    Integer rankingValue = article.getRankingValue();
    // Only ratings 1 to 5 are shown; null, zero, negative or larger values leave the bar
    // untouched.
    if (rankingValue != null && rankingValue > 0 && rankingValue < 6) {
      RatingBar ratingBar = root.findViewById(R.id.rating_bar);
      if (ratingBar != null) {
        ratingBar.setRating(rankingValue);
        ratingBar.setVisibility(View.VISIBLE);
        // apply primary color to progress; tinting the whole progress drawable would fill the empty
        // stars too
        Context context = ratingBar.getContext();
        ratingBar.setProgressTintList(ColorStateList.valueOf(ResourceUtil.getColor(context, R.attr.zenberel_color_primary)));
      }
    }
    if (pictures.isEmpty() && article.getPlaceholderUrl() != null) {
      pictures.add(article.getPlaceholderUrl());
    }
    if (pictures.isEmpty()) {
      imagesPager.setVisibility(View.GONE);
      imagesIndicator.setVisibility(View.GONE);
    } else {
      imagesPager.setVisibility(View.VISIBLE);
      // Hiding the map here works together with the visibility check in onMapReady, which would
      // otherwise show the map under the photos.
      mapContainer.setVisibility(View.GONE);
      loadPhotos(pictures, article.getPlaceholderUrl());
      // The indicator and auto-swipe start only with two or more pictures; a single picture gets
      // neither.
      if (pictures.size() > 1) {
        imagesIndicator.setVisibility(View.VISIBLE);
        startAutoSwipe();
        // The swipe stops when the screen's view is destroyed.
        fragment.getViewLifecycleOwner().getLifecycle().addObserver((LifecycleEventObserver) (owner, event) -> {
          if (event == Lifecycle.Event.ON_DESTROY) {
            stopAutoSwipe();
          }
        });
      } else {
        imagesIndicator.setVisibility(View.GONE);
      }
    }

    // The header container is only ever made visible here, never hidden, so its layout default
    // applies when there is neither a location nor a picture.
    if (headerContainer != null && (hasLocation || !pictures.isEmpty())) {
      headerContainer.setVisibility(View.VISIBLE);
    }

    // button bar
    View buttonBar = root.findViewById(R.id.button_bar);
    ButtonBarDelegate buttonBarDelegate = new ButtonBarDelegate();
    buttonBarDelegate.init(fragment, buttonBar, article, modalView);
  }

  private void loadPhotos(ArrayList<String> photos, String photoHolderUrl) {
    // Kept in a field because swipeRunnable reads its item count.
    imagesAdapter = new ImageAdapter(photoHolderUrl);
    imagesAdapter.addAll(photos);
    imagesPager.setAdapter(imagesAdapter);
    // Opens the full-screen viewer on all URLs at the clicked URL's index. indexOf returns the
    // first match, so with duplicate URLs the viewer opens at the first copy.
    imagesAdapter.setOnClickListener((position, url) -> ImagesPagerActivity_.intent(fragment.getContext())
        .urls(photos)
        .clickedPosition(photos.indexOf(url))
        .menuShareIsPresent(true)
        .start());

    // An empty tab configuration gives one unlabeled tab per page, kept in step with the pager,
    // serving as a page indicator.
    TabLayoutMediator mediator = new TabLayoutMediator(imagesIndicator, imagesPager, (tab, position) -> {
    });
    mediator.attach();
  }

  private void startAutoSwipe() {
    // Removing any pending run first keeps at most one swipe scheduled, so repeated calls don't
    // speed up the carousel.
    stopAutoSwipe();
    handler.postDelayed(swipeRunnable, AUTO_SWIPE_DELAY);
  }

  private void stopAutoSwipe() {
    handler.removeCallbacks(swipeRunnable);
  }

  @Override public void onMapReady(GoogleMap googleMap) {
    MapUtils.fakePosition(googleMap);
    map = googleMap;
    // A listener that does nothing is set so map clicks are handled here instead of by the map's
    // default click behaviour.
    map.setOnMapClickListener(latLng -> {
    });
    setupMapLocation();
    // The photos take the map's place when there are any.
    if (imagesPager.getVisibility() != View.VISIBLE) {
      mapContainer.setVisibility(View.VISIBLE);
    }
  }

  private void setupMapLocation() {
    if (map == null || article == null || (!article.hasPosition() && !StringUtils.hasLength(article.getGeoJson()))) return;
    // GeoJSON takes priority over the point position. Its shapes are styled in the primary colour,
    // and the camera is fitted to their bounding box.
    if (StringUtils.hasLength(article.getGeoJson())) {
      GeoJsonParser parser = new GeoJsonParser(article.getGeoJson());
      parser.styleWithColor(ResourceUtil.getColor(mapContainer.getContext(), R.attr.zenberel_color_primary));
      parser.setMarkerIcon(MapUtils.getPrimaryColoredLocationIcon(mapContainer.getContext()));
      map.moveCamera(MapUtils.zoomOn(parser.getBoundingBox(), 10));
      parser.addToMap(map, null, null);
      return;
    }
    // Without GeoJSON, the camera centres on the point at zoom 16 and a primary-coloured marker is
    // placed there.
    LatLng location = new LatLng(article.getLatitude(), article.getLongitude());
    map.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 16));
    Context context = mapContainer.getContext();
    MarkerOptions markerOptions = new MarkerOptions().position(location).icon(MapUtils.getPrimaryColoredLocationIcon(context));
    map.addMarker(markerOptions);
  }
}
