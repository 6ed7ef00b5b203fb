/*
 * A notice that decodes a single player ID after the base message fields and exposes it through a
 * getter.
 */
package ie.ralvolin.thepryzmanor.speed_stampede.message.setup;

import ie.ralvolin.game.networking.message.FieldTypeMismatchException;
import ie.ralvolin.game.networking.message.Message;
import ie.ralvolin.game.networking.message.Parcel;
import ie.ralvolin.game.networking.message.ParcelUnderflowException;
import ie.ralvolin.thepryzmanor.speed_stampede.message.SpeedStampedeMessageMap;

public class DecoysReady extends Message {
    protected int playerID;
    public DecoysReady() {
        super(SpeedStampedeMessageMap.DECOYS_READY.getAddress());
    }

    @Override
    public void deserialize(Parcel parcel) throws ParcelUnderflowException, FieldTypeMismatchException {
        super.deserialize(parcel);
        // The one integer after the base fields becomes the player ID. Until deserialize runs, the
        // ID stays 0.
        this.playerID = parcel.getInt();
    }

    public int getPlayerID() {
        return playerID;
    }
}
