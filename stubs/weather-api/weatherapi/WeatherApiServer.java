/*
 * Stand-in for the weather API that the app reads at Config.API_BASE_URL, which can't be had here.
 * Run it with plain java, then start the app with -Dkuling.api=http://127.0.0.1:PORT/api:
 *   java stubs/weather-api/weatherapi/WeatherApiServer.java PORT READINGS
 * It listens on 127.0.0.1 and answers from the READINGS file, read anew for each request, one
 * reading a line: provider,station,time,wind direction (degrees),wind speed,gust,celsius,humidity,sight
 *   GET /api/observation/station?provider=P&station=S  the station's newest reading as JSON
 *   GET /api/graph?station=S&provider=P               a page that plots its wind speeds
 * A station with no readings answers 404 with a plain-text body.
 */
package weatherapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WeatherApiServer {

	public static HttpServer start(int port, Path readings) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/api/observation/station", exchange -> observation(exchange, readings));
		server.createContext("/api/graph", exchange -> graph(exchange, readings));
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]), Paths.get(args[1]));
		System.out.println("Weather API stand-in at http://127.0.0.1:" + server.getAddress().getPort() + "/api");
	}

	/** The readings of the station that the query names, oldest first. */
	static List<String[]> readings(Path file, HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		List<String[]> found = new ArrayList<>();
		for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
			String[] f = line.split(",");
			if (f.length == 9 && f[0].trim().equalsIgnoreCase(query.get("provider"))
					&& f[1].trim().equals(query.get("station"))) {
				found.add(f);
			}
		}
		found.sort(Comparator.comparing(f -> f[2].trim()));
		return found;
	}

	static void observation(HttpExchange exchange, Path file) throws IOException {
		List<String[]> found = readings(file, exchange);
		if (found.isEmpty()) {
			send(exchange, 404, "text/plain", "No readings for this station");
			return;
		}
		String[] f = found.get(found.size() - 1);
		String json = "{\"updated_at\":\"" + f[2].trim() + "\",\"stations\":[{"
				+ "\"wind_direction\":" + Integer.parseInt(f[3].trim())
				+ ",\"wind_speed\":" + Double.parseDouble(f[4].trim())
				+ ",\"wind_speed_cast\":" + Double.parseDouble(f[5].trim())
				+ ",\"celsius\":" + Double.parseDouble(f[6].trim())
				+ ",\"humidity\":" + Double.parseDouble(f[7].trim())
				+ ",\"sight\":" + Double.parseDouble(f[8].trim()) + "}]}";
		send(exchange, 200, "application/json", json);
	}

	static void graph(HttpExchange exchange, Path file) throws IOException {
		List<String[]> found = readings(file, exchange);
		double max = 1;
		for (String[] f : found) {
			max = Math.max(max, Double.parseDouble(f[4].trim()));
		}
		StringBuilder points = new StringBuilder();
		for (int i = 0; i < found.size(); i++) {
			double x = found.size() == 1 ? 0 : 300.0 * i / (found.size() - 1);
			double y = 100 - 100 * Double.parseDouble(found.get(i)[4].trim()) / max;
			points.append(x).append(',').append(y).append(' ');
		}
		send(exchange, 200, "text/html", "<html><body><svg width=\"300\" height=\"100\">"
				+ "<polyline fill=\"none\" stroke=\"#1565C0\" stroke-width=\"2\" points=\"" + points.toString().trim()
				+ "\"/></svg></body></html>");
	}

	static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
