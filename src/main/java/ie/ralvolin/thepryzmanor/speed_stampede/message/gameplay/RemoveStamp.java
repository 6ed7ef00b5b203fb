/*
 * An outgoing message naming one stamp to remove, written as a single int after the header.
 */
package ie.ralvolin.thepryzmanor.speed_stampede.message.gameplay;

import ie.ralvolin.game.networking.message.Message;
import ie.ralvolin.game.networking.message.Parcel;
import ie.ralvolin.game.networking.message.ParcelUnderflowException;
import ie.ralvolin.thepryzmanor.speed_stampede.message.SpeedStampedeMessageMap;

public class RemoveStamp extends Message {

    protected int stamp;

    public RemoveStamp(int stamp) {
        super(SpeedStampedeMessageMap.REMOVE_STAMP.getAddress());
        this.stamp = stamp;
    }

    @Override
    public void serialize(Parcel data) throws ParcelUnderflowException {
        super.serialize(data);
        // The stamp number is the entire body.
        data.putInt(stamp);
    }

}
