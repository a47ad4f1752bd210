package fr.zenberel.skiplus.modules.trackingcore.core.model;

import java.util.List;

/**
 * A recorded track, as TrackingFileHelper reads it from disk.
 */
public class Tracking {
  private List<TrackingPosition> track;

  public List<TrackingPosition> getTrack() {
    return track;
  }
}
