/*
 * Wraps REST Assured to send JSON GET, POST, PUT and DELETE requests to one base URI, signing each
 * with the credential set that authType currently selects. Credentials are stored first through
 * BasicAuthentication, oAuth or oAuth2, and each later request reads them until another of these
 * calls or resetAuth changes authType. After a request, the response, its body (pretty-printed
 * when it is a JSON object) and its status code are kept in fields for the getters. The base URI
 * lives in the static RestAssured.baseURI, so every instance and every other REST Assured user in
 * the JVM shares it.
 */
package TestApi;

import static io.restassured.RestAssured.given;

import io.restassured.RestAssured;
import io.restassured.http.Headers;
import io.restassured.response.Response;

import java.util.Map;

import org.apache.sling.commons.json.JSONObject;

public class ApiController {
	private String jsonIn;
	private String jsonOut;
	private String requestMessage;
	private int statusCode;
	private Response resp = null;
	private RestAssured rest = new RestAssured();
	private String basicUser;
	private String basicPass;
	private String oAuthConKey;
	private String oAuthConSecret;
	private String oAuthAccKey;
	private String oAuthSecretToken;
	private String oAuth2Token;
	/**
	 * Selects the request branch: 0 none, 1 basic, 2 OAuth 1, 3 OAuth 2.
	 */
	private int authType;
	private Map<String, String> cookies;
	private Headers headers;

	/**
	 * The base URI is trimmed before it is set, so paths given to the request methods are resolved
	 * against it without a doubled slash.
	 */
	public ApiController(String uri) {
		// set uri
		RestAssured.baseURI = formatUri(uri);
		this.jsonIn = "";
		this.jsonOut = "";
		this.requestMessage = "";
		this.statusCode = 0;
		basicUser = "";
		basicPass = "";
		oAuthConKey = "";
		oAuthConSecret = "";
		oAuthAccKey = "";
		oAuthSecretToken = "";
		oAuth2Token = "";
		authType = 0;	// no auth		
		cookies = null;
		headers = null;
	}

	
	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public String getUri() {
		return RestAssured.baseURI;
	}

	/**
	 * Unlike the constructor, this stores the URI as given, without trimming a trailing slash.
	 */
	public void setUri(String uri) {
		RestAssured.baseURI = uri;
	}

	public String getJsonIn() {
		return jsonIn;
	}

	public void setJsonIn(String jsonIn) {
		this.jsonIn = jsonIn;
	}

	public String getJsonOut() {
		return jsonOut;
	}

	public void setJsonOut(String jsonOut) {
		this.jsonOut = jsonOut;
	}

	public String getRequestMessage() {       
		return this.requestMessage;
	}

