/*
 * Opens the app's SQLite tracking database through ORMLite as one shared helper, creates its six
 * tables on first open and serves the queries that sync and badge code use. Entities are read and
 * updated through ORMLite DAOs, while totals and challenge percentages come from raw SQL over the
 * statistic, badge, challenge and badgechallenge tables. Files from getWaitingTrackingFile share
 * one Statistic object per id, so changes made through one file are seen by the others.
 */
package fr.zenberel.skiplus.modules.trackingcore.core.model;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * The Ski+ tracking database: statistics, their tracking files, badges and challenges.
 */
public class TrackingDBHelper extends OrmLiteSqliteOpenHelper {
  /**
   * Gives one aggregate row in which each statistic row counts as one day. Its column order must
   * match the cursor indexes read in AccruedStatistic, and a WHERE clause may be appended.
   */
  private static final String ACCRUED_STATISTIC = "SELECT COUNT(*), SUM(distance), SUM(denivele), MAX(maxAltitude), MAX(maxSpeed), SUM(nbDown) FROM statistic";

  private static TrackingDBHelper instance;

  private TrackingDBHelper(Context context) {
    super(context, "tracking.db", null, 1);
  }

  public static synchronized TrackingDBHelper getInstance(Context context) {
    if (instance == null) {
      // Keeps the application context rather than the caller's, so the long-lived singleton does
      // not hold on to an activity.
      instance = new TrackingDBHelper(context.getApplicationContext());
    }
    return instance;
  }

  @Override public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
    try {
      for (Class<?> table : new Class<?>[] {User.class, Statistic.class, TrackingFile.class, Badge.class, Challenge.class, BadgeChallenge.class}) {
        TableUtils.createTable(connectionSource, table);
      }
    } catch (SQLException e) {
      // Rethrown unchecked because the overridden method cannot throw SQLException.
      throw new IllegalStateException(e);
    }
  }

  @Override public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
  }

  /** Badges obtained and not yet sent. */
  public List<Badge> getWaitingBadgeList() {
    // Loads every badge and filters them in memory; a badge is kept only if it is obtained and its
    // sent flag is false.
    return getBadgeList().stream().filter(badge -> badge.isObtained() && !badge.sent).collect(Collectors.toList());
  }

  public List<Badge> getBadgeList() {
    return getRuntimeExceptionDao(Badge.class).queryForAll();
  }

  /**
   * Tracking files not yet analysed, with their statistics read; files of one statistic share its
   * instance, so the points that one file's badges add are kept for the next.
   */
  public List<TrackingFile> getWaitingTrackingFile() {
    List<TrackingFile> files = getRuntimeExceptionDao(TrackingFile.class).queryForEq("analyzed", false);
    RuntimeExceptionDao<Statistic, Integer> statisticDao = getRuntimeExceptionDao(Statistic.class);
    Map<Integer, Statistic> statistics = new HashMap<>();
    for (TrackingFile file : files) {
      // queryForId runs once per distinct statistic id: files 1 and 2 of statistic 5 get the same
      // object. If no row has that id, queryForId gives null, nothing is cached and the file's
      // statistic becomes null.
      file.statistic = statistics.computeIfAbsent(file.statistic.id, statisticDao::queryForId);
    }
    return files;
  }

  public void updateBadge(Badge badge) {
    getRuntimeExceptionDao(Badge.class).update(badge);
  }

  public void updateStatistic(Statistic statistic) {
    getRuntimeExceptionDao(Statistic.class).update(statistic);
  }

  public void updateTrackingFile(TrackingFile trackingFile) {
    getRuntimeExceptionDao(TrackingFile.class).update(trackingFile);
  }

  /** Accrued over all statistics. */
  public AccruedStatistic getAccruedStatistic() {
    // An aggregate query always returns exactly one row, so moveToFirst succeeds and an empty
    // table gives nbDays 0.
    return new AccruedStatistic(getReadableDatabase().rawQuery(ACCRUED_STATISTIC, null));
  }

  /** Accrued over the statistics whose day lies in [from, to], in epoch seconds. */
  public AccruedStatistic getAccruedStatistic(long from, long to) {
    // BETWEEN is inclusive at both ends: with from 1000 and to 2000, days 1000 and 2000 both
    // count.
    return new AccruedStatistic(getReadableDatabase().rawQuery(ACCRUED_STATISTIC + " WHERE day BETWEEN ? AND ?", new String[] {String.valueOf(from), String.valueOf(to)}));
  }

  public long getNbSkiDaysInStation(Station station) {
    return DatabaseUtils.queryNumEntries(getReadableDatabase(), "statistic", "station_id = ?", new String[] {String.valueOf(station.getId())});
  }

  /** Sets each challenge's share of its badges obtained, in %. */
  public void computePercentage() {
    // Each challenge gets its obtained linked badges over all its linked badges: 1 of 3 gives
    // 100.0 * 1 / 3 = 33.3. The 100.0 keeps the division real, and MAX(1, ...) makes a challenge
    // with no badges 0 instead of dividing by zero.
    getWritableDatabase().execSQL("UPDATE challenge SET percentage = 100.0"
        + " * (SELECT COUNT(*) FROM badgechallenge JOIN badge ON badge.id = badge_id WHERE challenge_id = challenge.id AND obtained)"
        + " / MAX(1, (SELECT COUNT(*) FROM badgechallenge WHERE challenge_id = challenge.id))");
  }

  public float getPercentage(int challengeId) {
    RuntimeExceptionDao<Challenge, Integer> challenges = getRuntimeExceptionDao(Challenge.class);
    return challenges.queryForId(challengeId).percentage;
  }

  public List<BadgeChallenge> searchBadgeChallengeWithIdBadge(int badgeId) {
    return getRuntimeExceptionDao(BadgeChallenge.class).queryForEq("badge_id", badgeId);
  }

  /**
   * Statistics accrued over several days: the number of days, totals and maxima.
   */
  public static class AccruedStatistic {
    private final int nbDays;
    private final float totalDistance;
    private final float totalDenivele;
    private final float maxAltitude;
    private final float maxSpeed;
    private final int nbDown;

    AccruedStatistic(Cursor cursor) {
      // Try-with-resources closes the cursor once the six columns are read, even if a read throws.
      try (cursor) {
        cursor.moveToFirst();
        nbDays = cursor.getInt(0);
        totalDistance = cursor.getFloat(1);
        totalDenivele = cursor.getFloat(2);
        maxAltitude = cursor.getFloat(3);
        maxSpeed = cursor.getFloat(4);
        nbDown = cursor.getInt(5);
      }
    }

    public int getNbDays() {
      return nbDays;
    }

    public float getTotalDistance() {
      return totalDistance;
    }

    public float getTotalDenivele() {
      return totalDenivele;
    }

    public float getMaxAltitude() {
      return maxAltitude;
    }

    public float getMaxSpeed() {
      return maxSpeed;
    }

    public int getNbDown() {
      return nbDown;
    }
  }
}
