/*
 * Login call for API.authenticate: it POSTs the username and password to the relative
 * "player/login" URL and does not itself require a session. This lets authenticate send it through
 * API.request without recursing, and its responses are AuthenticationResponse objects.
 */
package ie.ralvolin.game.networking.api.authentication;

import ie.ralvolin.game.networking.api.APIRequest;
import ie.ralvolin.game.networking.api.APIResponse;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthenticationRequest extends APIRequest
{
	private static final String	API_LOGIN_URL				= "player/login";

	private static final String	API_LOGIN_USERNAME_KEY		= "username";
	private static final String	API_LOGIN_PASSWORD_KEY		= "password";

	private String				username;
	private String				password;


	public AuthenticationRequest(String username, String password)
	{
		super(AuthenticationRequest.API_LOGIN_URL, true, false);

		this.username = username;
		this.password = password;
	}


	@Override
	public Map<String, String> getParameters()
	{
		// The credentials are written into the shared parameter map on each call, replacing any
		// earlier values under the same keys.
		Map<String, String> parameters = super.getParameters();

		parameters.put(AuthenticationRequest.API_LOGIN_USERNAME_KEY, username);
		parameters.put(AuthenticationRequest.API_LOGIN_PASSWORD_KEY, password);

		return parameters;
	}


	@Override
	public APIResponse getResponse(JSONObject responseData) throws JSONException
	{
		return new AuthenticationResponse(responseData);
	}


	@Override
	public APIResponse getResponse(int errorCode, String errorMessage)
	{
		return new AuthenticationResponse(errorCode, errorMessage);
	}
}
