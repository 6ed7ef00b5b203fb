/*
 * Describes the server's reply when authentication fails. The message is addressed through the
 * AUTHENTICATION_FAILURE entry, and deserialize reads the parent's fields first and then one coded
 * Reason, which callers read back through getReason. Reason pairs each numeric wire code with a
 * human-readable message.
 */
package ie.ralvolin.game.networking.authentication.message;

import ie.ralvolin.game.networking.authentication.AuthenticationMessageMap;
import ie.ralvolin.game.networking.core.utilities.Coded;
import ie.ralvolin.game.networking.message.FieldTypeMismatchException;
import ie.ralvolin.game.networking.message.Parcel;
import ie.ralvolin.game.networking.message.ParcelUnderflowException;
import ie.ralvolin.game.networking.message.Response;

/**
 * Class to be <bold>sent by server</bold>
 * Lets client know why authentication failed.
 */
public class AuthenticationFailure extends Response
{

	/**
	 * Each code is distinct: BAD_PASSWORD is 0 and the rest count down from -1 to -5.
	 */
	public enum Reason implements Coded
	{
		BAD_PASSWORD(0, "Incorrect Username or Password"),
		NO_CREDENTIALS(-1, "No Credentials Provided for Authentication"),
		SERVER_TIMEOUT(-2, "Server Timed Out"),
		UNKNOWN(-3, "An Unknown Error Occurred"),
		NO_SUCH_ACCOUNT(-4, "No Account Found with that Username"),
		FULL_AUTH_REQUIRED(-5, "No resumable session - Full auth required");

		private int code;
		private String message;

		private Reason(int code, String message)
		{
			this.code = code;
			this.message = message;
		}

		public String getMessage()
		{
			return message;
		}

		@Override
		public int getCode()
		{
			return code;
		}

	}

	private Reason reason;

	public AuthenticationFailure()
	{
		super(AuthenticationMessageMap.AUTHENTICATION_FAILURE.getAddress());
		// UNKNOWN is the value until deserialize replaces it.
		this.reason = Reason.UNKNOWN;
	}

	@Override
	public void deserialize(Parcel parcel) throws ParcelUnderflowException, FieldTypeMismatchException
	{
		super.deserialize(parcel);
		// Passes every Reason, with UNKNOWN as the fallback argument. It must follow
		// super.deserialize so the reason is read after the parent's fields.
		reason = parcel.getCode(Reason.values(), Reason.UNKNOWN);
	}

	public Reason getReason()
	{
		return reason;
	}

}
