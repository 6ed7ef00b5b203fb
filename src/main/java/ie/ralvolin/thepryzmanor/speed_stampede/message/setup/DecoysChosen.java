/*
 * A request that sends the chosen decoy pairings. It only writes data: it serializes the base
 * request fields, then the pairing list.
 */
package ie.ralvolin.thepryzmanor.speed_stampede.message.setup;

import ie.ralvolin.game.networking.message.Parcel;
import ie.ralvolin.game.networking.message.ParcelUnderflowException;
import ie.ralvolin.game.networking.message.Request;
import ie.ralvolin.thepryzmanor.speed_stampede.message.SpeedStampedeMessageMap;
import ie.ralvolin.thepryzmanor.speed_stampede.model.Pairing;

import java.util.List;

public class DecoysChosen extends Request {
    protected List<Pairing> decoys;

    /**
     * Leaves decoys unset (null); only the other constructor supplies the list that serialize
     * writes.
     */
    public DecoysChosen() {
        super(SpeedStampedeMessageMap.DECOYS_CHOSEN.getAddress());
    }


    public DecoysChosen(List<Pairing> decoys) {
        super(SpeedStampedeMessageMap.DECOYS_CHOSEN.getAddress());
        this.decoys = decoys;
    }

    /** {@inheritDoc }*/
    @Override
    public void serialize(Parcel parcel) throws ParcelUnderflowException {
        super.serialize(parcel);
        // Writes the list exactly as it was handed to the constructor, after the base fields.
        parcel.putList(this.decoys);
    }

    public List<Pairing> getDecoys() {
        return decoys;
    }
}
