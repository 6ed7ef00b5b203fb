/*
 * Lists the message types the Name Dropper game exchanges, giving each a routing Address made from
 * the NAME_DROPPER endpoint ID plus a command number. Entries that carry a payload also name the
 * Message subclass that models it. The message classes in this package pass their entry's
 * getAddress() to the Message constructor. Entries built without a class have a null model and can
 * only produce bare Message or Request objects through getMessage and getRequest.
 */
package ie.ralvolin.thepryzmanor.nd.message;

import ie.ralvolin.game.networking.message.Message;
import ie.ralvolin.game.networking.message.MessageMap;
import ie.ralvolin.game.networking.message.Request;
import ie.ralvolin.game.networking.routing.Address;
import ie.ralvolin.thepryzmanor.core.message.GameEndpoint;
import ie.ralvolin.thepryzmanor.nd.message.gameplay.Clue;
import ie.ralvolin.thepryzmanor.nd.message.gameplay.CorrectGuess;
import ie.ralvolin.thepryzmanor.nd.message.gameplay.Guess;
import ie.ralvolin.thepryzmanor.nd.message.gameplay.Hint;
import ie.ralvolin.thepryzmanor.nd.message.gameplay.IncorrectGuess;
import ie.ralvolin.thepryzmanor.nd.message.gameplay.PauseGame;
import ie.ralvolin.thepryzmanor.nd.message.gameplay.PowerupActivated;
import ie.ralvolin.thepryzmanor.nd.message.gameplay.ResumeGame;
import ie.ralvolin.thepryzmanor.nd.message.gameplay.Skip;
import ie.ralvolin.thepryzmanor.nd.message.matching.DeselectedAsPartner;
import ie.ralvolin.thepryzmanor.nd.message.matching.FriendPoolList;
import ie.ralvolin.thepryzmanor.nd.message.matching.MatchFound;
import ie.ralvolin.thepryzmanor.nd.message.matching.MatchPending;
import ie.ralvolin.thepryzmanor.nd.message.matching.PlayerJoinedFriendPool;
import ie.ralvolin.thepryzmanor.nd.message.matching.PlayerLeftFriendPool;
import ie.ralvolin.thepryzmanor.nd.message.matching.SelectPartner;
import ie.ralvolin.thepryzmanor.nd.message.matching.SelectedAsPartner;
import ie.ralvolin.thepryzmanor.nd.message.result.ChatNotAvailableMessage;
import ie.ralvolin.thepryzmanor.nd.message.result.ChatStream;
import ie.ralvolin.thepryzmanor.nd.message.result.LeaderboardResponse;
import ie.ralvolin.thepryzmanor.nd.message.result.SessionResults;
import ie.ralvolin.thepryzmanor.nd.message.result.TimeUp;
import ie.ralvolin.thepryzmanor.nd.message.setup.ArticleGuesserPackage;
import ie.ralvolin.thepryzmanor.nd.message.setup.AvailablePlaymodes;
import ie.ralvolin.thepryzmanor.nd.message.setup.ClueGiverPackage;
import ie.ralvolin.thepryzmanor.nd.message.setup.GameStart;
import ie.ralvolin.thepryzmanor.nd.message.setup.LostPartner;
import ie.ralvolin.thepryzmanor.nd.message.setup.PartnerReady;

/**
 * Command numbers are not unique: MATCH_REQUEST and MATCH_PENDING both use 0, READY and
 * INCORRECT_GUESS both use 1, and GUESS and CORRECT_GUESS both use 4, so each pair's address is
 * built from identical endpoint and command values.
 */
public enum NameDropperMessageMap implements MessageMap.Entry {
	MATCH_REQUEST(0),
	MATCH_PENDING(0, MatchPending.class),
	MATCH_FOUND(6, MatchFound.class),
	
	PLAY_BEGINNER_BOT(20),
	
	JOIN_FRIEND_POOL(21),
	SELECT_PARTNER(22, SelectPartner.class),
	DESELECT_PARTNER(23),
	FRIEND_POOL_LIST(24, FriendPoolList.class),
	PLAYER_JOINED_FRIEND_POOL(25, PlayerJoinedFriendPool.class),
	PLAYER_LEFT_FRIEND_POOL(26, PlayerLeftFriendPool.class),
	SELECTED_AS_PARTNER(27, SelectedAsPartner.class),
	DESELECTED_AS_PARTNER(28, DeselectedAsPartner.class),
	
	READY(1),
	PARTNER_READY(9, PartnerReady.class),
	CLUE_GIVER_PACKAGE(7, ClueGiverPackage.class),
	ARTICLE_GUESSER_PACKAGE(8, ArticleGuesserPackage.class),
	GAME_START(10, GameStart.class),
	LEAVE_GAME(13),
	LOST_PARTNER(14, LostPartner.class),
	
	CLUE(2, Clue.class),
	HINT(3, Hint.class),
	GUESS(4, Guess.class),
	CORRECT_GUESS(4, CorrectGuess.class),
	INCORRECT_GUESS(1, IncorrectGuess.class),
	SKIP(5, Skip.class),
	POWERUP(17, PowerupActivated.class),
	PAUSE_GAME(30, PauseGame.class),
	RESUME_GAME(31, ResumeGame.class),
	
	RESULT(11, SessionResults.class),
	TIME_UP(12, TimeUp.class),
	CHAT_STREAM(29, ChatStream.class),
	CHAT_NOT_AVAILABLE(16, ChatNotAvailableMessage.class),
	GET_LEADERBOARD(15, LeaderboardResponse.class),
	AVAILABLE_PLAYMODES(18, AvailablePlaymodes.class);
	
	/**
	 * Built once per constant in the constructor; getAddress returns this same instance every
	 * time.
	 */
	private Address address;
	/**
	 * Stays null for entries created with the one-argument constructor.
	 */
	private Class<? extends Message> model;
	
	private NameDropperMessageMap(int command, Class<? extends Message> model) {
		this.address = new Address(GameEndpoint.NAME_DROPPER.getID(), command);
		this.model = model;
	}
	
	/**
	 * Used by entries that have no payload class, leaving model at its default null.
	 */
	private NameDropperMessageMap(int command) {
		this.address = new Address(GameEndpoint.NAME_DROPPER.getID(), command);
	}
	
	@Override
	public Address getAddress() {
		return address;
	}
	
	/**
	 * Builds a new bare Message on each call from this entry's address, with no payload fields
	 * set.
	 */
	public Message getMessage() {
		return new Message(address);
	}
	
	/**
	 * Same as getMessage but builds a Request, again a new object on each call.
	 */
	public Request getRequest() {
		return new Request(address);
	}
	
	/**
	 * Returns null for entries with no model class, e.g. READY or LEAVE_GAME, so a class cannot be
	 * assumed present.
	 */
	@Override
	public Class<? extends Message> getModel() {
		return model;
	}
}
