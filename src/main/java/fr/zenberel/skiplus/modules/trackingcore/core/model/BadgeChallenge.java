package fr.zenberel.skiplus.modules.trackingcore.core.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Links a badge to a challenge that it counts for.
 */
@DatabaseTable
public class BadgeChallenge {
  @DatabaseField(generatedId = true)
  private int id;
  @DatabaseField(foreign = true)
  private Badge badge;
  @DatabaseField(foreign = true, foreignAutoRefresh = true)
  private Challenge challenge;

  public Challenge getChallenge() {
    return challenge;
  }
}
