/*
 * Message that reports a round's results as viewed; its whole payload is the round number, written
 * as one int.
 */
package ie.ralvolin.thepryzmanor.sol.message.gameplay;

import ie.ralvolin.game.networking.message.Message;
import ie.ralvolin.game.networking.message.Parcel;
import ie.ralvolin.game.networking.message.ParcelOverflowException;
import ie.ralvolin.thepryzmanor.sol.message.SliceOfLifeMessageMap;

public class ViewedResults extends Message {
    protected int round;

    public ViewedResults(int round) {
        super(SliceOfLifeMessageMap.VIEWED_ROUND.getAddress());
        this.round = round;
    }

    @Override
    public void serialize(Parcel parcel) throws ParcelOverflowException {
        parcel.putInt(round);
    }
}
