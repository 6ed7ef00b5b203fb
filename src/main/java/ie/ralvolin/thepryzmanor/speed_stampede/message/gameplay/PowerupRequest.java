/*
 * An outgoing request to use a powerup. It is sent on the POWERUP_ACTIVATED address, the same one
 * PowerupActivated responses use, and the powerup's own serialization forms the body.
 */
package ie.ralvolin.thepryzmanor.speed_stampede.message.gameplay;

import ie.ralvolin.game.networking.message.Parcel;
import ie.ralvolin.game.networking.message.ParcelOverflowException;
import ie.ralvolin.game.networking.message.Request;
import ie.ralvolin.thepryzmanor.core.model.Powerup;
import ie.ralvolin.thepryzmanor.speed_stampede.message.SpeedStampedeMessageMap;

public class PowerupRequest extends Request {

    private Powerup powerup;

    public PowerupRequest(Powerup powerup) {
        super(SpeedStampedeMessageMap.POWERUP_ACTIVATED.getAddress());
        this.powerup = powerup;
    }

    @Override
    public void serialize(Parcel data) throws ParcelOverflowException {
        super.serialize(data);
        // powerup must be non-null here; its serialize writes the powerup's fields after the
        // header.
        powerup.serialize(data);
    }
}
