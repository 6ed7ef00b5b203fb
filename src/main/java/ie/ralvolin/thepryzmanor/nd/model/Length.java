/*
 * A Name Dropper powerup of the LENGTH type that reads the base powerup fields from a parcel and
 * then a list of integers holding word lengths.
 */
package ie.ralvolin.thepryzmanor.nd.model;

import ie.ralvolin.game.networking.message.FieldTypeMismatchException;
import ie.ralvolin.game.networking.message.Parcel;
import ie.ralvolin.game.networking.message.ParcelUnderflowException;
import ie.ralvolin.thepryzmanor.core.message.GameEndpoint;
import ie.ralvolin.thepryzmanor.core.model.Powerup;

import java.util.List;

public class Length extends Powerup {
    protected List<Integer> wordLengths;

    public Length() {
        super(PowerupType.LENGTH.getCode(), GameEndpoint.NAME_DROPPER);
    }

    public List<Integer> getWordLengths() {
        return wordLengths;
    }

    @Override
    public void deserialize(Parcel transportable) throws ParcelUnderflowException, FieldTypeMismatchException {
        super.deserialize(transportable);

        // The list is read after the base fields, so it must come last in the parcel; until
        // deserialize runs, wordLengths is null.
        wordLengths = transportable.getIntList();
    }
}
