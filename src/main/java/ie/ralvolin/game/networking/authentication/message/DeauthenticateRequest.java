package ie.ralvolin.game.networking.authentication.message;

import ie.ralvolin.game.networking.authentication.AuthenticationMessageMap;
import ie.ralvolin.game.networking.message.Message;

/**
 * Class to be <bold>sent by client</bold>
 * Asks server to end the authenticated session.
 */
public class DeauthenticateRequest extends Message
{

	/**
	 * Carries no payload. The address alone asks the server to end the session.
	 */
	public DeauthenticateRequest()
	{
		super(AuthenticationMessageMap.DEAUTHENTICATE_REQUEST.getAddress());
	}

}
