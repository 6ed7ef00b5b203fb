/*
 * Decodes a matching reply into a list of players and an integer wait estimate, read after the
 * base response fields. The constructor creates the list so that deserialize can fill it in place.
 */
package ie.ralvolin.thepryzmanor.speed_stampede.message.matching;

import ie.ralvolin.game.networking.message.FieldTypeMismatchException;
import ie.ralvolin.game.networking.message.Parcel;
import ie.ralvolin.game.networking.message.ParcelUnderflowException;
import ie.ralvolin.game.networking.message.Response;
import ie.ralvolin.thepryzmanor.core.model.TPMPlayer;
import ie.ralvolin.thepryzmanor.speed_stampede.message.SpeedStampedeMessageMap;

import java.util.ArrayList;
import java.util.List;

public class MatchResponse extends Response {

    private List<TPMPlayer> matchingPlayers;
    private int waitEstimate;

    public MatchResponse()
    {
        super(SpeedStampedeMessageMap.MATCH_RESPONSE.getAddress());
        // Created here because deserialize hands this list to getList instead of assigning a new
        // one, so the list must exist before any decode.
        this.matchingPlayers = new ArrayList<TPMPlayer>();
    }

    @Override
    public void deserialize(Parcel parcel)throws
            ParcelUnderflowException,
            FieldTypeMismatchException
    {
        super.deserialize(parcel);
        // The player list comes before the wait estimate in the parcel, and each read takes the
        // next value, so swapping these reads would misplace both.
        parcel.getList(matchingPlayers,TPMPlayer.class);
        this.waitEstimate = parcel.getInt();
    }

    public List<TPMPlayer> getMatchedPlayers(){
        return this.matchingPlayers;
    }

    public int getWaitEstimate(){
        return this.waitEstimate;
    }
}
