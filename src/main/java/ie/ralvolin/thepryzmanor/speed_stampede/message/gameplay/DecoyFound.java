/*
 * Reports that a decoy was found, carrying the stamp number and the points, read as two ints in
 * that order.
 */
package ie.ralvolin.thepryzmanor.speed_stampede.message.gameplay;

import ie.ralvolin.game.networking.message.FieldTypeMismatchException;
import ie.ralvolin.game.networking.message.Message;
import ie.ralvolin.game.networking.message.Parcel;
import ie.ralvolin.game.networking.message.ParcelUnderflowException;
import ie.ralvolin.thepryzmanor.speed_stampede.message.SpeedStampedeMessageMap;

public class DecoyFound extends Message {

    protected int stamp;
    protected int points;

    public DecoyFound() {
        super(SpeedStampedeMessageMap.DECOY_FOUND.getAddress());
    }

    /**
     * Builds the message directly with both fields set, bypassing deserialize.
     */
    public DecoyFound(int stamp, int points) {
        super(SpeedStampedeMessageMap.DECOY_FOUND.getAddress());
        this.stamp = stamp;
        this.points = points;
    }

    @Override
    public void deserialize(Parcel data) throws ParcelUnderflowException, FieldTypeMismatchException {
        // Order matters: header, then stamp, then points. Both values are ints, so swapping the
        // two reads would silently exchange them.
        super.deserialize(data);
        stamp = data.getInt();
        points = data.getInt();
    }

    public int getStamp() {
        return stamp;
    }

    public int getPoints() {
        return points;
    }

}
