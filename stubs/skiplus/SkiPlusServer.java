package skiplus;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the Ski+ server, which is not here. It takes the app's uploads, POST /trackings,
 * /statistics and /badges, each a JSON object with the user's id in "userId", keeps them per user
 * and answers 201; a malformed upload gets 400. GET lists what it holds as JSON:
 * {userId: {path: [uploads]}}. Started by the tests and the launcher (fr.zenberel.app.Launch), or
 * alone with its main and a port.
 */
public class SkiPlusServer {
  private static final List<String> PATHS = List.of("trackings", "statistics", "badges");

  private final Map<Integer, Map<String, List<JsonObject>>> uploads = new TreeMap<>();
  private final HttpServer server;

  public SkiPlusServer(int port) throws IOException {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/", this::handle);
    server.start();
  }

  private synchronized void handle(HttpExchange exchange) throws IOException {
    String path = exchange.getRequestURI().getPath().substring(1);
    String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    byte[] answer = new byte[0];
    int code;
    if ("GET".equals(exchange.getRequestMethod())) {
      answer = new Gson().toJson(uploads).getBytes(StandardCharsets.UTF_8);
      code = 200;
    } else {
      code = PATHS.contains(path) && take(path, body) ? 201 : 400;
    }
    exchange.sendResponseHeaders(code, answer.length == 0 ? -1 : answer.length);
    exchange.getResponseBody().write(answer);
    exchange.close();
  }

  private boolean take(String path, String body) {
    try {
      JsonObject upload = JsonParser.parseString(body).getAsJsonObject();
      int userId = upload.get("userId").getAsInt();
      uploads.computeIfAbsent(userId, id -> new TreeMap<>()).computeIfAbsent(path, p -> new ArrayList<>()).add(upload);
      return true;
    } catch (RuntimeException malformed) {
      return false;
    }
  }

  public void stop() {
    server.stop(0);
  }

  public static void main(String[] args) throws IOException {
    new SkiPlusServer(Integer.parseInt(args[0]));
  }
}
