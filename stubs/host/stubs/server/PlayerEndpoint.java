package stubs.server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the game server's player endpoint (6), used by the client's MenuScreen,
 * SettingsScreen, TermsAcceptOverlay, ConfirmEmailOverlay and AvatarManager:
 * - ENDPOINT_STATUS_REQUEST (6,0) -> EndpointStatusResponse (6,1): list of {int endpoint, bool
 *   open, string message}, one per room (game endpoint); a room is open when the game server has
 *   a handler for its endpoint, unless State.setRoom says otherwise. A logged-in player who has
 *   not accepted the terms then gets TermsAcceptRequired (6,2) one-way on that same stream;
 *   TermsAccepted (6,3) records the acceptance.
 * - AVATAR_LIST_REQUEST (6,4) -> AvatarListResponse (6,5): list of {int id, string name, string url};
 *   AvatarSelectRequest (6,6) one-way: int avatar id.
 * - PlayerListRequest (6,7): list of {int 0, int id} or {int 1, string username} ->
 *   PlayerListResponse (6,8): list of the players found.
 * - PLAYER_EMAIL_REQUEST (6,9) -> PlayerEmailResponse (6,10): string email.
 */
public class PlayerEndpoint implements GameServer.Handler {

	public static final int ENDPOINT = 6;
	public static final int STATUS_REQUEST = 0, STATUS_RESPONSE = 1, TERMS_REQUIRED = 2, TERMS_ACCEPTED = 3,
			AVATAR_LIST_REQUEST = 4, AVATAR_LIST_RESPONSE = 5, AVATAR_SELECT = 6,
			PLAYER_LIST_REQUEST = 7, PLAYER_LIST_RESPONSE = 8, EMAIL_REQUEST = 9, EMAIL_RESPONSE = 10;

	/** Game endpoints shown as rooms: Slice of Life, Name Dropper, Vault, Salon, Speed Stampede. */
	public static final int[] ROOMS = {2, 3, 4, 5, 7};

	@Override
	public void handle(GameServer.Connection connection, GameServer.Incoming message) throws IOException {
		State state = connection.state();
		State.Account account = connection.account();
		switch (message.command) {
			case STATUS_REQUEST: {
				Wire.Writer out = new Wire.Writer().list(ROOMS.length);
				for (int room : ROOMS) {
					Boolean open = state.roomOpen(room);
					if (open == null) {
						open = connection.server().handler(room) != null;
					}
					out.object().putInt(room).putBoolean(open).putString(state.roomMessage(room));
				}
				connection.reply(message, STATUS_RESPONSE, out);
				if (account != null && !account.termsAccepted) {
					connection.push(ENDPOINT, TERMS_REQUIRED, message.streamId, new Wire.Writer());
				}
				break;
			}
			case TERMS_ACCEPTED:
				if (connection.requireAccount(message) != null) {
					synchronized (state) {
						account.termsAccepted = true;
					}
				}
				break;
			case AVATAR_LIST_REQUEST: {
				List<State.Avatar> avatars = state.avatars();
				Wire.Writer out = new Wire.Writer().list(avatars.size());
				for (State.Avatar avatar : avatars) {
					out.object().putInt(avatar.id).putString(avatar.name).putString(state.avatarUrl(avatar.id));
				}
				connection.reply(message, AVATAR_LIST_RESPONSE, out);
				break;
			}
			case AVATAR_SELECT: {
				// AvatarSelectRequest writes the entry's id as a bare int field, not as an object.
				int avatarId = message.in.getInt();
				if (connection.requireAccount(message) != null && state.avatar(avatarId) != null) {
					synchronized (state) {
						account.avatarId = avatarId;
					}
				}
				break;
			}
			case PLAYER_LIST_REQUEST: {
				List<State.Account> found = new ArrayList<>();
				List<Wire.Reader> entries = message.in.getList();
				for (Wire.Reader entry : entries == null ? List.<Wire.Reader>of() : entries) {
					// An INVALID entry is an empty object.
					if (entry == null || !entry.hasRemaining()) {
						continue;
					}
					int kind = entry.getInt();
					State.Account player = kind == 0 ? state.account(entry.getInt()) : state.account(entry.getString());
					if (player != null && !found.contains(player)) {
						found.add(player);
					}
				}
				Wire.Writer out = new Wire.Writer().list(found.size());
				for (State.Account player : found) {
					out.player(player, state);
				}
				connection.reply(message, PLAYER_LIST_RESPONSE, out);
				break;
			}
			case EMAIL_REQUEST:
				if (connection.requireAccount(message) != null) {
					connection.reply(message, EMAIL_RESPONSE, new Wire.Writer().putString(account.email));
				}
				break;
			default:
				if (message.isRequest()) {
					connection.error(message, Wire.UNKNOWN_ADDRESS);
				}
		}
	}
}
