/*
 * Holds the end-of-game results as a list of PlayerResult objects decoded from the body, and lets
 * a caller look up a single player's entry.
 */
package ie.ralvolin.thepryzmanor.speed_stampede.message.endgame;

import ie.ralvolin.game.networking.message.FieldTypeMismatchException;
import ie.ralvolin.game.networking.message.Message;
import ie.ralvolin.game.networking.message.Parcel;
import ie.ralvolin.game.networking.message.ParcelUnderflowException;
import ie.ralvolin.thepryzmanor.core.model.TPMPlayer;
import ie.ralvolin.thepryzmanor.speed_stampede.message.SpeedStampedeMessageMap;
import ie.ralvolin.thepryzmanor.speed_stampede.model.PlayerResult;

import java.util.ArrayList;
import java.util.List;

public class Results extends Message {

    /**
     * Null after the no-argument constructor until deserialize replaces it with a fresh list.
     */
    protected List<PlayerResult> results;

    public Results() {
        super(SpeedStampedeMessageMap.RESULTS.getAddress());
    }

    public Results(List<PlayerResult> results) {
        super(SpeedStampedeMessageMap.RESULTS.getAddress());
        this.results = results;
    }

    @Override
    public void deserialize(Parcel data) throws ParcelUnderflowException, FieldTypeMismatchException {
        super.deserialize(data);
        // A new list is created on each decode, so entries from an earlier parse are never mixed
        // in.
        results = new ArrayList<>();
        data.getList(results, PlayerResult.class);
    }

    /**
     * Searches linearly, comparing PlayerResult.getPlayerID with player.getID. It returns the
     * first match, or null when the player has no entry. Requires results to be set first, either
     * by deserialize or by the list constructor.
     */
    public PlayerResult getPlayerResult(TPMPlayer player){
        for(int i = 0; i < results.size(); i++){
            if (results.get(i).getPlayerID() == player.getID())
                return results.get(i);
        }
        return null;
    }

    public List<PlayerResult> getResults() {
        return results;
    }

}
