/*
 * Exercises ApiController against one ApiServer, which is started on a free local port before all
 * tests and stopped after them, with a new controller for each test. The tests check statuses and
 * bodies through a create, read, update and delete round trip, and the four statuses under each
 * kind of credential. They also check the URI and message accessors, and expect a call to a closed
 * port to leave the last result unchanged.
 */
package TestApi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static stubs.ApiServer.*;

import com.sun.net.httpserver.HttpServer;

import java.net.ServerSocket;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ApiControllerTest {
	private static final String JSON = "{\"name\":\"pen\",\"price\":2}";
	/**
	 * This is the pretty-printed form of JSON that getRequestMessage and getJsonOut are expected
	 * to give after a GET.
	 */
	private static final String PRETTY = "{\n   \"name\": \"pen\",\n   \"price\": 2\n   }";
	private static HttpServer server;
	private static String base;
	private ApiController api;

	@BeforeAll
	static void startServer() throws Exception {
		// Port 0 lets the system pick a free port, and the server's stored bodies and id counter
		// are shared by every test.
		server = start(0);
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/api";
	}

	@AfterAll
	static void stopServer() {
		server.stop(0);
	}

	@BeforeEach
	void newController() {
		api = new ApiController(base + "/");
	}

	@Test
	void resources() {
		api.postRequest(JSON);
		assertEquals(201, api.getStatusCode());
		assertEquals(JSON, api.getJsonIn());
		// The id comes from the server's counter, which earlier tests may have advanced, so it is
		// read here rather than assumed.
		String path = "/" + api.getResp().jsonPath().getInt("id");
		api.getRequest(path);
		assertEquals(200, api.getStatusCode());
		assertEquals(PRETTY, api.getRequestMessage());
		assertEquals(PRETTY, api.getJsonOut());
		api.putRequest(path, "{}");
		assertEquals(200, api.getStatusCode());
		assertEquals("{}", api.getJsonIn());
		api.deleteRequest(path);
		assertEquals(200, api.getStatusCode());
		api.getRequest(path);
		assertEquals(404, api.getStatusCode());
	}

	// status codes of a PUT, GET, DELETE and POST, each signed as the controller is set
	private List<Integer> statuses() {
		// The PUT comes first so /item exists for the GET and DELETE; with valid or no credentials
		// this gives 200, 200, 200, 201.
		api.putRequest("/item", JSON);
		int put = api.getStatusCode();
		api.getRequest("/item");
		int get = api.getStatusCode();
		api.deleteRequest("/item");
		int delete = api.getStatusCode();
		api.postRequest(JSON);
		return List.of(put, get, delete, api.getStatusCode());
	}

	@Test
	void credentials() {
		List<Integer> served = List.of(200, 200, 200, 201);
		List<Integer> refused = List.of(401, 401, 401, 401);
		api.BasicAuthentication(USER, PASSWORD);
		assertEquals(served, statuses());
		// A bad Authorization header gets 401 before any method runs, so all four calls fail and
		// /item is left untouched.
		api.BasicAuthentication(USER, "wrong");
		assertEquals(refused, statuses());
		api.oAuth(CONSUMER_KEY, CONSUMER_SECRET, ACCESS_TOKEN, TOKEN_SECRET);
		assertEquals(served, statuses());
		api.oAuth(CONSUMER_KEY, CONSUMER_SECRET, ACCESS_TOKEN, "wrong");
		assertEquals(refused, statuses());
		api.oAuth2(ACCESS_TOKEN);
		assertEquals(served, statuses());
		api.oAuth2("wrong");
		assertEquals(refused, statuses());
		api.resetAuth();
		assertEquals(served, statuses());
	}

	@Test
	void baseUri() {
		// The controller was built with base plus "/", so this expects the constructor to drop the
		// trailing slash, while setUri keeps it.
		assertEquals(base, api.getUri());
		api.setUri(base + "/");
		assertEquals(base + "/", api.getUri());
	}

	@Test
	void responseText() {
		api.setRequestMessage("[1, 2]");
		assertEquals("[1, 2]", api.getRequestMessage());
		api.setRequestMessage("plain");
		api.setRequestMessage("{broken");
		assertEquals("plain", api.getRequestMessage());
	}

	@Test
	void unreachableServer() throws Exception {
		int closed;
		// A port just released by a closed socket is taken to have no listener, so the POST below
		// cannot connect.
		try (ServerSocket socket = new ServerSocket(0)) {
			closed = socket.getLocalPort();
		}
		api.putRequest("/item", JSON);
		api.setUri("http://127.0.0.1:" + closed + "/api");
		api.postRequest("{}");
		// The failed POST is expected to keep the PUT's status, message and sent JSON.
		assertEquals(200, api.getStatusCode());
		assertEquals(PRETTY, api.getRequestMessage());
		assertEquals(JSON, api.getJsonIn());
	}
}
