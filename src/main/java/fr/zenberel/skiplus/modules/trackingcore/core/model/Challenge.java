package fr.zenberel.skiplus.modules.trackingcore.core.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class Challenge {
  @DatabaseField(id = true)
  private int id;
  @DatabaseField
  private String name;
  /** The share of its badges obtained, in %, set by TrackingDBHelper.computePercentage. */
  @DatabaseField
  float percentage;

  public int getId() {
    return id;
  }

  public String getName() {
    return name;
  }
}
