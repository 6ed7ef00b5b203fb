/*
 * Decodes a match result that holds an integer stream value followed by a list of players, read
 * after the base message fields. The getters return the stored values directly.
 */
package ie.ralvolin.thepryzmanor.speed_stampede.message.matching;

import ie.ralvolin.game.networking.message.FieldTypeMismatchException;
import ie.ralvolin.game.networking.message.Message;
import ie.ralvolin.game.networking.message.Parcel;
import ie.ralvolin.game.networking.message.ParcelUnderflowException;
import ie.ralvolin.thepryzmanor.speed_stampede.logic.SpeedStampedePlayer;
import ie.ralvolin.thepryzmanor.speed_stampede.message.SpeedStampedeMessageMap;

import java.util.ArrayList;
import java.util.List;

public class MatchResult extends Message {

    private int stream;
    private List<SpeedStampedePlayer> players;

    public MatchResult()
    {
        super(SpeedStampedeMessageMap.MATCH_RESULT.getAddress());
        // Must exist before deserialize, which fills this same list rather than replacing it, so
        // getPlayerList returns the filled instance.
        players = new ArrayList<>();
    }

    @Override
    public void deserialize(Parcel parcel)throws
            ParcelUnderflowException,
            FieldTypeMismatchException
    {
        super.deserialize(parcel);
        // The stream integer comes before the list in the parcel, so it is read first.
        this.stream = parcel.getInt();
        parcel.getList(this.players, SpeedStampedePlayer.class);
    }


    public int getSessionStream()
    {
        return this.stream;
    }
    public List<SpeedStampedePlayer> getPlayerList()
    {
        return this.players;
    }
}
