/*
 * Reports that a stamp was found, carrying the points as one int after the header.
 */
package ie.ralvolin.thepryzmanor.speed_stampede.message.gameplay;

import ie.ralvolin.game.networking.message.FieldTypeMismatchException;
import ie.ralvolin.game.networking.message.Message;
import ie.ralvolin.game.networking.message.Parcel;
import ie.ralvolin.game.networking.message.ParcelUnderflowException;
import ie.ralvolin.thepryzmanor.speed_stampede.message.SpeedStampedeMessageMap;

public class StampFound extends Message {

    protected int points;

    public StampFound() {
        super(SpeedStampedeMessageMap.STAMP_FOUND.getAddress());
    }

    /**
     * Builds the message locally with the points already set, without parsing.
     */
    public StampFound(int points) {
        super(SpeedStampedeMessageMap.STAMP_FOUND.getAddress());
        this.points = points;
    }

    @Override
    public void deserialize(Parcel data) throws ParcelUnderflowException, FieldTypeMismatchException {
        // The header is read before points because it comes first in the parcel.
        super.deserialize(data);
        points = data.getInt();
    }

    public int getPoints() {
        return points;
    }

}
