/*
 * Response holding today's round and the previous round, either of which may be absent. The have
 * methods test for null, so callers should check them before using the matching getter.
 */
package ie.ralvolin.thepryzmanor.sol.message.setup;

import ie.ralvolin.game.networking.message.FieldTypeMismatchException;
import ie.ralvolin.game.networking.message.Parcel;
import ie.ralvolin.game.networking.message.ParcelUnderflowException;
import ie.ralvolin.game.networking.message.Response;
import ie.ralvolin.thepryzmanor.sol.message.SliceOfLifeMessageMap;
import ie.ralvolin.thepryzmanor.sol.model.Round;

public class TodaysGameResponse extends Response {
    private Round previous;
    private Round today;

    public TodaysGameResponse() {
        super(SliceOfLifeMessageMap.TODAYS_GAME_RESPONSE.getAddress());
    }

    @Override
    public void deserialize(Parcel parcel) throws FieldTypeMismatchException, ParcelUnderflowException {
        // Today is read before previous; the server must write the two rounds in this same order.
        today = parcel.getObject(Round.class);
        previous = parcel.getObject(Round.class);
    }

    public boolean haveTodaysGame() {
        return (today != null);
    }

    public Round getTodaysGame() { return today; }

    public boolean havePreviousGame() { return (previous != null); }

    public Round getPreviousGame() { return previous; }
}
