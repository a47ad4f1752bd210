/*
 * Stores a badge as an ORMLite table row. Its id comes from the data rather than being generated,
 * and it refers to its station by foreign key. Only obtained, sent and dateObtained can be changed
 * after loading, marking a badge as won and then as uploaded.
 */
package fr.zenberel.skiplus.modules.trackingcore.core.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A badge, obtained when its criteria is met within its time window (epoch seconds, 0 for none).
 */
@DatabaseTable
public class Badge {
  /**
   * id = true: the value supplied with the badge is the primary key, unlike BadgeChallenge, whose
   * id the database generates.
   */
  @DatabaseField(id = true)
  private int id;
  @DatabaseField
  private String name;
  @DatabaseField
  private String criteriaType;
  @DatabaseField
  private String criteriaValue;
  @DatabaseField
  private long from;
  @DatabaseField
  private long to;
  /**
   * Only the station's id is stored; with no foreignAutoRefresh, a loaded Station has just its id
   * filled in.
   */
  @DatabaseField(foreign = true)
  private Station station;
  @DatabaseField
  private int points;
  @DatabaseField
  private boolean obtained;
  /**
   * Package-private with only a setter, so it is read within this package or by ORMLite.
   */
  @DatabaseField
  boolean sent;
  /** In epoch seconds. */
  @DatabaseField
  private long dateObtained;

  public int getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public String getCriteriaType() {
    return criteriaType;
  }

  public String getCriteriaValue() {
    return criteriaValue;
  }

  public long getFrom() {
    return from;
  }

  public long getTo() {
    return to;
  }

  public Station getStation() {
    return station;
  }

  public int getPoints() {
    return points;
  }

  public boolean isObtained() {
    return obtained;
  }

  public void setObtained(boolean obtained) {
    this.obtained = obtained;
  }

  public void setSent(boolean sent) {
    this.sent = sent;
  }

  public long getDateObtained() {
    return dateObtained;
  }

  public void setDateObtained(long dateObtained) {
    this.dateObtained = dateObtained;
  }
}
