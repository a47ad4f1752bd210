/*
 * Helpers for a Google map: stopping it from reading the device's location, colouring markers with
 * the theme's primary colour, and centring the camera on some bounds.
 */
package fr.zenberel.modules.common.utils;

import android.content.Context;
import android.graphics.Color;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLngBounds;

import fr.zenberel.modules.common.R;

public class MapUtils {
  /**
   * Gives the map a location source that reports no fix, so it never starts the device's location
   * provider.
   */
  public static void fakePosition(GoogleMap map) {
    map.setLocationSource(new LocationSource() {
      @Override public void activate(OnLocationChangedListener listener) {
      }

      @Override public void deactivate() {
      }
    });
  }

  public static BitmapDescriptor getPrimaryColoredLocationIcon(Context context) {
    float[] hsv = new float[3];
    Color.colorToHSV(ResourceUtil.getColor(context, R.attr.zenberel_color_primary), hsv);
    // defaultMarker takes only a hue from 0 to 360, so saturation and brightness are lost. For
    // example, dark red and bright red both give a hue-0 marker.
    return BitmapDescriptorFactory.defaultMarker(hsv[0]);
  }

  public static CameraUpdate zoomOn(LatLngBounds bounds, float zoom) {
    // Only the centre of the bounds is used; the zoom is fixed by the caller whatever the bounds'
    // size.
    return CameraUpdateFactory.newLatLngZoom(bounds.getCenter(), zoom);
  }
}
