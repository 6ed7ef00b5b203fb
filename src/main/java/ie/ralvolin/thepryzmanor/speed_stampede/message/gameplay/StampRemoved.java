/*
 * An incoming notice that a stamp was removed. It is decoded as a stamp number following the
 * header, the same single-int body layout that RemoveStamp writes.
 */
package ie.ralvolin.thepryzmanor.speed_stampede.message.gameplay;

import ie.ralvolin.game.networking.message.FieldTypeMismatchException;
import ie.ralvolin.game.networking.message.Message;
import ie.ralvolin.game.networking.message.Parcel;
import ie.ralvolin.game.networking.message.ParcelUnderflowException;
import ie.ralvolin.thepryzmanor.speed_stampede.message.SpeedStampedeMessageMap;

public class StampRemoved extends Message {

    /**
     * Zero until deserialize runs.
     */
    protected int stamp;

    public StampRemoved() {
        super(SpeedStampedeMessageMap.STAMP_REMOVED.getAddress());
    }

    @Override
    public void deserialize(Parcel data) throws ParcelUnderflowException, FieldTypeMismatchException {
        super.deserialize(data);
        stamp = data.getInt();
    }

    public int getStamp() {
        return stamp;
    }

}
