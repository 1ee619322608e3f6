// Stand-in for the REST API that TestApi.ApiController drives, not a real service: it keeps the JSON
// bodies it is sent in memory by path and checks one account's Basic, OAuth 1 and OAuth 2 credentials.
// Start it with: java stubs/ApiServer.java [port]
package stubs;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Each request goes through handle, which strips one trailing slash from the path and rejects with
 * 401 only when an Authorization header is present and fails the check. POST then stores the body
 * under the path plus the next counter value and returns that id with 201. PUT stores the body and
 * echoes it. DELETE removes the stored body and returns it, and any other method reads it. A path
 * with nothing stored gets 404.
 */
public class ApiServer {
	// the one account; ACCESS_TOKEN is both the OAuth 1 access token and the OAuth 2 token
	public static final String USER = "user";
	public static final String PASSWORD = "password";
	public static final String CONSUMER_KEY = "consumer-key";
	public static final String CONSUMER_SECRET = "consumer-secret";
	public static final String ACCESS_TOKEN = "access-token";
	public static final String TOKEN_SECRET = "token-secret";

	private final Map<String, String> bodies = new HashMap<>();
	private int lastId = 0;

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		System.out.println("ApiServer on http://127.0.0.1:" + start(port).getAddress().getPort() + "/");
	}

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new ApiServer()::handle);
		server.start();
		return server;
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().replaceAll("/$", "");
		String body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		if (auth != null && !authorized(ex, auth)) {
			answer(ex, 401, "{\"error\":\"unauthorized\"}");
			return;
		}
		String found;
		switch (ex.getRequestMethod()) {
		case "POST":
			bodies.put(path + "/" + ++lastId, body);
			answer(ex, 201, "{\"id\":" + lastId + "}");
			return;
		case "PUT":
			bodies.put(path, body);
			found = body;
			break;
		case "DELETE":
			found = bodies.remove(path);
			break;
		default:
			found = bodies.get(path);
		}
		if (found == null) {
			answer(ex, 404, "{\"error\":\"not found\"}");
		} else {
			answer(ex, 200, found);
		}
	}

	private static boolean authorized(HttpExchange ex, String auth) throws IOException {
		String[] scheme = auth.split(" ", 2);
		String value = scheme.length > 1 ? scheme[1].trim() : "";
		switch (scheme[0]) {
		case "Basic":
			return new String(Base64.getDecoder().decode(value), UTF_8).equals(USER + ":" + PASSWORD);
		case "Bearer":
			return value.equals(ACCESS_TOKEN);
		case "OAuth":
			return oAuthSigned(ex, value);
		default:
			return false;
		}
	}

	// OAuth 1, HMAC-SHA1 (RFC 5849): signs the request again and compares
	private static boolean oAuthSigned(HttpExchange ex, String value) throws IOException {
		Map<String, String> header = new HashMap<>();
		List<String[]> params = new ArrayList<>();
		for (String pair : value.split(",")) {
			String[] kv = pair.trim().split("=", 2);
			header.put(kv[0], URLDecoder.decode(kv[1].replace("\"", ""), UTF_8));
			if (kv[0].startsWith("oauth_") && !kv[0].equals("oauth_signature")) {
				params.add(new String[] {encode(kv[0]), encode(header.get(kv[0]))});
			}
		}
		String query = ex.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			String[] kv = pair.split("=", 2);
			params.add(new String[] {encode(URLDecoder.decode(kv[0], UTF_8)), encode(kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : "")});
		}
		String normalized = params.stream().sorted(Comparator.<String[], String>comparing(p -> p[0]).thenComparing(p -> p[1]))
				.map(p -> p[0] + "=" + p[1]).collect(Collectors.joining("&"));
		String url = "http://" + ex.getRequestHeaders().getFirst("Host") + ex.getRequestURI().getRawPath();
		String base = ex.getRequestMethod() + "&" + encode(url) + "&" + encode(normalized);
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec((encode(CONSUMER_SECRET) + "&" + encode(TOKEN_SECRET)).getBytes(UTF_8), "HmacSHA1"));
			String signature = Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes(UTF_8)));
			return CONSUMER_KEY.equals(header.get("oauth_consumer_key")) && ACCESS_TOKEN.equals(header.get("oauth_token"))
					&& signature.equals(header.get("oauth_signature"));
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	// RFC 5849 percent-encoding
	private static String encode(String s) {
		return URLEncoder.encode(s, UTF_8).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
	}

	private static void answer(HttpExchange ex, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json");
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
