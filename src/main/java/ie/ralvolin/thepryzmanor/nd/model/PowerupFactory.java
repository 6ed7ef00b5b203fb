package ie.ralvolin.thepryzmanor.nd.model;

import ie.ralvolin.game.networking.core.Serializable;
import ie.ralvolin.game.networking.message.FieldTypeMismatchException;
import ie.ralvolin.game.networking.message.Parcel;
import ie.ralvolin.game.networking.message.ParcelOverflowException;
import ie.ralvolin.game.networking.message.ParcelUnderflowException;
import ie.ralvolin.thepryzmanor.core.message.GameEndpoint;
import ie.ralvolin.thepryzmanor.core.model.Powerup;

/**
 * This wrapper is only ever read. serialize writes nothing.
 */
public class PowerupFactory implements Serializable{
    private Powerup powerup;

    @Override
    public void serialize(Parcel transportable) throws ParcelOverflowException {}

    @Override
    public void deserialize(Parcel transportable) throws ParcelUnderflowException, FieldTypeMismatchException {
        // We read the code separately from the object in order to instantiate the correct class of Powerup
        PowerupType type = transportable.getCode(PowerupType.values(), PowerupType.TIP_OFF);

        switch (type) {
            case TIP_OFF:
                powerup = new TipOff();
                break;
            case LENGTH:
                powerup = new Length();
                break;
            // FREE_SKIP and INVALID have no subclass and become a plain Powerup carrying their own
            // code.
            default:
                powerup = new Powerup(type.getCode(), GameEndpoint.NAME_DROPPER);
                break;
        }

        // The Powerup deserializes itself so that its overridden implementation is used
        powerup.deserialize(transportable);
    }

    public Powerup getPowerup() {
        return powerup;
    }
}
