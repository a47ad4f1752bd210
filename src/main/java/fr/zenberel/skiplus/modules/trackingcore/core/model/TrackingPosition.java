/*
 * One track point with a latitude and a longitude, filled by Gson from a track file.
 */
package fr.zenberel.skiplus.modules.trackingcore.core.model;

public class TrackingPosition {
  private double lat;
  private double lng;

  public double getLat() {
    return lat;
  }

  public double getLng() {
    return lng;
  }
}
