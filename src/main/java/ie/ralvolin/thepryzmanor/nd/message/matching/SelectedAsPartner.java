/*
 * Incoming message for the SELECTED_AS_PARTNER address with the same shape as DeselectedAsPartner:
 * deserialize reads one int player ID, and getPlayerID returns it.
 */
package ie.ralvolin.thepryzmanor.nd.message.matching;

import ie.ralvolin.game.networking.message.FieldTypeMismatchException;
import ie.ralvolin.game.networking.message.Message;
import ie.ralvolin.game.networking.message.Parcel;
import ie.ralvolin.game.networking.message.ParcelUnderflowException;
import ie.ralvolin.thepryzmanor.nd.message.NameDropperMessageMap;

public class SelectedAsPartner extends Message {

    protected int playerID;

    public SelectedAsPartner() {
        super(NameDropperMessageMap.SELECTED_AS_PARTNER.getAddress());
    }

    @Override
    public void deserialize(Parcel parcel) throws ParcelUnderflowException, FieldTypeMismatchException {
        // Reads one int and nothing more, so any further bytes in the parcel are left unread.
        playerID = parcel.getInt();
    }

    public int getPlayerID() {
        return playerID;
    }
}
