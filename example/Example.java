// Example of ApiController in use, by default against the stand-in stubs/ApiServer.java on port 8080.
import TestApi.ApiController;

public class Example {
	public static void main(String[] args) {
		// A first argument replaces this default base URL.
		ApiController api = new ApiController(args.length > 0 ? args[0] : "http://localhost:8080/api/");
		api.postRequest("{\"name\":\"pen\",\"price\":2}");
		print(api);
		// ApiServer answers a POST with {"id":n} and stores the body under "/n" below the API
		// path, so this id builds every later path.
		String path = "/" + api.getResp().jsonPath().getInt("id");
		api.getRequest(path);
		print(api);
		api.BasicAuthentication("user", "password");
		api.putRequest(path, "{\"name\":\"pen\",\"price\":3}");
		print(api);
		api.oAuth2("access-token");
		api.getRequest(path);
		print(api);
		api.oAuth("consumer-key", "consumer-secret", "access-token", "token-secret");
		api.deleteRequest(path);
		print(api);
		api.resetAuth();
		// Against ApiServer the DELETE removed the body, so this GET gets 404.
		api.getRequest(path);
		print(api);
	}

	private static void print(ApiController api) {
		System.out.println(api.getStatusCode() + " " + api.getRequestMessage());
	}
}
