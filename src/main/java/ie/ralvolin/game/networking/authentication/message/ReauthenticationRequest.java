/*
 * Extends the login request with a session token. It is sent to the REAUTHENTICATION_REQUEST
 * address and serializes the username and password first, then the token as an int.
 */
package ie.ralvolin.game.networking.authentication.message;

import ie.ralvolin.game.networking.authentication.AuthenticationMessageMap;
import ie.ralvolin.game.networking.message.Parcel;
import ie.ralvolin.game.networking.message.ParcelOverflowException;

public class ReauthenticationRequest extends AuthenticationRequest
{

	private int token;

	public ReauthenticationRequest(String username, String password, int token)
	{
		super(AuthenticationMessageMap.REAUTHENTICATION_REQUEST.getAddress(),
				username, password);
		this.token = token;
	}

	@Override
	public void serialize(Parcel parcel) throws ParcelOverflowException
	{
		super.serialize(parcel);
		parcel.putInt(token);
	}

}
