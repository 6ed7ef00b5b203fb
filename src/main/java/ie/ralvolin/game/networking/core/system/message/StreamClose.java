/*
 * Asks the peer to close a stream; it is addressed to STREAM_CLOSE and carries the stream id as
 * its only payload.
 */
package ie.ralvolin.game.networking.core.system.message;

import ie.ralvolin.game.networking.core.system.SystemMessageMap;
import ie.ralvolin.game.networking.message.Message;
import ie.ralvolin.game.networking.message.Parcel;
import ie.ralvolin.game.networking.message.ParcelOverflowException;

public class StreamClose extends Message {
    private int id;

    public StreamClose(int id) {
        super(SystemMessageMap.STREAM_CLOSE.getAddress());
        this.id = id;
    }

    @Override
    public void serialize(Parcel parcel) throws ParcelOverflowException {
        // Only the id is written, so the reader must expect a single int.
        parcel.putInt(this.id);
    }
}
