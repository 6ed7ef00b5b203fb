package stubs.server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the game server's vault endpoint (4), used by the client's VaultScreen, its three
 * shops (PrizePurchaseOverlay, PowerupPurchaseOverlay, InvitePurchaseOverlay) and
 * InviteSendOverlay. The balance, purchases and power-ups owned live in State; the catalogue is
 * fixed here (its pictures are served by ApiServer under /images/).
 * - BLOON_COUNT_REQUEST (4,0) -> (4,1) int balance.
 * - INVITE_LIST_REQUEST (4,3) -> (4,4) list of VaultItem {int id, string name, string
 *   description, string image URL, int cost}.
 * - PRIZE_LIST_REQUEST (4,11) -> (4,12) list of prizes {code type 1 gift card / 2 T-shirt, int id,
 *   bool deliverable, int cover item id, string name, string image}, then a list of VaultItem
 *   (gift card) or of clothing specifications (VaultItem + code gender, colour, size, string back
 *   image).
 * - PRIZE_PURCHASE_VERIFICATION_REQUEST (4,13) -> (4,14) list of VaultItem: the deliverable prizes
 *   refunded now because no address reached the delivery page within State.deliverySeconds.
 * - PURCHASE_REQUEST (4,5) {int item id, int quantity} -> (4,6) list of transactions {int id,
 *   bool used, bool refundable, bool refunded, VaultItem}, the cost taken from the balance, or
 *   (4,7) code 0 INSUFFICIENT_BLOONS when the balance is short, 1 SERVER_ERROR for an unknown item.
 * - REFUND_REQUEST (4,8) {int transaction id} -> (4,9) int id, the cost given back, or (4,10) int
 *   id, code 0 not this player's, 1 used or refunded already, 2 not refundable (only invites are).
 * - POWERUP_LIST_REQUEST (4,15), or (4,16) {code game} for one game -> (4,17) list of {code game,
 *   int power-up id, VaultItem fields, int owned}.
 */
public class VaultEndpoint implements GameServer.Handler {

	public static final int ENDPOINT = 4;
	public static final int BLOON_COUNT_REQUEST = 0, BLOON_COUNT_RESPONSE = 1, INVITE_LIST_REQUEST = 3,
			INVITE_LIST_RESPONSE = 4, PURCHASE_REQUEST = 5, PURCHASE_SUCCESS = 6, PURCHASE_FAILURE = 7,
			REFUND_REQUEST = 8, REFUND_SUCCESS = 9, REFUND_FAILURE = 10, PRIZE_LIST_REQUEST = 11,
			PRIZE_LIST_RESPONSE = 12, VERIFICATION_REQUEST = 13, VERIFICATION_RESPONSE = 14,
			POWERUP_LIST_REQUEST = 15, POWERUP_GAME_LIST_REQUEST = 16, POWERUP_LIST_RESPONSE = 17;
	public static final int INSUFFICIENT_BLOONS = 0, SERVER_ERROR = 1;
	public static final int REFUND_INVALID = 0, REFUND_USED = 1, REFUND_NOT_REFUNDABLE = 2;
	public static final int GIFT_CARD = 1, T_SHIRT = 2;
	public static final int UNISEX = 1, MALE = 2, FEMALE = 3;
	public static final int SOL = 2, ND = 3, SPEED_STAMPEDE = 7;

	/** One thing on sale. kind: gift, shirt, powerup or invite. */
	public static final class Item {
		public final int id, cost;
		public final String kind, name, description, image;
		/** Power-ups: the game endpoint id and the game's own power-up id; else -1. */
		public int game = -1, powerup = -1;
		/** T-shirts: the prize it belongs to, its gender, colour (1 white..5 blue) and size (1 XS..6 XXL). */
		public int prize = -1, gender, colour, size;
		public String backImage;

		Item(int id, String kind, String name, String description, String image, int cost) {
			this.id = id;
			this.kind = kind;
			this.name = name;
			this.description = description;
			this.image = image;
			this.cost = cost;
		}

		/** Prizes are sent to an address the player gives on the delivery page. */
		public boolean deliverable() {
			return kind.equals("shirt");
		}

		/** Only an invite left unsent may be given back. */
		public boolean refundable() {
			return kind.equals("invite");
		}
	}

	/** A prize: a gift card (one item) or a T-shirt (one item per gender and size). */
	public static final class Prize {
		public final int id, type;
		public final String name, image;
		public final List<Item> items = new ArrayList<>();

		Prize(int id, int type, String name, String image) {
			this.id = id;
			this.type = type;
			this.name = name;
			this.image = image;
		}
	}

	private static final Map<Integer, Item> ITEMS = new LinkedHashMap<>();
	private static final List<Prize> PRIZES = new ArrayList<>();

