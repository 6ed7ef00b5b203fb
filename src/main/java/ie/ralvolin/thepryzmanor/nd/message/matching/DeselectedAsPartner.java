/*
 * Incoming message that carries one int player ID; the constructor binds it to the
 * DESELECTED_AS_PARTNER address, deserialize fills the field, and getPlayerID returns it.
 */
package ie.ralvolin.thepryzmanor.nd.message.matching;

import ie.ralvolin.game.networking.message.FieldTypeMismatchException;
import ie.ralvolin.game.networking.message.Message;
import ie.ralvolin.game.networking.message.Parcel;
import ie.ralvolin.game.networking.message.ParcelUnderflowException;
import ie.ralvolin.thepryzmanor.nd.message.NameDropperMessageMap;

public class DeselectedAsPartner extends Message {

    protected int playerID;

    public DeselectedAsPartner() {
        super(NameDropperMessageMap.DESELECTED_AS_PARTNER.getAddress());
    }

    @Override
    public void deserialize(Parcel parcel) throws ParcelUnderflowException, FieldTypeMismatchException {
        // Reads exactly one int, so the field keeps its default of 0 until deserialize runs.
        playerID = parcel.getInt();
    }

    public int getPlayerID() {
        return playerID;
    }
}