	/**
	 * Input starting with "{" is parsed and re-serialized with an indent of 3 spaces; anything
	 * else, such as a JSON array, is stored unchanged. If parsing fails, or the input is null, the
	 * message is printed and the previous value is kept.
	 */
	public void setRequestMessage(String requestMessage) {
		try {
			if (requestMessage.startsWith("{")) {
				this.requestMessage = new JSONObject(requestMessage).toString(3);
			} else {
				this.requestMessage = requestMessage;
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}

	}

	private String formatUri(String uri) {
		// chomp trailing '/' from uri
		if (uri.length() > 0 && uri.endsWith("/")) {
			return uri.substring(0, uri.length()-1); 
		} 
		return uri;
	}

	public Response getResp() {
		return resp;
	}

	public void oAuth(String consumerKey, String consumerSecret, String accessToken, String secretToken) {
		oAuthConKey = consumerKey;
		oAuthConSecret = consumerSecret;
		oAuthAccKey = accessToken;
		oAuthSecretToken = secretToken;
		// The four OAuth 1 values stay stored after another scheme is chosen, so calling oAuth
		// again is not needed to switch back.
		authType = 2;	// oAuth 1
	}

	public void BasicAuthentication(String user, String password) {
		basicPass = password;
		basicUser = user;
		authType = 1;	// basic 
	}

	public void oAuth2(String token) {
		oAuth2Token = token;
		authType = 3;	// oAuth 2
	}
	
	/**
	 * Only the selector is cleared; stored credentials remain and are used again once a setter
	 * picks their scheme.
	 */
	public void resetAuth() {
		authType = 0;
	}

	public void getRequest(String path) {
		try {
			switch (authType) {
			case 0:	// no auth
				resp = given().headers("content-type", "application/json").
				when().get(path);
				break;
			case 1:	// basic auth
				// Preemptive basic auth sends the credentials with the first request instead of
				// waiting for a 401 challenge.
				resp = given().auth().preemptive().basic(basicUser, basicPass).headers("content-type", "application/json").
				when().get(path);
				break;
			case 2:	// oAuth 1
				// This branch is not preemptive, unlike the basic and OAuth 2 branches.
				resp = given().auth().oauth( oAuthConKey, oAuthConSecret, oAuthAccKey, oAuthSecretToken).headers("content-type", "application/json").
				when().get(path);
				break;
			case 3:	// oAuth 2
				resp = given().auth().preemptive().oauth2(oAuth2Token).headers("content-type", "application/json").
				when().get(path);
				break;
			default: 
				break;
			}
			// The body is stored both as the request message and as jsonOut; only GET updates
			// jsonOut.
			this.setRequestMessage(this.resp.body().asString());
			this.setJsonOut(this.getRequestMessage());
			this.setStatusCode(this.resp.statusCode());
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}

	}

	public void postRequest(String json) {
		try { 
			switch (authType) {
			case 0: // no auth
				resp = given().headers("content-type", "application/json").
				body(json). 
				when().post();
				break;
			case 1:	// basic authentication 
				resp = given().auth().preemptive().basic(basicUser, basicPass).headers("content-type", "application/json").
				body(json). 
				when().post();
				break;
			case 2:	// oAuth 1
				resp = given().auth().oauth( oAuthConKey, oAuthConSecret, oAuthAccKey, oAuthSecretToken).headers("content-type", "application/json").
				body(json). 
				when().post();
				break;
			case 3:	// oAuth 2
				resp = given().auth().preemptive().oauth2(oAuth2Token).headers("content-type", "application/json").
				body(json). 
				when().post();
				break;
			default: 
				break;
			}
			// The sent JSON is recorded only after the request returns without throwing.
			this.setJsonIn(json);
			this.setRequestMessage(this.resp.body().asString());
			this.setStatusCode(this.resp.statusCode());
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	public void putRequest(String path, String json) {
		try {
			switch (authType) {
			case 0: // no auth
				resp = given().headers("content-type", "application/json").
				body(json). 
				when().put(path);
				break;
			case 1:	// basic authentication 
				resp = given().auth().preemptive().basic(basicUser, basicPass).headers("content-type", "application/json").
				body(json). 
				when().put(path);
				break;
			case 2:	// oAuth 1
				resp = given().auth().oauth( oAuthConKey, oAuthConSecret, oAuthAccKey, oAuthSecretToken).headers("content-type", "application/json").
				body(json). 
				when().put(path);
				break;
			case 3:	// oAuth 2
				resp = given().auth().preemptive().oauth2(oAuth2Token).headers("content-type", "application/json").
				body(json). 
				when().put(path);
				break;
			default: 
				break;
			}
			
			this.setJsonIn(json);
			this.setRequestMessage(this.resp.body().asString());
			this.setStatusCode(this.resp.statusCode());
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	public void deleteRequest(String path) {
		try { 
			switch (authType) {
			case 0:	// no auth
				resp = given().headers("content-type", "application/json").
				when().delete(path);
				break;
			case 1:	// basic authentication 
				resp = given().auth().preemptive().basic(basicUser, basicPass).headers("content-type", "application/json").
				when().delete(path);
				break;
			case 2:	// oAuth 1
				resp = given().auth().oauth( oAuthConKey, oAuthConSecret, oAuthAccKey, oAuthSecretToken).headers("content-type", "application/json").
                when().delete(path);
				break;
			case 3:	// oAuth 2
				resp = given().auth().preemptive().oauth2(oAuth2Token).headers("content-type", "application/json").
                when().delete(path);
				break;
			default: 
				break;
			}
			// DELETE stores the response body and status but leaves jsonIn and jsonOut untouched.
			this.setRequestMessage(this.resp.body().asString());
			this.setStatusCode(this.resp.statusCode());
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	public static void main(String[] args) {
	  
	}


}
