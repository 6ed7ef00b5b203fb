/*
 * Incoming message bound to the MATCH_PENDING address that carries a single int, which deserialize
 * reads into estimatedWait and getEstimatedWait returns.
 */
package ie.ralvolin.thepryzmanor.nd.message.matching;

import ie.ralvolin.game.networking.message.FieldTypeMismatchException;
import ie.ralvolin.game.networking.message.Message;
import ie.ralvolin.game.networking.message.Parcel;
import ie.ralvolin.game.networking.message.ParcelUnderflowException;
import ie.ralvolin.thepryzmanor.nd.message.NameDropperMessageMap;

public class MatchPending extends Message {

    private int estimatedWait;

    public MatchPending() {
        super(NameDropperMessageMap.MATCH_PENDING.getAddress());
    }

    @Override
    public void deserialize(Parcel parcel) throws ParcelUnderflowException, FieldTypeMismatchException {
        // The int is stored as read with no range check, so a zero or negative value passes
        // straight through to getEstimatedWait.
        this.estimatedWait = parcel.getInt();
    }

    public int getEstimatedWait() {
        return estimatedWait;
    }
}
