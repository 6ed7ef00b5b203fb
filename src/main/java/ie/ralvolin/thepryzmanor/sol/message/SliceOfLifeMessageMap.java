/*
 * Maps each Slice of Life message kind to a network address and to the message class that models
 * it. Each constant builds its Address from the SLICE_OF_LIFE endpoint ID and its own command
 * number, 0 to 9. Every message class in this package passes its constant's getAddress() to its
 * superclass constructor, so the address is what ties an instance to its entry.
 */
package ie.ralvolin.thepryzmanor.sol.message;

import ie.ralvolin.game.networking.message.Message;
import ie.ralvolin.game.networking.message.MessageMap;
import ie.ralvolin.game.networking.routing.Address;
import ie.ralvolin.thepryzmanor.core.message.GameEndpoint;
import ie.ralvolin.thepryzmanor.sol.message.gameplay.GuessSubmission;
import ie.ralvolin.thepryzmanor.sol.message.gameplay.SubmissionResponse;
import ie.ralvolin.thepryzmanor.sol.message.gameplay.ViewedResults;
import ie.ralvolin.thepryzmanor.sol.message.setup.ChatStream;
import ie.ralvolin.thepryzmanor.sol.message.setup.DiscussRequest;
import ie.ralvolin.thepryzmanor.sol.message.setup.DiscussionUnavailable;
import ie.ralvolin.thepryzmanor.sol.message.setup.PastGamesRequest;
import ie.ralvolin.thepryzmanor.sol.message.setup.PastGamesResponse;
import ie.ralvolin.thepryzmanor.sol.message.setup.TodaysGameRequest;
import ie.ralvolin.thepryzmanor.sol.message.setup.TodaysGameResponse;

public enum SliceOfLifeMessageMap implements MessageMap.Entry {
    TODAYS_GAME_REQUEST(0, TodaysGameRequest.class), TODAYS_GAME_RESPONSE(1, TodaysGameResponse.class),
    PAST_GAMES_REQUEST(2, PastGamesRequest.class), PAST_GAMES_RESPONSE(3, PastGamesResponse.class),
    GUESS_SUBMISSION(4, GuessSubmission.class), SUBMISSION_RESPONSE(5, SubmissionResponse.class), VIEWED_ROUND(6, ViewedResults.class),
    DISCUSS_REQUEST(7, DiscussRequest.class), DISCUSSION_UNAVAILABLE(8, DiscussionUnavailable.class),
    CHAT_STREAM(9, ChatStream.class);

    private Address address;
    private Class<? extends Message> model;

    /**
     * The command number is paired with the endpoint ID here. If two constants used the same
     * number, their addresses would be built from the same pair of values, so each number must
     * stay distinct.
     */
    SliceOfLifeMessageMap(int command, Class<? extends Message> model) {
        this.address = new Address(GameEndpoint.SLICE_OF_LIFE.getID(), command);
        this.model = model;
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
