/*
 * Defines every Speed Stampede message type as an enum constant that pairs a wire address with the
 * class used to decode its body. Each address is built from the Speed Stampede game endpoint ID
 * plus a per-entry command number. The message classes in this package pass an entry's
 * getAddress() to their superclass constructor, which tags them with that address. Entries with no
 * model class have no body to decode; for those, getMessage or getRequest builds a bare header.
 * The MessageMap.Entry methods expose the address and the model to the networking layer.
 */
package ie.ralvolin.thepryzmanor.speed_stampede.message;

import ie.ralvolin.game.networking.message.Message;
import ie.ralvolin.game.networking.message.MessageMap;
import ie.ralvolin.game.networking.message.Request;
import ie.ralvolin.game.networking.routing.Address;
import ie.ralvolin.thepryzmanor.core.message.GameEndpoint;
import ie.ralvolin.thepryzmanor.speed_stampede.message.endgame.ChatStream;
import ie.ralvolin.thepryzmanor.speed_stampede.message.endgame.ChatUnavailable;
import ie.ralvolin.thepryzmanor.speed_stampede.message.endgame.Results;
import ie.ralvolin.thepryzmanor.speed_stampede.message.gameplay.CorrectGuess;
import ie.ralvolin.thepryzmanor.speed_stampede.message.gameplay.DecoyFound;
import ie.ralvolin.thepryzmanor.speed_stampede.message.gameplay.DecoyGuess;
import ie.ralvolin.thepryzmanor.speed_stampede.message.gameplay.DistractorGuess;
import ie.ralvolin.thepryzmanor.speed_stampede.message.gameplay.Guess;
import ie.ralvolin.thepryzmanor.speed_stampede.message.gameplay.PowerupActivated;
import ie.ralvolin.thepryzmanor.speed_stampede.message.gameplay.ProgressUpdate;
import ie.ralvolin.thepryzmanor.speed_stampede.message.gameplay.RemoveStamp;
import ie.ralvolin.thepryzmanor.speed_stampede.message.gameplay.StampFound;
import ie.ralvolin.thepryzmanor.speed_stampede.message.gameplay.StampRemoved;
import ie.ralvolin.thepryzmanor.speed_stampede.message.matching.MatchResponse;
import ie.ralvolin.thepryzmanor.speed_stampede.message.matching.MatchResult;
import ie.ralvolin.thepryzmanor.speed_stampede.message.matching.MatchUpdate;
import ie.ralvolin.thepryzmanor.speed_stampede.message.setup.DecoyOptions;
import ie.ralvolin.thepryzmanor.speed_stampede.message.setup.DecoysChosen;
import ie.ralvolin.thepryzmanor.speed_stampede.message.setup.DecoysOK;
import ie.ralvolin.thepryzmanor.speed_stampede.message.setup.DecoysReady;
import ie.ralvolin.thepryzmanor.speed_stampede.message.setup.DescriptorChosen;
import ie.ralvolin.thepryzmanor.speed_stampede.message.setup.DescriptorOK;
import ie.ralvolin.thepryzmanor.speed_stampede.message.setup.DescriptorOptions;
import ie.ralvolin.thepryzmanor.speed_stampede.message.setup.GameSettings;
import ie.ralvolin.thepryzmanor.speed_stampede.message.setup.GameStart;
import ie.ralvolin.thepryzmanor.speed_stampede.message.setup.Kicked;
import ie.ralvolin.thepryzmanor.speed_stampede.message.stateless.LeaderboardResponse;

/**
 * Command numbers run from 0 to 34, and each is used exactly once. They follow neither declaration
 * order nor the comment groups, so a new entry needs the next unused number, not one based on its
 * position. Changing a number changes the address the message is sent and matched on.
 */
public enum SpeedStampedeMessageMap implements MessageMap.Entry {

    //setup
    MATCH_REQUEST(0),
    MATCH_RESPONSE(1, MatchResponse.class),
    LEAVE(2),
    MATCH_UPDATE(3, MatchUpdate.class),
    MATCH_RESULT(4, MatchResult.class),
    JOIN_SESSION(24),
    IMAGES_DOWNLOADED(25),
    DESCRIPTOR_OPTIONS(5, DescriptorOptions.class),
    DESCRIPTOR_CHOSEN(6, DescriptorChosen.class),
    DESCRIPTOR_OK(7, DescriptorOK.class),
    DECOY_OPTIONS(8, DecoyOptions.class),
    DECOYS_CHOSEN(9, DecoysChosen.class),
    DECOYS_OK(10, DecoysOK.class),
    DECOYS_READY(11, DecoysReady.class),
    GAME_SETTINGS(12, GameSettings.class),
    READY(13),
    GAME_START(14, GameStart.class),
    KICKED(23, Kicked.class),

    //game loop
    GUESS(15, Guess.class),
    CORRECT_GUESS(16, CorrectGuess.class),
    DECOY_GUESS(17, DecoyGuess.class),
    DISTRACTOR_GUESS(18, DistractorGuess.class),
    STAMP_FOUND(19, StampFound.class),
    DECOY_FOUND(20, DecoyFound.class),
    PROGRESS_UPDATE(21, ProgressUpdate.class),
    STAMPEDE_OCCURRED(29),

    //powerups
    REMOVE_STAMP(30, RemoveStamp.class),
    STAMP_REMOVED(31, StampRemoved.class),
    POWERUP_ACTIVATED(32, PowerupActivated.class),

    //endgame
    RESULTS(22, Results.class),
    CHAT_STREAM(27, ChatStream.class),
    CHAT_UNAVAILABLE(28, ChatUnavailable.class),

    //leaderboard
    LEADERBOARD_REQUEST(26, LeaderboardResponse.class),

    //tutorial stages
    TUTORIAL_1_COMPLETE(33),
    TUTORIAL_2_COMPLETE(34)
    ;

    /**
     * Set once in either constructor and shared by every message created from this entry.
     */
    private Address address;
    /**
     * Stays null for entries built with the command-only constructor, and getModel then returns
     * null.
     */
    private Class<? extends Message> model;

    SpeedStampedeMessageMap(int command, Class<? extends Message> model) {
        this.address = new Address(GameEndpoint.SPEED_STAMPEDE.getID(), command);
        this.model = model;
    }

    SpeedStampedeMessageMap(int command) {
        this.address = new Address(GameEndpoint.SPEED_STAMPEDE.getID(), command);
    }

    /**
     * Returns a new header-only Message on each call, so body-less entries such as READY or LEAVE
     * can be sent without a dedicated class.
     */
    public Message getMessage() {
        return new Message(address);
    }

    /**
     * Same as getMessage, but wraps the address in a Request instead of a plain Message.
     */
    public Request getRequest() {
        return new Request(address);
    }

    @Override
    public Address getAddress() {
        return address;
    }

    @Override
    public Class<? extends Message> getModel() {
        return model;
    }

}
