/*
 * Request to discuss a session; serialize writes the session ID as one int, and that is the whole
 * payload.
 */
package ie.ralvolin.thepryzmanor.sol.message.setup;

import ie.ralvolin.game.networking.message.Parcel;
import ie.ralvolin.game.networking.message.ParcelOverflowException;
import ie.ralvolin.game.networking.message.Request;
import ie.ralvolin.thepryzmanor.sol.message.SliceOfLifeMessageMap;

public class DiscussRequest extends Request {
    private int sessionID;

    public DiscussRequest(int sessionID) {
        super(SliceOfLifeMessageMap.DISCUSS_REQUEST.getAddress());
        this.sessionID = sessionID;
    }

    @Override
    public void serialize(Parcel parcel) throws ParcelOverflowException {
        parcel.putInt(sessionID);
    }
}
