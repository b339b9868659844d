/*
 * Stand-in for the school's server (stubs/, test code only; not part of the app).
 *
 * It replaces what the app reaches over the network and cannot be had here: the school's web
 * services (POST ws/*.php on www.schoolapps.example, www.schoolportal.example,
 * www.school-portal.example and www.channel-service.example, over https only), the school's RSS
 * feeds, and the Google Calendar events API that GoogleCalendarActivity asks. One process and one
 * shared state behind every host name: http on port 80 and https on port 443 of the address that
 * stubs/hosts gives the host names (key in
 * stubs/server.p12). The initial state is read from stubs/data/server.json, the feeds and the
 * events from stubs/feeds/. The test JVM reaches these addresses
 * through stubs/hosts and trusts the key through stubs/truststore.p12.
 */
package com.braritor.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SchoolServer {

	private static final String KEYSTORE_PASSWORD = "changeit";
	private static final DateTimeFormatter CREATED_AT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	private static HttpServer httpServer;
	private static HttpsServer httpsServer;

	// Shared state, guarded by the class lock.
	private static JSONObject config;
	private static List<JSONObject> channels;
	private static List<JSONObject> alerts;
	private static Map<String, Device> devices;
	private static int nextChannelId;
	private static int nextAlertId;

	private static class Device {
		Map<String, String> fields = new HashMap<String, String>();
		// null until the device sends txtChannels: it then has the default channels
		List<String> channels;
	}

	/** Starts the http and https servers once per JVM, with the initial state. */
	public static synchronized void start() {
		if (httpServer != null) {
			return;
		}
		reset();
		try {
			InetAddress loopback = InetAddress.getByName("www.schoolapps.example");
			final HttpServer http = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
			final HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(sslContext(new File(stubsDir(), "server.p12"))));
			ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
				Thread thread = new Thread(runnable, "school-server");
				thread.setDaemon(true);
				return thread;
			});
			for (HttpServer server : new HttpServer[] { http, https }) {
				server.createContext("/", SchoolServer::handle);
				server.setExecutor(executor);
			}
			// The dispatcher threads take the daemon flag of the thread that starts them.
			Thread starter = new Thread(() -> {
				http.start();
				https.start();
			});
			starter.setDaemon(true);
			starter.start();
			starter.join();
			httpServer = http;
			httpsServer = https;
		} catch (IOException | GeneralSecurityException e) {
			throw new IllegalStateException("The stand-in server cannot start", e);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IllegalStateException("The stand-in server cannot start", e);
		}
	}

	/** Puts back the initial state of stubs/data/server.json. */
	public static synchronized void reset() {
		try {
			config = new JSONObject(read(new File(stubsDir(), "data/server.json")));
			channels = new ArrayList<JSONObject>();
			alerts = new ArrayList<JSONObject>();
			devices = new HashMap<String, Device>();
			nextChannelId = 1;
			nextAlertId = 1;
			JSONArray channelArray = config.getJSONArray("channels");
			for (int i = 0; i < channelArray.length(); i++) {
				JSONObject channel = channelArray.getJSONObject(i);
				channels.add(channel);
				nextChannelId = Math.max(nextChannelId, channel.getInt("p_ChannelID") + 1);
			}
			JSONArray alertArray = config.getJSONArray("alerts");
			for (int i = 0; i < alertArray.length(); i++) {
				JSONObject alert = alertArray.getJSONObject(i);
				alerts.add(alert);
				nextAlertId = Math.max(nextAlertId, alert.getInt("p_AlertID") + 1);
			}
		} catch (JSONException e) {
			throw new IllegalStateException("stubs/data/server.json cannot be read", e);
		}
	}

	private static File stubsDir() {
		String dir = System.getProperty("stubs.dir");
		return dir != null ? new File(dir) : new File("stubs");
	}

	private static SSLContext sslContext(File keystoreFile) throws IOException, GeneralSecurityException {
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keystoreFile)) {
			keyStore.load(in, KEYSTORE_PASSWORD.toCharArray());
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keyStore, KEYSTORE_PASSWORD.toCharArray());
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keyManagers.getKeyManagers(), null, null);
		return context;
	}

	private static String read(File file) {
		try {
			return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	// HTTP

	private static void handle(HttpExchange exchange) throws IOException {
		try {
			String method = exchange.getRequestMethod();
			String path = exchange.getRequestURI().getPath();
			if (method.equals("POST") && path.startsWith("/ws/") && !(exchange instanceof HttpsExchange)) {
				// The web services take credentials and the client key over https only.
				send(exchange, 403, "text/plain; charset=UTF-8", "Use https");
			} else if (method.equals("POST") && path.startsWith("/ws/") && path.endsWith(".php")) {
				String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				JSONObject response = service(path.substring("/ws/".length(), path.length() - ".php".length()),
						parseForm(body));
				if (response == null) {
					send(exchange, 404, "text/plain; charset=UTF-8", "Not found");
				} else {
					send(exchange, 200, "application/json; charset=UTF-8",
							new JSONObject().put("response", response).toString());
				}
			} else if (method.equals("GET") && path.equals("/calendar/events")) {
				calendar(exchange, parseForm(exchange.getRequestURI().getRawQuery()));
			} else if (method.equals("GET") && path.startsWith("/feeds/")) {
				feed(exchange, path.substring("/feeds/".length()));
			} else if (method.equals("GET")) {
				send(exchange, 200, "text/html; charset=UTF-8", "<html><body><p>School</p></body></html>");
			} else {
				send(exchange, 404, "text/plain; charset=UTF-8", "Not found");
			}
		} catch (JSONException e) {
			send(exchange, 500, "text/plain; charset=UTF-8", e.toString());
		} catch (RuntimeException e) {
			send(exchange, 500, "text/plain; charset=UTF-8", e.toString());
		} finally {
			exchange.close();
		}
	}

	private static Map<String, String> parseForm(String text) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		if (text == null || text.isEmpty()) {
			return params;
		}
		for (String pair : text.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int equals = pair.indexOf('=');
			String name = equals < 0 ? pair : pair.substring(0, equals);
			String value = equals < 0 ? "" : pair.substring(equals + 1);
			params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return params;
	}

	private static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		exchange.getResponseBody().write(bytes);
	}

	private static void feed(HttpExchange exchange, String name) throws IOException {
		File dir = new File(stubsDir(), "feeds");
		File file = new File(dir, name);
		if (name.isEmpty() || !file.isFile() || !file.getParentFile().equals(dir)) {
			send(exchange, 404, "text/plain; charset=UTF-8", "Not found");
		} else if (name.endsWith(".xml")) {
			send(exchange, 200, "application/rss+xml; charset=UTF-8", read(file));
		} else if (name.endsWith(".json")) {
			send(exchange, 200, "application/json; charset=UTF-8", read(file));
		} else {
			send(exchange, 200, "text/plain; charset=UTF-8", read(file));
		}
	}

	// Web services

	private static synchronized JSONObject service(String name, Map<String, String> params) throws JSONException {
		JSONObject response = new JSONObject();
		if (!config.getString("clientId").equals(params.get("txtClientID"))
				|| !config.getString("clientKey").equals(params.get("txtClientKey"))) {
			return response.put("status", "0").put("message", "Invalid client ID or client key");
		}
		boolean adminCall = params.containsKey("txtUserName") || params.containsKey("txtPassword");
		JSONObject account = config.getJSONObject("admin");
		boolean admin = account.getString("userName").equals(params.get("txtUserName"))
				&& account.getString("password").equals(params.get("txtPassword"));

		switch (name) {
		case "authenticateschool":
			if (!admin) {
				return denied(response);
			}
			return response.put("status", "1").put("message", "Login successful");

		case "device":
			return device(params, response);

		case "listalert":
			if (adminCall) {
				if (!admin) {
					return denied(response);
				}
				return response.put("status", "1").put("alerts", alertsNewestFirst());
			}
			return response.put("status", "1").put("alerts", alertsNewestFirst())
					.put("mychannels", new JSONArray(channelsOf(params.get("txtObjectID"))));

		case "listchannel":
			if (adminCall && !admin) {
				return denied(response);
			}
			JSONArray myChannels = adminCall && !params.containsKey("txtObjectID") ? new JSONArray()
					: new JSONArray(channelsOf(params.get("txtObjectID")));
			return response.put("status", "1").put("channels", new JSONArray(channels)).put("mychannels", myChannels);

		case "alert":
			if (!admin) {
				return denied(response);
			}
			return alert(params, response);

		case "deletealert":
			if (!admin) {
				return denied(response);
			}
			if (removeById(alerts, "p_AlertID", params.get("txtAlertID"))) {
				response.put("status", "1").put("message", "Alert deleted successfully");
			} else {
				response.put("status", "0").put("message", "No such alert");
			}
			return response.put("alerts", alertsNewestFirst());

		case "channel":
			if (!admin) {
				return denied(response);
			}
			String channelName = params.containsKey("txtCustomChannels") ? params.get("txtCustomChannels").trim() : "";
			if (channelName.isEmpty()) {
				response.put("status", "0").put("message", "Channel can't be empty");
			} else if (channelNamed(channelName) != null) {
				response.put("status", "0").put("message", "Channel already exists");
			} else {
				channels.add(new JSONObject().put("p_ChannelID", nextChannelId++).put("p_CustomChannels", channelName));
				response.put("status", "1").put("message", "Channel added successfully");
			}
			return response.put("channels", new JSONArray(channels));

		case "deletechannel":
			if (!admin) {
				return denied(response);
			}
			if (removeById(channels, "p_ChannelID", params.get("txtChannelID"))) {
				response.put("status", "1").put("message", "Channel deleted successfully");
			} else {
				response.put("status", "0").put("message", "No such channel");
			}
			return response.put("channels", new JSONArray(channels));

		default:
			return null;
		}
	}

	private static JSONObject denied(JSONObject response) throws JSONException {
		return response.put("status", "0").put("message", "Invalid username or password");
	}

	private static JSONObject device(Map<String, String> params, JSONObject response) throws JSONException {
		String objectId = params.get("txtObjectID");
		if (objectId == null) {
			return response.put("status", "0").put("message", "txtObjectID is missing");
		}
		List<String> newChannels = null;
		if (params.containsKey("txtChannels")) {
			newChannels = names(params.get("txtChannels"));
			if (newChannels == null) {
				return response.put("status", "0").put("message", "txtChannels is not a JSON array of names");
			}
		}
		Device device = devices.get(objectId);
		if (device == null) {
			device = new Device();
			devices.put(objectId, device);
		}
		for (Map.Entry<String, String> param : params.entrySet()) {
			if (!param.getKey().equals("txtClientID") && !param.getKey().equals("txtClientKey")
					&& !param.getKey().equals("txtChannels")) {
				device.fields.put(param.getKey(), param.getValue());
			}
		}
		if (newChannels != null) {
			device.channels = newChannels;
		}
		return response.put("status", "1").put("message", "Device Installation successfully updated");
	}

	private static JSONObject alert(Map<String, String> params, JSONObject response) throws JSONException {
		String message = params.containsKey("txtMessage") ? params.get("txtMessage").trim() : "";
		String channelsText = params.get("txtChannels");
		List<String> names = channelsText == null ? null : names(channelsText);
		if (message.isEmpty()) {
			return response.put("status", "0").put("message", "Message can't be empty");
		}
		if (names == null || names.isEmpty()) {
			return response.put("status", "0").put("message", "Choose at least one channel");
		}
		JSONObject alert = new JSONObject();
		alert.put("p_AlertID", nextAlertId++);
		alert.put("p_Message", message);
		alert.put("p_Channels", channelsText);
		alert.put("p_CreatedAt", LocalDateTime.now().format(CREATED_AT));
		alerts.add(alert);
		return response.put("status", "1").put("message", "Alert sent successfully");
	}

	/** The names of a JSON array text of strings, or null when it is not one. */
	private static List<String> names(String text) {
		try {
			JSONArray array = new JSONArray(text);
			List<String> names = new ArrayList<String>();
			for (int i = 0; i < array.length(); i++) {
				Object value = array.get(i);
				if (!(value instanceof String)) {
					return null;
				}
				names.add((String) value);
			}
			return names;
		} catch (JSONException e) {
			return null;
		}
	}

	private static List<String> channelsOf(String objectId) throws JSONException {
		Device device = objectId == null ? null : devices.get(objectId);
		if (device != null && device.channels != null) {
			return device.channels;
		}
		List<String> defaults = new ArrayList<String>();
		JSONArray array = config.getJSONArray("defaultChannels");
		for (int i = 0; i < array.length(); i++) {
			defaults.add(array.getString(i));
		}
		return defaults;
	}

	private static boolean removeById(List<JSONObject> list, String idName, String id) {
		for (int i = 0; i < list.size(); i++) {
			if (String.valueOf(list.get(i).optInt(idName)).equals(id)) {
				list.remove(i);
				return true;
			}
		}
		return false;
	}

	private static JSONObject channelNamed(String name) throws JSONException {
		for (JSONObject channel : channels) {
			if (channel.getString("p_CustomChannels").equals(name)) {
				return channel;
			}
		}
		return null;
	}

	private static JSONArray alertsNewestFirst() {
		List<JSONObject> sorted = new ArrayList<JSONObject>(alerts);
		sorted.sort((a, b) -> {
			int byDate = b.optString("p_CreatedAt").compareTo(a.optString("p_CreatedAt"));
			return byDate != 0 ? byDate : Integer.compare(b.optInt("p_AlertID"), a.optInt("p_AlertID"));
		});
		return new JSONArray(sorted);
	}

	// Calendar

	private static void calendar(HttpExchange exchange, Map<String, String> query) throws IOException, JSONException {
		// A request without timeMin gets an RSS document here, unlike the Google Calendar events
		// API, which answers an events list in JSON whether or not timeMin is given.
		JSONArray events = new JSONObject(read(new File(stubsDir(), "feeds/events.json"))).getJSONArray("items");
		if (!query.containsKey("timeMin")) {
			send(exchange, 200, "application/rss+xml; charset=UTF-8", calendarRss(events));
			return;
		}
		Instant timeMin;
		// Without maxResults every matching event comes back in one response, and no nextPageToken
		// is ever given or pageToken read. The Google API caps a page at 250 events by default and
		// at most 2500, and pages the rest.
		int maxResults = Integer.MAX_VALUE;
		try {
			timeMin = OffsetDateTime.parse(query.get("timeMin")).toInstant();
			if (query.containsKey("maxResults")) {
				maxResults = Integer.parseInt(query.get("maxResults"));
			}
		} catch (DateTimeParseException | NumberFormatException e) {
			send(exchange, 400, "application/json; charset=UTF-8",
					new JSONObject().put("error", new JSONObject().put("code", 400).put("message", "Bad Request")).toString());
			return;
		}
		JSONArray items = new JSONArray();
		// Every query parameter besides timeMin and maxResults is ignored, and so is a missing API
		// key or access token. The Google API needs credentials, and applies parameters such as
		// timeMax, orderBy, singleEvents and q. Here the events keep the order of
		// feeds/events.json, and recurring events are never expanded.
		for (int i = 0; i < events.length() && items.length() < maxResults; i++) {
			JSONObject event = events.getJSONObject(i);
			// An event whose end equals timeMin is kept, so the bound is inclusive here. The
			// Google API treats timeMin as an exclusive lower bound on an event's end time. For
			// example, with timeMin 2030-01-12T10:00:00Z, an event ending at 10:00:00Z is returned
			// here but not by Google.
			if (!instantOf(event.getJSONObject("end")).isBefore(timeMin)) {
				items.put(event);
			}
		}
		// The body holds only items. The Google API's events list also carries fields such as kind
		// calendar#events, summary, timeZone and updated.
		send(exchange, 200, "application/json; charset=UTF-8", new JSONObject().put("items", items).toString());
	}

	private static Instant instantOf(JSONObject time) throws JSONException {
		if (time.has("dateTime")) {
			return OffsetDateTime.parse(time.getString("dateTime")).toInstant();
		}
		return LocalDate.parse(time.getString("date")).atStartOfDay().toInstant(ZoneOffset.UTC);
	}

	/** RSS 2.0 of the timed events; pubDate in calender_date_format: 2030-01-12T09:00:00Z gives 2030-01-12-09:00:00Z. */
	private static String calendarRss(JSONArray events) throws JSONException {
		StringBuilder rss = new StringBuilder();
		rss.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\">\n<channel>\n");
		rss.append("<title>School Calendar</title>\n<link>http://www.schoolapps.example/calendar/</link>\n");
		rss.append("<description>School events</description>\n");
		for (int i = 0; i < events.length(); i++) {
			JSONObject event = events.getJSONObject(i);
			JSONObject start = event.getJSONObject("start");
			if (!start.has("dateTime")) {
				continue;
			}
			rss.append("<item>\n");
			rss.append("<title>").append(xml(event.optString("summary"))).append("</title>\n");
			rss.append("<link>").append(xml(event.optString("htmlLink"))).append("</link>\n");
			rss.append("<description>").append(xml(event.optString("description"))).append("</description>\n");
			rss.append("<pubDate>").append(xml(start.getString("dateTime").replaceFirst("T", "-"))).append("</pubDate>\n");
			rss.append("</item>\n");
		}
		rss.append("</channel>\n</rss>\n");
		return rss.toString();
	}

	private static String xml(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
