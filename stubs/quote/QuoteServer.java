/*
 * Stand-in for the daily-quote service, which can't be reached from here. On loopback it answers
 * GET /api/word.php?m=json with a JSON object whose "content" is a quote picked at random from
 * quotes.txt beside it. The app's fixed URL reaches it through the JVM's http.proxyHost and
 * http.proxyPort (127.0.0.1 and quote.port, set in pom.xml for the test JVM).
 */
package quote;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.stream.Collectors;

public class QuoteServer {

	public static final List<String> QUOTES = new BufferedReader(new InputStreamReader(
			QuoteServer.class.getResourceAsStream("quotes.txt"), StandardCharsets.UTF_8))
			.lines().filter(line -> !line.isEmpty()).collect(Collectors.toList());

	private final HttpServer server;
	private final Random random = new Random();

	public QuoteServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/api/word.php", this::handle);
		server.start();
	}

	private void handle(HttpExchange exchange) throws IOException {
		boolean ok = exchange.getRequestMethod().equals("GET") && "m=json".equals(exchange.getRequestURI().getQuery());
		byte[] body = (ok ? new Gson().toJson(Collections.singletonMap("content", QUOTES.get(random.nextInt(QUOTES.size())))) : "not found")
				.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", ok ? "application/json; charset=utf-8" : "text/plain");
		exchange.sendResponseHeaders(ok ? 200 : 404, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public void stop() {
		server.stop(0);
	}
}
