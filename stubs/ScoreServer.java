/*
 * A stand-in for the game's online score server, which is not part of this project: it keeps the
 * submitted scores in memory, per game, and lists the best of them in the form the game reads.
 * The game's URLs stay as they are; point the emulator's JVM at this server as its HTTP proxy.
 *
 *     java stubs/ScoreServer.java PORT
 *
 * GET .../backend/scoresubmission.asp?game=G&name=N&score=S&email=E&country=C  stores the entry, 200
 * GET .../backend/globalhighscore1.asp?game=G&top=T  the best T entries of G, highest first, each
 *     "<rank>.<name>,<country>-<score>~~", then "{<count>"
 */

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ScoreServer {

	private static final class Entry {
		final String name;
		final String country;
		final int score;

		Entry(String name, String country, int score) {
			this.name = name;
			this.country = country;
			this.score = score;
		}
	}

	private final Map<String, List<Entry>> scoresByGame = new HashMap<>();

	public static void main(String[] args) throws IOException {
		int port = Integer.parseInt(args[0]);
		ScoreServer scores = new ScoreServer();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/backend/scoresubmission.asp", scores::submit);
		server.createContext("/backend/globalhighscore1.asp", scores::list);
		server.start();
		System.out.println("score server stand-in on 127.0.0.1:" + port);
	}

	private void submit(HttpExchange exchange) throws IOException {
		Map<String, String> query = query(exchange);
		int score = Integer.parseInt(query.get("score"));
		synchronized (scoresByGame) {
			scoresByGame.computeIfAbsent(query.getOrDefault("game", ""), game -> new ArrayList<>())
					.add(new Entry(query.getOrDefault("name", ""), query.getOrDefault("country", ""), score));
		}
		answer(exchange, "OK");
	}

	private void list(HttpExchange exchange) throws IOException {
		Map<String, String> query = query(exchange);
		int top = Integer.parseInt(query.get("top"));
		List<Entry> best;
		synchronized (scoresByGame) {
			best = new ArrayList<>(scoresByGame.getOrDefault(query.getOrDefault("game", ""), new ArrayList<>()));
		}
		best.sort((a, b) -> Integer.compare(b.score, a.score));
		best = best.subList(0, Math.min(top, best.size()));
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < best.size(); i++) {
			Entry entry = best.get(i);
			body.append(i + 1).append('.').append(entry.name).append(',').append(entry.country).append('-')
					.append(entry.score).append("~~");
		}
		answer(exchange, body.append('{').append(best.size()).toString());
	}

	private static Map<String, String> query(HttpExchange exchange) {
		Map<String, String> values = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int equals = pair.indexOf('=');
				String key = equals < 0 ? pair : pair.substring(0, equals);
				String value = equals < 0 ? "" : pair.substring(equals + 1);
				values.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
			}
		}
		return values;
	}

	private static void answer(HttpExchange exchange, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
