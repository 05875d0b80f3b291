// Stand-in for the app's server (not to be had here), written from what the app posts and reads.
// Start: java stubs/server/FamilyServer.java <port> <users file>; the users file has a number and its push id a line.
// It listens on 127.0.0.1 only and prints a line per request. The push service is not rebuilt: push.php prints the push.
package server;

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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class FamilyServer {
	final Map<String, String> users = new HashMap<>();
	final Map<String, String> reports = new HashMap<>();
	public final List<String> pushes = Collections.synchronizedList(new ArrayList<>());
	public HttpServer http;

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), Paths.get(args[1]));
	}

	public static FamilyServer start(int port, Path usersFile) throws IOException {
		FamilyServer server = new FamilyServer();
		for (String line : Files.readAllLines(usersFile)) {
			String[] fields = line.trim().split("\\s+");
			if (fields.length == 2) {
				server.users.put(fields[0], fields[1]);
			}
		}
		server.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.http.createContext("/", server::handle);
		server.http.start();
		System.out.println("listening on http://127.0.0.1:" + server.http.getAddress().getPort());
		return server;
	}

	// A form as the app posts it; when a field repeats, its last value counts.
	static Map<String, String> form(String body) {
		Map<String, String> form = new HashMap<>();
		for (String pair : body.split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv.length == 2) {
				form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
			}
		}
		return form;
	}

	static String quote(String value) {
		return value == null ? "null" : "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	void handle(HttpExchange exchange) throws IOException {
		Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		String path = exchange.getRequestURI().getPath(), phone = form.get("phone"), answer;
		int status = 200;
		synchronized (this) {
			switch (path) {
			case "/include/mail.php":
				SimpleDateFormat gmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
				reports.put(phone, "{\"phone\":" + quote(phone) + ",\"emergency\":" + Integer.parseInt(form.get("emergency"))
						+ ",\"lat\":" + quote(form.get("lat")) + ",\"long\":" + quote(form.get("long"))
						+ ",\"time\":" + quote(gmt.format(new Date())) + ",\"battery\":" + quote(form.get("battery")) + "}");
				answer = "1";
				break;
			case "/Test/include/getData.php":
				answer = reports.containsKey(phone) ? "[" + reports.get(phone) + "]" : "null";
				break;
			case "/Test/include/getIDs.php":
				answer = users.containsKey(phone) ? "[{\"gcm_regid\":" + quote(users.get(phone)) + "}]" : "null";
				break;
			case "/Test/Extend/push.php":
				String push = "push to " + form.get("id") + ": {\"phone\":" + quote(phone) + "}";
				pushes.add(push);
				System.out.println(push);
				answer = "1";
				break;
			default:
				status = 404;
				answer = "not found";
			}
		}
		System.out.println(path + " " + form + " -> " + answer);
		byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
