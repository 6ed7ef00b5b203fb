/*
 * Carries a username and password from client to server. serialize writes the parent's fields,
 * then the username, then the password, so the receiver must read them in that order.
 */
package ie.ralvolin.game.networking.authentication.message;

import ie.ralvolin.game.networking.authentication.AuthenticationMessageMap;
import ie.ralvolin.game.networking.message.Parcel;
import ie.ralvolin.game.networking.message.ParcelOverflowException;
import ie.ralvolin.game.networking.message.Request;
import ie.ralvolin.game.networking.routing.Address;

/**
 * Class to be <bold>sent by client</bold>
 * Request to authenticate with server using supplied username/password combination.
 */
public class AuthenticationRequest extends Request
{

	private String username, password;

	public AuthenticationRequest(Address address, String username,
			String password)
	{
		// Subclasses such as ReauthenticationRequest reach Request through this constructor, each
		// with its own address.
		super(address, false);

		this.username = username;
		this.password = password;
	}

	public AuthenticationRequest(String username, String password)
	{
		this(AuthenticationMessageMap.AUTHENTICATION_REQUEST.getAddress(),
				username, password);
	}

	@Override
	public void serialize(Parcel parcel) throws ParcelOverflowException
	{
		super.serialize(parcel);
		parcel.putString(username);
		parcel.putString(password);
	}

}
