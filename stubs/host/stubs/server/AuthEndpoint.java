package stubs.server;

import java.io.IOException;

/**
 * Stand-in for the game server's authentication endpoint (1), which the client's
 * AuthenticationManager talks to. AuthenticationRequest (1,0) carries the username and the
 * SHA-512 hex of the password; ReauthenticationRequest (1,2) adds the token of an earlier login.
 * Both are answered with AuthenticationSuccess (1,0: the player as an object, then the int token)
 * or AuthenticationFailure (1,1: the int reason). DeauthenticateRequest (1,1, one-way) logs out.
 */
public class AuthEndpoint implements GameServer.Handler {

	public static final int ENDPOINT = 1;
	public static final int LOGIN = 0, LOGOUT = 1, RELOGIN = 2;
	public static final int SUCCESS = 0, FAILURE = 1;
	/** AuthenticationFailure.Reason codes. */
	public static final int BAD_PASSWORD = 0, NO_CREDENTIALS = -1, NO_SUCH_ACCOUNT = -4, FULL_AUTH_REQUIRED = -5;

	@Override
	public void handle(GameServer.Connection connection, GameServer.Incoming message) throws IOException {
		State state = connection.state();
		if (message.command == LOGOUT && !message.isRequest()) {
			if (connection.account() != null) {
				state.dropToken(connection.token());
				connection.setAccount(null, 0);
			}
			return;
		}
		if (message.command != LOGIN && message.command != RELOGIN) {
			if (message.isRequest()) {
				connection.error(message, Wire.UNKNOWN_ADDRESS);
			}
			return;
		}
		String username = message.in.getString();
		String hash = message.in.getString();
		State.Account account = state.account(username);
		int reason;
		int token = 0;
		if (username == null || username.isEmpty() || hash == null || hash.isEmpty()) {
			reason = NO_CREDENTIALS;
		} else if (account == null) {
			reason = message.command == RELOGIN ? FULL_AUTH_REQUIRED : NO_SUCH_ACCOUNT;
		} else if (message.command == RELOGIN && state.tokenOwner(token = message.in.getInt()) != account) {
			reason = FULL_AUTH_REQUIRED;
		} else if (!State.sha512Hex(account.password).equalsIgnoreCase(hash)) {
			reason = BAD_PASSWORD;
		} else {
			if (message.command == LOGIN) {
				token = state.newToken(account);
			}
			connection.setAccount(account, token);
			connection.reply(message, SUCCESS, new Wire.Writer().player(account, state).putInt(token));
			return;
		}
		connection.reply(message, FAILURE, new Wire.Writer().putInt(reason));
	}
}
