/*
 * A station, known to the database by the id that badges and statistics store for it.
 */
package fr.zenberel.skiplus.modules.trackingcore.core.model;

import com.j256.ormlite.field.DatabaseField;

public class Station {
  @DatabaseField(id = true)
  private int id;

  public int getId() {
    return id;
  }
}
