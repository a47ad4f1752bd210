/*
 * Runs the tracking sync service against a SkiPlusServer on the port of the app's server URL and
 * checks what it grants, uploads and marks as sent. Before each test, the helper singleton is
 * cleared and the database is seeded with user 7, two statistics, one track file on disk, ten
 * badges and a challenge. Badge n is worth 2^n points, so the pointsBadges total shows exactly
 * which badges were granted. Passes run off the main thread, so the tests advance the looper and
 * poll the static inProgress flag before reading results.
 */
package fr.zenberel.skiplus.modules.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.net.Uri;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import fr.zenberel.app.MainActivity;
import fr.zenberel.skiplus.modules.tracking.core.services.TrackingSyncService;
import fr.zenberel.skiplus.modules.trackingcore.core.model.Badge;
import fr.zenberel.skiplus.modules.trackingcore.core.model.BadgeChallenge;
import fr.zenberel.skiplus.modules.trackingcore.core.model.Challenge;
import fr.zenberel.skiplus.modules.trackingcore.core.model.Statistic;
import fr.zenberel.skiplus.modules.trackingcore.core.model.TrackingDBHelper;
import fr.zenberel.skiplus.modules.trackingcore.core.model.TrackingFile;
import fr.zenberel.skiplus.modules.trackingcore.core.model.User;
import skiplus.SkiPlusServer;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

