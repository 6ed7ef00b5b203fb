/*
 * A Response rather than a plain Message, bound to the GET_LEADERBOARD address; deserialize builds
 * a fresh Leaderboard and lets it read its own fields from the parcel, and getLeaderboard returns
 * that object.
 */
package ie.ralvolin.thepryzmanor.nd.message.result;

import ie.ralvolin.game.networking.message.FieldTypeMismatchException;
import ie.ralvolin.game.networking.message.Parcel;
import ie.ralvolin.game.networking.message.ParcelUnderflowException;
import ie.ralvolin.game.networking.message.Response;
import ie.ralvolin.thepryzmanor.core.model.Leaderboard;
import ie.ralvolin.thepryzmanor.nd.message.NameDropperMessageMap;

public class LeaderboardResponse extends Response {

    protected Leaderboard leaderboard;

    public LeaderboardResponse(){
        super(NameDropperMessageMap.GET_LEADERBOARD.getAddress());
    }

    @Override
    public void deserialize(Parcel parcel) throws ParcelUnderflowException, FieldTypeMismatchException {
        // A new Leaderboard is made on every deserialize call, so one returned earlier by
        // getLeaderboard is left unchanged by a later read.
        leaderboard = new Leaderboard();
        leaderboard.deserialize(parcel);
    }

    public Leaderboard getLeaderboard() {
        return leaderboard;
    }
}
