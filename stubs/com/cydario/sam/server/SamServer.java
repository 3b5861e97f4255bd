// Stand-in for the SAM web server, on the JDK's own HTTP server, serving this machine only.
// It answers the app's calls for real: the pages of the tabs, the newest app version for an OS
// (given when it starts), and the push token and device info updates, which it keeps per user.
// Run: java stubs/com/cydario/sam/server/SamServer.java <port> [OS=version ...]
package com.cydario.sam.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SamServer {

	/** The pages of the tabs (url0..url5) and of logout (urlLogout). */
	static final List<String> PAGES = Arrays.asList("route", "browse", "places", "myPlaces", "settings", "talk", "logout");

	/** Newest app version by deviceOs. */
	public final Map<String, String> versions = new ConcurrentHashMap<>();
	/** Last app/updateToken and app/updateEnv parameters by userId. */
	public final Map<String, Map<String, String>> tokens = new ConcurrentHashMap<>();
	public final Map<String, Map<String, String>> envs = new ConcurrentHashMap<>();

	private final HttpServer server;

	public SamServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		SamServer sam = new SamServer(Integer.parseInt(args[0]));
		for (int i = 1; i < args.length; i++) {
			String[] osVersion = args[i].split("=", 2);
			sam.versions.put(osVersion[0], osVersion[1]);
		}
		System.out.println("SAM server stand-in on http://localhost:" + args[0] + "/, versions " + sam.versions);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring(1);
		if ("GET".equals(exchange.getRequestMethod()) && PAGES.contains(path)) {
			StringBuilder page = new StringBuilder("<html><body><h1>" + path + "</h1>");
			for (String other : PAGES)
				page.append("<p><a href=\"/").append(other).append("\">").append(other).append("</a></p>");
			page.append("<p><a href=\"sam://setting\">sam://setting</a></p>");
			page.append("<p><a href=\"sam://updateUserInfo?id=user1\">sam://updateUserInfo?id=user1</a></p>");
			reply(exchange, 200, "text/html", page.append("</body></html>").toString());
			return;
		}
		if (!"POST".equals(exchange.getRequestMethod())) {
			reply(exchange, 404, "text/plain", "not found");
			return;
		}
		Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		System.out.println(path + " " + form);
		switch (path) {
			case "app/version":
				String version = versions.get(form.get("deviceOs"));
				if (version == null)
					reply(exchange, 404, "application/json", "{\"error\":\"no version for this deviceOs\"}");
				else
					reply(exchange, 200, "application/json", "{\"appVersion\":\"" + version + "\"}");
				break;
			case "app/updateToken":
				tokens.put(form.get("userId"), form);
				reply(exchange, 200, "application/json", "{\"result\":\"OK\"}");
				break;
			case "app/updateEnv":
				envs.put(form.get("userId"), form);
				reply(exchange, 200, "application/json", "{\"result\":\"OK\"}");
				break;
			default:
				reply(exchange, 404, "text/plain", "not found");
		}
	}

	private static Map<String, String> parseForm(String body) {
		Map<String, String> form = new HashMap<>();
		for (String pair : body.split("&")) {
			if (pair.isEmpty())
				continue;
			String[] keyValue = pair.split("=", 2);
			form.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
					keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
		}
		return form;
	}

	private static void reply(HttpExchange exchange, int status, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
