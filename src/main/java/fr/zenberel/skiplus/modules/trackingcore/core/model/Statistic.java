/*
 * Stores one day's totals as an ORMLite row: time, distance, height, speed, runs and badge points.
 * It links to its user and station by foreign key and loads its tracking files with it. The sent
 * flag and the badge points are the only values that can be changed after loading.
 */
package fr.zenberel.skiplus.modules.trackingcore.core.model;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A day of skiing of a user in a station. The transient fields are not uploaded.
 */
@DatabaseTable
public class Statistic {
  /**
   * Assigned by the database on insert; it stays 0 on an object that has not been saved yet.
   */
  @DatabaseField(generatedId = true)
  int id;
  @DatabaseField(foreign = true)
  private transient User user;
  @DatabaseField(foreign = true)
  private Station station;
  /** The day, in epoch seconds. */
  @DatabaseField
  private long day;
  @DatabaseField
  private long duration;
  @DatabaseField
  private float distance;
  @DatabaseField
  private float denivele;
  @DatabaseField
  private float maxAltitude;
  @DatabaseField
  private float maxSpeed;
  @DatabaseField
  private int nbDown;
  /**
   * The only total with a setter, so badge points can be updated after the statistic has been
   * stored.
   */
  @DatabaseField
  private int pointsBadges;
  @DatabaseField
  private boolean sent;
  /**
   * Eager: the tracking files are loaded together with the statistic, and transient keeps them out
   * of Gson's JSON.
   */
  @ForeignCollectionField(eager = true)
  private transient ForeignCollection<TrackingFile> trackings;

  public User getUser() {
    return user;
  }

  public Station getStation() {
    return station;
  }

  public long getDuration() {
    return duration;
  }

  public float getDistance() {
    return distance;
  }

  public float getDenivele() {
    return denivele;
  }

  public int getPointsBadges() {
    return pointsBadges;
  }

  public void setPointsBadges(int pointsBadges) {
    this.pointsBadges = pointsBadges;
  }

  public boolean isSent() {
    return sent;
  }

  public void setSent(boolean sent) {
    this.sent = sent;
  }

  public ForeignCollection<TrackingFile> getTrackings() {
    return trackings;
  }
}
