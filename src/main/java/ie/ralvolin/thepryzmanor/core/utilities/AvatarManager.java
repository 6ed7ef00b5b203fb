/*
 * Hands avatars their player records, using a static set of players shared by every instance and a
 * player stream request for the ones the set lacks. Each addAvatarRequest call either assigns a
 * cached player at once, or gives the avatar a placeholder player and adds the username or id to a
 * single open PlayerListRequest. sendAvatarRequest sends that request and files the waiting
 * avatars under it. When the player list arrives, each filed avatar gets its matching player and
 * the returned players join the cache. A separate avatar list request passes its result to the
 * optional Listener.
 */
package ie.ralvolin.thepryzmanor.core.utilities;

import ie.ralvolin.game.Game;
import ie.ralvolin.game.networking.Sloth;
import ie.ralvolin.game.networking.message.MessageStream;
import ie.ralvolin.game.networking.message.ReflectionAdapter;
import ie.ralvolin.game.networking.message.Request;
import ie.ralvolin.thepryzmanor.core.PlayerMessageMap;
import ie.ralvolin.thepryzmanor.core.gamescreen.view.Avatar;
import ie.ralvolin.thepryzmanor.core.message.AvatarListResponse;
import ie.ralvolin.thepryzmanor.core.message.GameEndpoint;
import ie.ralvolin.thepryzmanor.core.message.PlayerListRequest;
import ie.ralvolin.thepryzmanor.core.message.PlayerListResponse;
import ie.ralvolin.thepryzmanor.core.model.TPMPlayer;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class AvatarManager implements ReflectionAdapter.Receiver {
	public static final String DEFAULT_URL = "assets://profile";
	public static final String AVATAR_CACHE = "Avatars";

	public interface Listener {
		void onAvatarListReceived(List<AvatarListResponse.AvatarListEntry> list);
	}

	private List<Avatar> pending;
	/**
	 * Avatars already sent, keyed by the request that carries their lookups; entries are removed
	 * when that request's player list arrives.
	 */
	private Map<PlayerListRequest, List<Avatar>> sent;
	private Listener listener;
	private MessageStream stream;
	/**
	 * Static, so players fetched by one instance serve every other instance; TreeSet places and
	 * de-duplicates them by TPMPlayer's natural ordering.
	 */
	private static Set<TPMPlayer> cache;
	private PlayerListRequest listRequest;

	static {
		cache = new TreeSet<TPMPlayer>();
	}

	public AvatarManager(Game game, Listener listener) {
		this.pending = new ArrayList<Avatar>();
		// IdentityHashMap matches keys by reference, so two requests holding the same names still
		// map to their own batches, and a lookup succeeds only with the very request object that
		// was sent.
		this.sent = new IdentityHashMap<PlayerListRequest, List<Avatar>>();
		this.listener = listener;
		stream = Sloth.getInstance().newStream(GameEndpoint.PLAYER);
		// Registers this object as the receiver for messages on the player stream just opened.
		new ReflectionAdapter(this, stream).register();
	}

	public AvatarManager(Game game) {
		this(game, null);
	}

	@Override
	public void finalize() throws Throwable {
		super.finalize();
	}

	@Override
	public void onConnectionResumed(MessageStream stream) {}

	@Override
	public void onConnectionLost(MessageStream stream) {}

	@Override
	public void onConnectionIdle(MessageStream stream) {}

	@Override
	public void onDisconnect(MessageStream stream) {}

	public void listAvatars() {
		stream.request(PlayerMessageMap.AVATAR_LIST_REQUEST.getRequest());
	}

	public void addAvatarRequest(Avatar avatar, String username) {
		TPMPlayer player = checkCache(username);
		if (player != null) {
			avatar.setPlayer(player);
		} else {
			if (listRequest == null) listRequest = new PlayerListRequest();
			// The placeholder carries the username and an id of -1, which onPlayerListReceived
			// reads as "look up by username".
			avatar.setPlayer(new TPMPlayer(-1, username, null));
			pending.add(avatar);
			listRequest.add(username);
		}
	}

	public void addAvatarRequest(Avatar avatar, int id) {
		TPMPlayer player = checkCache(id);
		if (player != null) {
			avatar.setPlayer(player);
		} else {
			if (listRequest == null) listRequest = new PlayerListRequest();
			avatar.setPlayer(new TPMPlayer(id, null, null));
			pending.add(avatar);
			listRequest.add(id);
		}
	}

	/**
	 * Does nothing when no lookup has been queued since the last send; otherwise the pending list
	 * goes to sent and a fresh list collects later avatars.
	 */
	public void sendAvatarRequest() {
		if (listRequest != null) {
			sent.put(listRequest, pending);
			pending = new ArrayList<Avatar>();
			stream.request(listRequest);
			listRequest = null;
		}
	}

	public boolean onAvatarListReceived(MessageStream stream, Request request, AvatarListResponse response) {
		if (listener != null) listener.onAvatarListReceived(response.getList());
		return true;
	}

	/**
	 * Every avatar sent with this request is removed, whether or not the response names its player. Unmatched
	 * avatars end up with a null player.
	 */
	public boolean onPlayerListReceived(MessageStream stream, PlayerListRequest request, PlayerListResponse response) {
		TPMPlayer player;
		// A request with no recorded batch gets an empty list, so only the cache update below
		// takes effect.
		List<Avatar> batch = sent.remove(request);
		if (batch == null) batch = new ArrayList<Avatar>();
		for (Iterator<Avatar> it = batch.iterator() ; it.hasNext() ; ) {
			Avatar avatar = it.next();
			// For example, an avatar queued by username "bob" holds id -1, so it is matched with
			// getByUsername("bob").
			if (avatar.getPlayer().getID() != -1) {
				player = response.getByID(avatar.getPlayer().getID());
			} else if (avatar.getPlayer().getUsername() != null) {
				player = response.getByUsername(avatar.getPlayer().getUsername());
			} else {
				player = null;
			}
			
			if (player != null) {
				avatar.setPlayer(player);
			} else {
				avatar.setPlayer((TPMPlayer)null);
			}
			it.remove();
		}

		// Runs after the batch loop, so only later addAvatarRequest calls can be served from these
		// players.
		cache.addAll(response.getPlayers());
		return true;
	}

	private static TPMPlayer checkCache(String username) {
		TPMPlayer result = null;
		// A linear scan with a username comparison, since the set is ordered by TPMPlayer's own
		// ordering rather than by username.
		for (Iterator<TPMPlayer> it = cache.iterator() ; it.hasNext() ; ) {
			TPMPlayer player = it.next();
			if (player.getUsername().equals(username)) {
				result = player;
				break;
			}
		}
		return result;
	}

	private static TPMPlayer checkCache(int id) {
		TPMPlayer result = null;
		for (Iterator<TPMPlayer> it = cache.iterator() ; it.hasNext() ; ) {
			TPMPlayer player = it.next();
			if (player.getID() == id) {
				result = player;
				break;
			}
		}
		return result;
	}

	public static void cacheRemove(TPMPlayer player) {
		cache.remove(player);
	}
}
