package fr.zenberel.skiplus.modules.trackingcore.core.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A track recorded during a statistic's day, kept on disk in the file that its date names.
 */
@DatabaseTable
public class TrackingFile {
  @DatabaseField(generatedId = true)
  private int id;
  @DatabaseField(foreign = true)
  Statistic statistic;
  @DatabaseField
  private String date;
  @DatabaseField
  private boolean sent;
  @DatabaseField
  private boolean analyzed;

  public Statistic getStatistic() {
    return statistic;
  }

  public String getDate() {
    return date;
  }

  public boolean isSent() {
    return sent;
  }

  public void setSent(boolean sent) {
    this.sent = sent;
  }

  public void setAnalyzed(boolean analyzed) {
    this.analyzed = analyzed;
  }
}
