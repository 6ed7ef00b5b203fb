/*
 * Login reply that extends the common envelope with the session's username, id, key and lifetime.
 * These are read only when the reply reports success; API.authenticate copies them into its
 * Session.
 */
package ie.ralvolin.game.networking.api.authentication;

import ie.ralvolin.game.networking.api.APIResponse;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthenticationResponse extends APIResponse
{
	public static final String	USERNAME_RESPONSE_KEY	= "PlayerSessionUsername";
	public static final String	ID_RESPONSE_KEY			= "PlayerSessionID";
	public static final String	KEY_RESPONSE_KEY		= "PlayerSessionKey";
	public static final String	EXPIRES_RESPONSE_KEY	= "PlayerSessionExpires";

	private String				username;
	private String				id;
	private String				key;
	private long				expires;


	public AuthenticationResponse(JSONObject response)
	{
		super(response);

		try
		{
			// If any session field is missing, the response is marked malformed and didSucceed
			// becomes false, so no session is created.
			if (didSucceed())
			{
				this.username = response.getString(AuthenticationResponse.USERNAME_RESPONSE_KEY);
				this.id = response.getString(AuthenticationResponse.ID_RESPONSE_KEY);
				this.key = response.getString(AuthenticationResponse.KEY_RESPONSE_KEY);
				this.expires = response.getLong(AuthenticationResponse.EXPIRES_RESPONSE_KEY);
			}
		}
		catch (JSONException e)
		{
			malformedResponse();
		}
	}


	public AuthenticationResponse(int errorCode, String errorMessage)
	{
		super(errorCode, errorMessage);
	}


	public String getSessionUsername()
	{
		return this.username;
	}


	public String getSessionID()
	{
		return this.id;
	}


	public String getSessionKey()
	{
		return this.key;
	}


	public long getSessionExpire()
	{
		return this.expires;
	}


	// Session lifetime is given in seconds
	public long getExpireTimestampFromNow()
	{
		Date now = new Date();

		// Converts seconds to epoch milliseconds: with expires = 3600 at time T, the result is T +
		// 3,600,000.
		return now.getTime() + this.expires * 1000L;
	}
}
