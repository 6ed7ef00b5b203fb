/*
 * Outgoing message: the constructor stores the chosen player ID, and serialize writes it as one
 * int; there is no deserialize override.
 */
package ie.ralvolin.thepryzmanor.nd.message.matching;

import ie.ralvolin.game.networking.message.Message;
import ie.ralvolin.game.networking.message.Parcel;
import ie.ralvolin.game.networking.message.ParcelOverflowException;
import ie.ralvolin.thepryzmanor.nd.message.NameDropperMessageMap;

public class SelectPartner extends Message {


    protected int playerID;

    public SelectPartner(int playerID) {
        super(NameDropperMessageMap.SELECT_PARTNER.getAddress());
        this.playerID = playerID;
    }

    @Override
    public void serialize(Parcel parcel) throws ParcelOverflowException {
        // Writes only the ID, because the address is already set by the constructor's super call.
        parcel.putInt(playerID);
    }
}
