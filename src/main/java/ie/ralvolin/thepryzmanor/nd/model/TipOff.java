/*
 * A Name Dropper powerup of the TIP_OFF type that reads the base powerup fields from a parcel and
 * then one integer, which it keeps as a character.
 */
package ie.ralvolin.thepryzmanor.nd.model;

import ie.ralvolin.game.networking.message.FieldTypeMismatchException;
import ie.ralvolin.game.networking.message.Parcel;
import ie.ralvolin.game.networking.message.ParcelUnderflowException;
import ie.ralvolin.thepryzmanor.core.message.GameEndpoint;
import ie.ralvolin.thepryzmanor.core.model.Powerup;

public class TipOff extends Powerup {
    protected char firstLetter;

    public TipOff() {
        super(PowerupType.TIP_OFF.getCode(), GameEndpoint.NAME_DROPPER);
    }

    public char getFirstLetter() {
        return firstLetter;
    }

    @Override
    public void deserialize(Parcel transportable) throws ParcelUnderflowException, FieldTypeMismatchException {
        super.deserialize(transportable);

        // The letter travels as an int and the cast keeps its low 16 bits, so 65 becomes 'A'; it
        // is read after the base fields.
        firstLetter = (char)transportable.getInt();
    }

}
