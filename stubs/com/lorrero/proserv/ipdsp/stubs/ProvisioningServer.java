package com.lorrero.proserv.ipdsp.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the provisioning server that registers a device by URL: RegisterActivity POSTs to
 * ".../register/<id>/macAddress/<mac>" and reads the PBX addresses and call prefixes of that
 * registration from the JSON reply. It runs on the JDK's HTTP server on 127.0.0.1 (an ephemeral
 * port), holds the registrations it is given, answers 404 for an unknown id and 405 for a method
 * other than POST, and keeps the MAC address of the last registration.
 */
public class ProvisioningServer {

	private static final Pattern PATH = Pattern.compile("/register/([^/]+)/macAddress/([^/]+)");

	private final HttpServer server;
	private final Map<String, JSONObject> registrations = new ConcurrentHashMap<String, JSONObject>();
	private volatile String lastMacAddress;

	/** Starts the server on 127.0.0.1 on a free port. */
	public ProvisioningServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/register/", this::handle);
		server.start();
	}

	/**
	 * Holds a registration: its PBX addresses, the web socket gateway (null for UDP) and the call
	 * prefixes (trunkSeize, international, national, countryCode, parkCall, nbMinDigits,
	 * exceptedPrefix).
	 */
	public void addRegistration(String id, String mainAddress, String standByAddress, String gateway,
			Map<String, String> callPrefixes) throws JSONException {
		JSONObject registration = new JSONObject();
		registration.put("mainAddress", mainAddress);
		registration.put("standByAddress", standByAddress);
		registration.put("gateway", gateway == null ? JSONObject.NULL : gateway);
		registration.put("callPrefixes", new JSONObject(callPrefixes));
		registrations.put(id, registration);
	}

	/** The URL a registration link carries, up to the MAC address the phone appends. */
	public String registerUrl(String id) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/register/" + id + "/macAddress/";
	}

	public String getLastMacAddress() {
		return lastMacAddress;
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		exchange.getRequestBody().readAllBytes();
		Matcher matcher = PATH.matcher(exchange.getRequestURI().getPath());
		int code;
		String body = "";
		if (!"POST".equals(exchange.getRequestMethod())) {
			code = 405;
		} else if (!matcher.matches() || !registrations.containsKey(matcher.group(1))) {
			code = 404;
		} else {
			code = 200;
			lastMacAddress = matcher.group(2);
			body = registrations.get(matcher.group(1)).toString();
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