/**
 * A signed-in user skied one day (statistic 1, station 3, its track on disk) and has an older day
 * of zero duration (statistic 2); the badges cover the criteria, the time window and a challenge.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackingSyncServiceTest {
  /**
   * In epoch seconds, the unit of statistic days and badge windows.
   */
  private static final long NOW = System.currentTimeMillis() / 1000;
  private static final long DAY = 86400;

  private final Application app = RuntimeEnvironment.getApplication();
  /**
   * Only static fields are excluded, so unlike default Gson, transient fields are still read from
   * the seed JSON.
   */
  private final Gson gson = new GsonBuilder().excludeFieldsWithModifiers(Modifier.STATIC).create();
  private final int port = Uri.parse(app.getString(R.string.skiplus_server_url)).getPort();
  private TrackingDBHelper database;
  private SkiPlusServer server;

  @Before
  public void signedInUserWithTwoDaysAndBadges() throws Exception {
    Field instance = TrackingDBHelper.class.getDeclaredField("instance");
    instance.setAccessible(true);
    // Clearing the static instance makes getInstance build a new helper on this test's application
    // instead of reusing one from an earlier test.
    instance.set(null, null);
    database = TrackingDBHelper.getInstance(app);
    create(User.class, "{id: 7}");
    create(Statistic.class, "{user: {id: 7}, station: {id: 3}, day: " + (NOW - DAY) + ", duration: 3600, distance: 12.5, denivele: 800, maxAltitude: 2500, maxSpeed: 60, nbDown: 10}");
    // Twenty days ago, which is outside the window [NOW - 10 days, NOW + 10 days] used by badges 8
    // and 9.
    create(Statistic.class, "{user: {id: 7}, station: {id: 4}, day: " + (NOW - 20 * DAY) + ", duration: 0, distance: 5, denivele: 300, nbDown: 2}");
    create(TrackingFile.class, "{statistic: {id: 1}, date: 'day1'}");
    create(TrackingFile.class, "{statistic: {id: 2}, date: 'day2'}");
    // Only the second point, 45.5/6.5, lies inside badge 1's box (45.4 to 45.6 by 6.4 to 6.6), and
    // no point is near badge 0's box. Only day1 has a file.
    Files.writeString(new File(app.getFilesDir(), "day1.json").toPath(), "{track: [{lat: 45.0, lng: 6.0}, {lat: 45.5, lng: 6.5}]}");
    String window = ", from: " + (NOW - 10 * DAY) + ", to: " + (NOW + 10 * DAY);
    String[] badges = {
        "{id: 0, criteriaType: 'pos', criteriaValue: '0 0 1 1', points: 512}",
        "{id: 1, criteriaType: 'pos', criteriaValue: '45.4 6.4 45.6 6.6', station: {id: 3}, points: 1}",
        "{id: 2, name: 'Ten km', criteriaType: 'dist_j', criteriaValue: '10', points: 2}",
        "{id: 3, criteriaType: 'dist_j', criteriaValue: '20', points: 4}",
        "{id: 4, criteriaType: 'days', criteriaValue: '1', station: {id: 3}, points: 8}",
        "{id: 5, criteriaType: 'spd', criteriaValue: '50', points: 16}",
        "{id: 6, criteriaType: 'dist_j', criteriaValue: '1', from: 1000, to: 2000, points: 32}",
        "{id: 7, criteriaType: 'dist_t', criteriaValue: '17.5', points: 64}",
        "{id: 8, criteriaType: 'deniv_t_p', criteriaValue: '900'" + window + ", points: 128}",
        "{id: 9, criteriaType: 'down_p', criteriaValue: '10'" + window + ", points: 256}"};
    for (String badge : badges) {
      create(Badge.class, badge);
    }
    create(Challenge.class, "{id: 1, name: 'Explorer'}");
    // Explorer links badges 2, 3 and 5; of these, 2 and 5 are expected to be obtained.
    for (int badge : new int[] {2, 3, 5}) {
      create(BadgeChallenge.class, "{badge: {id: " + badge + "}, challenge: {id: 1}}");
    }
    server = new SkiPlusServer(port);
  }

  @After
  public void stopServer() {
    server.stop();
  }

  private <T> void create(Class<T> table, String json) {
    database.getRuntimeExceptionDao(table).create(gson.fromJson(json, table));
  }

  private void startSyncThroughTheApp() {
    Robolectric.buildActivity(MainActivity.class).setup();
    Robolectric.buildService(TrackingSyncService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
  }

  /** Lets the service's timer run for the given time, then waits for the pass that it started. */
  private void pass(Duration time) throws Exception {
    shadowOf(Looper.getMainLooper()).idleFor(time);
    // Idling the looper only starts the pass on its own thread, so this waits until the flag
    // clears.
    while (passInProgress()) {
      Thread.sleep(10);
    }
  }

  private static boolean passInProgress() throws Exception {
    Field inProgress = TrackingSyncService.class.getDeclaredField("inProgress");
    inProgress.setAccessible(true);
    return inProgress.getBoolean(null);
  }

  private JsonObject held() throws Exception {
    String all = new String(new URL("http://127.0.0.1:" + port + "/").openStream().readAllBytes());
    // The GET dump is keyed by user id as a string, and 7 is the seeded user.
    return JsonParser.parseString(all).getAsJsonObject().getAsJsonObject("7");
  }

  @Test
  public void firstPassUploadsAndGrantsBadges_secondSendsNothingNew() throws Exception {
    startSyncThroughTheApp();
    pass(Duration.ofSeconds(1));

    // Traced from the seeds: 12.5 km passes the 10 km day badge but not the 20 km one, and 60
    // beats speed 50. 12.5 + 5 = 17.5 reaches the total, 800 of climb in the window falls short of
    // 900, and 10 runs meet 10. Badge 6's window, seconds 1000 to 2000, holds neither day.
    List<Integer> obtained = List.of(1, 2, 4, 5, 7, 9);
    for (Badge badge : database.getBadgeList()) {
      assertEquals("badge " + badge.getId(), obtained.contains(badge.getId()), badge.isObtained());
    }
    assertTrue(database.getWaitingBadgeList().isEmpty());
    JsonObject held = held();
    assertEquals(obtained, held.getAsJsonArray("badges").asList().stream()
        .map(badge -> badge.getAsJsonObject().get("badgeId").getAsInt()).collect(Collectors.toList()));
    assertEquals(1, held.getAsJsonArray("trackings").size());
    JsonObject statistic = held.getAsJsonArray("statistics").asList().get(held.getAsJsonArray("statistics").size() - 1).getAsJsonObject();
    assertEquals(3600, statistic.get("duration").getAsInt());
    // 1 + 2 + 8 + 16 + 64 + 256 = 347, the points of badges 1, 2, 4, 5, 7 and 9.
    assertEquals(1 + 2 + 8 + 16 + 64 + 256, statistic.get("pointsBadges").getAsInt());

    NotificationManager notifications = app.getSystemService(NotificationManager.class);
    assertEquals(1, shadowOf(notifications).size());
    assertNotNull(shadowOf(notifications).getNotification(2));
    assertEquals("Explorer: new badge!", shadowOf(shadowOf(notifications).getNotification(2)).getContentTitle());
    assertEquals("Ten km unlocked, Explorer is 33% done", shadowOf(shadowOf(notifications).getNotification(2)).getContentText());
    // One unlock broadcast, whose action is prefixed with the package name.
    assertEquals(1, shadowOf(app).getBroadcastIntents().stream()
        .filter(intent -> (app.getPackageName() + TrackingSyncService.BADGE_UNLOCKED_INTENT).equals(intent.getAction())).count());

    String before = held.toString();
    // A pass a minute later finds nothing waiting, so the server's contents stay as they were.
    pass(Duration.ofMinutes(1));
    assertEquals(before, held().toString());
  }

  @Test
  public void aPassWaitsForTheServerOffTheMainThread_nothingIsMarkedSentWhileItIsDown_theNextPassSendsItAll() throws Exception {
    server.stop();
    // This socket accepts nothing, so the upload connects into its backlog and waits. The flag is
    // still set after the looper ran, which shows that the pass blocks off the main thread.
    // Closing the socket ends the wait with a failure.
    try (ServerSocket silent = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"))) {
      startSyncThroughTheApp();
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
      assertTrue(passInProgress());
    }
    pass(Duration.ZERO);
    // All six obtained badges are still unsent, and the track file is not marked as sent.
    assertEquals(6, database.getWaitingBadgeList().size());
    assertFalse(database.getRuntimeExceptionDao(TrackingFile.class).queryForAll().get(0).isSent());

    // With a server back on the same port, the next timed pass sends everything once.
    server = new SkiPlusServer(port);
    pass(Duration.ofMinutes(1));
    assertTrue(database.getWaitingBadgeList().isEmpty());
    assertTrue(database.getRuntimeExceptionDao(TrackingFile.class).queryForAll().get(0).isSent());
    assertEquals(6, held().getAsJsonArray("badges").size());
    assertEquals(1, held().getAsJsonArray("trackings").size());
  }
}
