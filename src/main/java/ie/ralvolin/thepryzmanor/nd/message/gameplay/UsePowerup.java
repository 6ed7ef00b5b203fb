/*
 * Outgoing powerup request sent on the POWERUP address, the same address PowerupActivated is tied
 * to.
 */
package ie.ralvolin.thepryzmanor.nd.message.gameplay;

import ie.ralvolin.game.networking.message.Message;
import ie.ralvolin.game.networking.message.Parcel;
import ie.ralvolin.game.networking.message.ParcelOverflowException;
import ie.ralvolin.thepryzmanor.core.model.Powerup;
import ie.ralvolin.thepryzmanor.nd.message.NameDropperMessageMap;

public class UsePowerup extends Message {
	protected Powerup powerup;
	
	public UsePowerup(Powerup powerup) {
		super(NameDropperMessageMap.POWERUP.getAddress());
		this.powerup = powerup;
	}
	
	@Override
	public void serialize(Parcel p) throws ParcelOverflowException {
		// Hands the whole payload to the powerup's own serialize, so the parcel layout is whatever
		// Powerup writes.
		powerup.serialize(p);
	}
}
