/*
 * Holds what the server returns on success. deserialize reads the parent's fields, then a Player
 * object, then an int session token, in that order.
 */
package ie.ralvolin.game.networking.authentication.message;

import ie.ralvolin.game.networking.authentication.AuthenticationMessageMap;
import ie.ralvolin.game.networking.authentication.model.Player;
import ie.ralvolin.game.networking.message.FieldTypeMismatchException;
import ie.ralvolin.game.networking.message.Parcel;
import ie.ralvolin.game.networking.message.ParcelUnderflowException;
import ie.ralvolin.game.networking.message.Response;

/**
 * Class to be <bold>sent by server</bold>
 * Container for the authenticated player and the session token.
 */
public class AuthenticationSuccess extends Response
{

	private Player player;
	/**
	 * The constructor sets neither field, so the token stays 0 and the player stays null until
	 * deserialize runs.
	 */
	private int token;

	public AuthenticationSuccess()
	{
		super(
				AuthenticationMessageMap.AUTHENTICATION_SUCCESS.getAddress());
	}

	@Override
	public void deserialize(Parcel parcel) throws ParcelUnderflowException, FieldTypeMismatchException
	{
		super.deserialize(parcel);
		this.player = parcel.getConcreteObject(Player.class);
		// The token follows the player in the parcel, so these two reads must not be swapped.
		this.token = parcel.getInt();
	}

	public Player getPlayer()
	{
		return player;
	}

	public int getToken()
	{
		return token;
	}

}
