/*
 * A user row whose id is given rather than generated. ORMLite loads the user's statistics eagerly
 * with it, following foreign collections two levels deep.
 */
package fr.zenberel.skiplus.modules.trackingcore.core.model;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class User {
  @DatabaseField(id = true)
  private int id;
  @ForeignCollectionField(eager = true, maxEagerLevel = 2)
  private ForeignCollection<Statistic> statistics;

  public int getId() {
    return id;
  }

  public ForeignCollection<Statistic> getStatistics() {
    return statistics;
  }
}