	static {
		giftCard(1, 101, "$5 Gift Card", 500);
		giftCard(2, 102, "$20 Gift Card", 2000);
		giftCard(3, 103, "$50 Gift Card", 5000);
		Prize shirt = new Prize(4, T_SHIRT, "Manor T-Shirt", "prizes/t-shirt.png");
		PRIZES.add(shirt);
		String[] sizes = {"", "XS", "S", "M", "L", "XL", "XXL"};
		int id = 201;
		for (int gender : new int[] {MALE, FEMALE}) {
			for (int size = 2; size <= (gender == MALE ? 6 : 4); size++) {
				String who = gender == MALE ? "men" : "women";
				Item item = add(new Item(id++, "shirt", "Manor T-Shirt",
						"Black cotton T-shirt, " + who + "'s " + sizes[size] + ". Sent to your address.",
						"prizes/t-shirt-" + who + "-front.png", 1500));
				item.prize = shirt.id;
				item.gender = gender;
				item.colour = 2;
				item.size = size;
				item.backImage = "prizes/t-shirt-" + who + "-back.png";
				shirt.items.add(item);
			}
		}
		powerup(301, ND, 0, "Tip-Off", "Shows the first letter of the answer.", 150);
		powerup(302, ND, 1, "Length", "Shows how long each word of the answer is.", 150);
		powerup(303, ND, 2, "Free Skip", "Skips a topic without losing time.", 250);
		powerup(311, SOL, 0, "Precise Slice", "Shows your guess to a hundredth of a percent.", 150);
		powerup(312, SOL, 1, "Double Dip", "Lets you back both options.", 250);
		powerup(313, SOL, 2, "Big Slice", "Widens the margin for a winning guess.", 200);
		powerup(321, SPEED_STAMPEDE, 0, "Swap", "Swaps your stamp for another.", 150);
		powerup(322, SPEED_STAMPEDE, 1, "Dictionary", "New words to choose from for your stamp.", 200);
		powerup(323, SPEED_STAMPEDE, 2, "All You Can Eat", "Guesses cost nothing for a while.", 250);
		powerup(324, SPEED_STAMPEDE, 3, "Night Vision", "Darkens everyone else's board for a while.", 250);
		add(new Item(401, "invite", "Invite a Friend",
				"Sends a friend an invitation to the Manor. Unsent invites are refunded.", "invites/invite.png", 100));
	}

	private static Item add(Item item) {
		ITEMS.put(item.id, item);
		return item;
	}

	private static void giftCard(int prizeId, int itemId, String name, int cost) {
		Prize prize = new Prize(prizeId, GIFT_CARD, name, "prizes/gift-card-" + prizeId + ".png");
		prize.items.add(add(new Item(itemId, "gift", name, "Emailed to the address on your account.", prize.image, cost)));
		PRIZES.add(prize);
	}

	private static void powerup(int itemId, int game, int powerupId, String name, String description, int cost) {
		Item item = add(new Item(itemId, "powerup", name, description,
				"powerups/active/" + game + "-" + powerupId + ".png", cost));
		item.game = game;
		item.powerup = powerupId;
	}

	/** The catalogue item with this id, or null. */
	public static Item item(int id) {
		return ITEMS.get(id);
	}

	/**
	 * A game's power-up as sold here (name, description, picture path for State.imageUrl, whose
	 * "active" the games swap for "inactive" or "missing"), or null.
	 */
	public static Item powerup(int game, int powerupId) {
		for (Item item : ITEMS.values()) {
			if (item.game == game && item.powerup == powerupId) {
				return item;
			}
		}
		return null;
	}

	@Override
	public void handle(GameServer.Connection connection, GameServer.Incoming message) throws IOException {
		State state = connection.state();
		State.Account account = connection.requireAccount(message);
		if (account == null) {
			return;
		}
		switch (message.command) {
			case BLOON_COUNT_REQUEST:
				connection.reply(message, BLOON_COUNT_RESPONSE, new Wire.Writer().putInt(state.bloons(account.id)));
				break;
			case INVITE_LIST_REQUEST:
				connection.reply(message, INVITE_LIST_RESPONSE, items(state, "invite"));
				break;
			case PRIZE_LIST_REQUEST:
				connection.reply(message, PRIZE_LIST_RESPONSE, prizes(state));
				break;
			case VERIFICATION_REQUEST: {
				List<Item> refunded = refundUndelivered(state, account);
				Wire.Writer out = new Wire.Writer().list(refunded.size());
				for (Item item : refunded) {
					item(out.object(), state, item);
				}
				connection.reply(message, VERIFICATION_RESPONSE, out);
				break;
			}
			case PURCHASE_REQUEST:
				purchase(connection, message, state, account);
				break;
			case REFUND_REQUEST:
				refund(connection, message, state, account);
				break;
			case POWERUP_LIST_REQUEST:
				connection.reply(message, POWERUP_LIST_RESPONSE, powerups(state, account, -1));
				break;
			case POWERUP_GAME_LIST_REQUEST:
				connection.reply(message, POWERUP_LIST_RESPONSE, powerups(state, account, message.in.getInt()));
				break;
			default:
				if (message.isRequest()) {
					connection.error(message, Wire.UNKNOWN_ADDRESS);
				}
		}
	}

