/*
 * Sends trackings, daily statistics and badges to the tracking server. Each upload adds the user
 * id to a JSON object and POSTs it to the configured address followed by a path. The call blocks
 * and throws on network failures; the server's answer is reduced to whether its status is 2xx.
 */
package fr.zenberel.skiplus.modules.tracking.core.rest;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import fr.zenberel.skiplus.modules.tracking.R;
import fr.zenberel.skiplus.modules.trackingcore.core.model.Statistic;
import fr.zenberel.skiplus.modules.trackingcore.core.model.Tracking;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Client of the Ski+ server, at the address of R.string.skiplus_server_url: each upload is a JSON
 * POST with the user's id.
 */
public class TrackingRestService {
  private final Gson gson = new Gson();
  private final String url;

  public TrackingRestService(Context context) {
    url = context.getString(R.string.skiplus_server_url);
  }

  public Result sendTracking(Integer userId, Tracking tracking) throws Exception {
    // The Tracking is serialised with Gson into a fresh tree, so adding userId does not touch the
    // Tracking object itself.
    return post("trackings", userId, gson.toJsonTree(tracking).getAsJsonObject());
  }

  public Result sendStatistic(Statistic statistic) throws Exception {
    // The user is a transient field that Gson leaves out of the body, so its id is sent as userId
    // instead.
    return post("statistics", statistic.getUser().getId(), gson.toJsonTree(statistic).getAsJsonObject());
  }

  /** Whether the server accepted the badge. */
  public boolean sendBadge(Integer userId, int badgeId, long dateObtained) throws Exception {
    JsonObject badge = new JsonObject();
    badge.addProperty("badgeId", badgeId);
    badge.addProperty("dateObtained", dateObtained);
    return post("badges", userId, badge).isOk();
  }

  /** Blocks until the server answers: the sync service calls it off the main thread. */
  private Result post(String path, Integer userId, JsonObject body) throws Exception {
    // Adds to the caller's object, so the id appears in the same JSON that is sent.
    body.addProperty("userId", userId);
    // The path is appended with no separator, so the configured address must already end where a
    // path segment can start.
    HttpURLConnection connection = (HttpURLConnection) new URL(url + path).openConnection();
    try {
      // Waits up to 10000 ms, that is 10 s, to connect and another 10 s for the response;
      // exceeding either throws.
      connection.setConnectTimeout(10000);
      connection.setReadTimeout(10000);
      connection.setDoOutput(true);
      connection.setRequestProperty("Content-Type", "application/json");
      // Setting doOutput makes the connection a POST; the stream is closed before the response
      // code is read.
      try (OutputStream out = connection.getOutputStream()) {
        out.write(gson.toJson(body).getBytes(StandardCharsets.UTF_8));
      }
      return new Result(connection.getResponseCode());
    } finally {
      // Runs on success and on exceptions alike, releasing the connection either way.
      connection.disconnect();
    }
  }

  public static class Result {
    private final int code;

    Result(int code) {
      this.code = code;
    }

    public boolean isOk() {
      // Integer division keeps the hundreds digit: 204 / 100 = 2 is ok, 302 gives 3 and is not.
      // The -1 returned when no valid HTTP status is read gives 0 and is not ok either.
      return code / 100 == 2;
    }
  }
}
