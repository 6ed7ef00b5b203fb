/*
 * Request that submits a player's guess for a round: the chosen option, a list of splits and an
 * optional powerup. serialize writes round, choice, splits and powerup in that fixed order. The
 * receiver has to read the fields in the same order.
 */
package ie.ralvolin.thepryzmanor.sol.message.gameplay;

import ie.ralvolin.game.networking.message.Parcel;
import ie.ralvolin.game.networking.message.ParcelOverflowException;
import ie.ralvolin.game.networking.message.Request;
import ie.ralvolin.thepryzmanor.core.message.GameEndpoint;
import ie.ralvolin.thepryzmanor.core.model.Powerup;
import ie.ralvolin.thepryzmanor.sol.message.SliceOfLifeMessageMap;
import ie.ralvolin.thepryzmanor.sol.model.Option;
import ie.ralvolin.thepryzmanor.sol.powerup.PowerupType;

import java.util.List;

public class GuessSubmission extends Request {
    private int round;
    private int choice;
    private List<Option.Split> splits;
    private Powerup powerup;

    public GuessSubmission(int round, int choice, List<Option.Split> splits, Powerup powerup) {
        super(SliceOfLifeMessageMap.GUESS_SUBMISSION.getAddress());
        this.round = round;
        this.choice = choice;
        this.splits = splits;
        this.powerup = powerup;
    }

    @Override
    public void serialize(Parcel parcel) throws ParcelOverflowException {
        parcel.putInt(round);
        parcel.putInt(choice);
        parcel.putList(splits);
        // A null powerup is replaced with one coded INVALID for the Slice of Life endpoint, so the
        // powerup bytes are always present on the wire. The replacement is stored in the field
        // itself, so later reads of powerup see it.
        if(powerup == null) {
            powerup = new Powerup(PowerupType.INVALID.getCode(), GameEndpoint.SLICE_OF_LIFE);
        }
        powerup.serialize(parcel);
    }
}
