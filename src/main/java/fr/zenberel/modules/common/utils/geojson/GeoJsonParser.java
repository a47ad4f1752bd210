/*
 * Parses GeoJSON once, in the constructor, into lists of points, lines and polygons, recursing
 * through FeatureCollection, Feature and GeometryCollection. styleWithColor and setMarkerIcon only
 * store values, so they must be called before addToMap to take effect. getBoundingBox spans every
 * parsed shape.
 */
package fr.zenberel.modules.common.utils.geojson;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the points, lines and polygons of a GeoJSON text and draws them on a map.
 */
public class GeoJsonParser {
  private final List<LatLng> points = new ArrayList<>();
  private final List<List<LatLng>> lines = new ArrayList<>();
  /** Each polygon is its outer ring followed by its holes. */
  private final List<List<List<LatLng>>> polygons = new ArrayList<>();
  /**
   * Starts at 0, a fully transparent ARGB colour, so lines and outlines are invisible unless
   * styleWithColor is called.
   */
  private int color;
  private BitmapDescriptor markerIcon;

  public GeoJsonParser(String geoJson) {
    // Malformed JSON makes parseString throw, and a top-level value that is not an object makes
    // getAsJsonObject throw.
    parse(JsonParser.parseString(geoJson).getAsJsonObject());
  }

  private void parse(JsonObject object) {
    // Read before the switch for every object; it is null for collections and features and is used
    // only by the geometry cases.
    JsonElement coordinates = object.get("coordinates");
    // Types not listed below fall through the switch and add nothing.
    switch (object.get("type").getAsString()) {
      case "FeatureCollection":
        for (JsonElement feature : object.getAsJsonArray("features")) {
          parse(feature.getAsJsonObject());
        }
        break;
      case "Feature":
        // A Feature whose geometry is JSON null is skipped, since JsonNull is not a JsonObject.
        if (object.get("geometry").isJsonObject()) {
          parse(object.getAsJsonObject("geometry"));
        }
        break;
      case "GeometryCollection":
        for (JsonElement geometry : object.getAsJsonArray("geometries")) {
          parse(geometry.getAsJsonObject());
        }
        break;
      case "Point":
        points.add(position(coordinates));
        break;
      case "MultiPoint":
        points.addAll(positions(coordinates));
        break;
      case "LineString":
        // A LineString adds one line; a MultiLineString adds one line per entry of its array.
        lines.add(positions(coordinates));
        break;
      case "MultiLineString":
        for (JsonElement line : coordinates.getAsJsonArray()) {
          lines.add(positions(line));
        }
        break;
      case "Polygon":
        // Adds one polygon as its list of rings; a MultiPolygon adds one such polygon per entry.
        polygons.add(rings(coordinates));
        break;
      case "MultiPolygon":
        for (JsonElement polygon : coordinates.getAsJsonArray()) {
          polygons.add(rings(polygon));
        }
        break;
    }
  }

  /** A GeoJSON position is [longitude, latitude]. */
  private static LatLng position(JsonElement position) {
    JsonArray array = position.getAsJsonArray();
    // Swaps the order: [6.86, 45.92] becomes LatLng(45.92, 6.86). Any third value, such as
    // altitude, is ignored.
    return new LatLng(array.get(1).getAsDouble(), array.get(0).getAsDouble());
  }

  private static List<LatLng> positions(JsonElement positions) {
    List<LatLng> list = new ArrayList<>();
    for (JsonElement position : positions.getAsJsonArray()) {
      list.add(position(position));
    }
    return list;
  }

  private static List<List<LatLng>> rings(JsonElement rings) {
    List<List<LatLng>> list = new ArrayList<>();
    for (JsonElement ring : rings.getAsJsonArray()) {
      list.add(positions(ring));
    }
    return list;
  }

  /** The colour of the lines and polygons' outlines. */
  public void styleWithColor(int color) {
    this.color = color;
  }

  public void setMarkerIcon(BitmapDescriptor markerIcon) {
    this.markerIcon = markerIcon;
  }

  public LatLngBounds getBoundingBox() {
    LatLngBounds.Builder builder = LatLngBounds.builder();
    points.forEach(builder::include);
    lines.forEach(line -> line.forEach(builder::include));
    polygons.forEach(polygon -> polygon.forEach(ring -> ring.forEach(builder::include)));
    // With no coordinates parsed, nothing is included and build throws an IllegalStateException.
    return builder.build();
  }

  /** Adds a marker per point, with that title and snippet, and each line and polygon. */
  public void addToMap(GoogleMap map, String title, String snippet) {
    for (LatLng point : points) {
      // Every point gets the same title and snippet.
      map.addMarker(new MarkerOptions().position(point).icon(markerIcon).title(title).snippet(snippet));
    }
    for (List<LatLng> line : lines) {
      map.addPolyline(new PolylineOptions().addAll(line).color(color));
    }
    for (List<List<LatLng>> polygon : polygons) {
      // Ring 0 is the outline; subList(1, size) yields the holes, and is empty when there is only
      // the outline.
      PolygonOptions options = new PolygonOptions().addAll(polygon.get(0)).strokeColor(color);
      for (List<LatLng> hole : polygon.subList(1, polygon.size())) {
        options.addHole(hole);
      }
      map.addPolygon(options);
    }
  }
}