	/** The cost is taken only if the balance holds it; each unit bought is one transaction. */
	private void purchase(GameServer.Connection connection, GameServer.Incoming message, State state, State.Account account) throws IOException {
		Item item = ITEMS.get(message.in.getInt());
		int quantity = message.in.getInt();
		if (item == null || quantity < 1) {
			connection.reply(message, PURCHASE_FAILURE, new Wire.Writer().putInt(SERVER_ERROR));
			return;
		}
		List<State.Transaction> bought = new ArrayList<>();
		synchronized (state) {
			if (!state.spendBloons(account.id, item.cost * quantity)) {
				connection.reply(message, PURCHASE_FAILURE, new Wire.Writer().putInt(INSUFFICIENT_BLOONS));
				return;
			}
			for (int i = 0; i < quantity; i++) {
				bought.add(state.addTransaction(account.id, item.id));
				if (item.game >= 0) {
					state.addPowerups(account.id, item.game, item.powerup, 1);
				}
			}
		}
		Wire.Writer out = new Wire.Writer().list(bought.size());
		for (State.Transaction transaction : bought) {
			out.object().putInt(transaction.id).putBoolean(false).putBoolean(item.refundable()).putBoolean(false);
			item(out.object(), state, item);
		}
		connection.reply(message, PURCHASE_SUCCESS, out);
	}

	/** An unused, unrefunded invite of this player's is refunded; the client sends it one-way. */
	private void refund(GameServer.Connection connection, GameServer.Incoming message, State state, State.Account account) throws IOException {
		int id = message.in.getInt();
		int failure = -1;
		synchronized (state) {
			State.Transaction transaction = state.transaction(id);
			Item item = transaction == null ? null : ITEMS.get(transaction.itemId);
			if (item == null || transaction.accountId != account.id) {
				failure = REFUND_INVALID;
			} else if (transaction.used || transaction.refunded) {
				failure = REFUND_USED;
			} else if (!item.refundable()) {
				failure = REFUND_NOT_REFUNDABLE;
			} else {
				transaction.refunded = true;
				state.addBloons(account.id, item.cost);
			}
		}
		if (message.isRequest()) {
			connection.reply(message, failure < 0 ? REFUND_SUCCESS : REFUND_FAILURE,
					failure < 0 ? new Wire.Writer().putInt(id) : new Wire.Writer().putInt(id).putInt(failure));
		}
	}

	/** Deliverable prizes bought longer than State.deliverySeconds ago and still without an address. */
	private static List<Item> refundUndelivered(State state, State.Account account) {
		List<Item> refunded = new ArrayList<>();
		synchronized (state) {
			long due = System.currentTimeMillis() - state.deliverySeconds * 1000L;
			for (State.Transaction transaction : state.transactions(account.id)) {
				Item item = ITEMS.get(transaction.itemId);
				if (item != null && item.deliverable() && transaction.address == null && !transaction.refunded && transaction.timeMillis <= due) {
					transaction.refunded = true;
					state.addBloons(account.id, item.cost);
					refunded.add(item);
				}
			}
		}
		return refunded;
	}

	/** The VaultItem fields, as the client's VaultItem reads them. */
	private static Wire.Writer item(Wire.Writer out, State state, Item item) {
		return out.putInt(item.id).putString(item.name).putString(item.description)
				.putString(state.imageUrl(item.image)).putInt(item.cost);
	}

	private static Wire.Writer items(State state, String kind) {
		List<Item> found = new ArrayList<>();
		for (Item item : ITEMS.values()) {
			if (item.kind.equals(kind)) {
				found.add(item);
			}
		}
		Wire.Writer out = new Wire.Writer().list(found.size());
		for (Item item : found) {
			item(out.object(), state, item);
		}
		return out;
	}

	private static Wire.Writer prizes(State state) {
		Wire.Writer out = new Wire.Writer().list(PRIZES.size());
		for (Prize prize : PRIZES) {
			out.object().putInt(prize.type).putInt(prize.id).putBoolean(prize.type == T_SHIRT)
					.putInt(prize.items.get(0).id).putString(prize.name).putString(state.imageUrl(prize.image));
			out.list(prize.items.size());
			for (Item item : prize.items) {
				item(out.object(), state, item);
				if (prize.type == T_SHIRT) {
					out.putInt(item.gender).putInt(item.colour).putInt(item.size).putString(state.imageUrl(item.backImage));
				}
			}
		}
		return out;
	}

	private static Wire.Writer powerups(State state, State.Account account, int game) {
		List<Item> found = new ArrayList<>();
		for (Item item : ITEMS.values()) {
			if (item.kind.equals("powerup") && (game < 0 || item.game == game)) {
				found.add(item);
			}
		}
		Wire.Writer out = new Wire.Writer().list(found.size());
		for (Item item : found) {
			item(out.object().putInt(item.game).putInt(item.powerup), state, item)
					.putInt(state.powerupsOwned(account.id, item.game, item.powerup));
		}
		return out;
	}
}
