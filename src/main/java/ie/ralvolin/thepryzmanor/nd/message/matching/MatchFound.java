/*
 * Incoming message that names a partner: deserialize reads a TPMPlayer object and then an int
 * session stream ID, in that order, and the two getters return them.
 */
package ie.ralvolin.thepryzmanor.nd.message.matching;

import ie.ralvolin.game.networking.message.FieldTypeMismatchException;
import ie.ralvolin.game.networking.message.Message;
import ie.ralvolin.game.networking.message.Parcel;
import ie.ralvolin.game.networking.message.ParcelUnderflowException;
import ie.ralvolin.thepryzmanor.core.model.TPMPlayer;
import ie.ralvolin.thepryzmanor.nd.message.NameDropperMessageMap;

public class MatchFound extends Message {

    protected TPMPlayer partner;
    protected int sessionStreamID;

    public MatchFound() {
        super(NameDropperMessageMap.MATCH_FOUND.getAddress());
    }

    @Override
    public void deserialize(Parcel parcel) throws ParcelUnderflowException, FieldTypeMismatchException {
        // The order in the parcel is fixed: the partner object must come before the stream ID int,
        // or the reads would be misaligned.
        this.partner = parcel.getObject(TPMPlayer.class);
        this.sessionStreamID = parcel.getInt();
    }

    public TPMPlayer getPartner() {
        return partner;
    }

    public int getSessionStreamID() {
        return sessionStreamID;
    }
}
