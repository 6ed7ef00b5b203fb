/*
 * An outgoing request holding a Pairing, which is written into the parcel after the request
 * header.
 */
package ie.ralvolin.thepryzmanor.speed_stampede.message.gameplay;

import ie.ralvolin.game.networking.message.Parcel;
import ie.ralvolin.game.networking.message.ParcelUnderflowException;
import ie.ralvolin.game.networking.message.Request;
import ie.ralvolin.thepryzmanor.speed_stampede.message.SpeedStampedeMessageMap;
import ie.ralvolin.thepryzmanor.speed_stampede.model.Pairing;

public class Guess extends Request {

    protected Pairing pairing;

    /**
     * pairing must be non-null, because serialize calls its serialize method directly.
     */
    public Guess(Pairing pairing) {
        super(SpeedStampedeMessageMap.GUESS.getAddress());
        this.pairing = pairing;
    }

    @Override
    public void serialize(Parcel data) throws ParcelUnderflowException {
        super.serialize(data);
        // The Pairing writes its own fields, so the body layout is whatever Pairing.serialize
        // produces.
        pairing.serialize(data);
    }

    public Pairing getPairing() {
        return pairing;
    }

}
