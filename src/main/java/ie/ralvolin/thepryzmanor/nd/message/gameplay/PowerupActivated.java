/*
 * Decodes a powerup activation as a PowerupFactory object, a player object and an int pause value,
 * read in that order.
 */
package ie.ralvolin.thepryzmanor.nd.message.gameplay;

import ie.ralvolin.game.networking.message.FieldTypeMismatchException;
import ie.ralvolin.game.networking.message.Message;
import ie.ralvolin.game.networking.message.Parcel;
import ie.ralvolin.game.networking.message.ParcelUnderflowException;
import ie.ralvolin.thepryzmanor.core.model.Powerup;
import ie.ralvolin.thepryzmanor.core.model.TPMPlayer;
import ie.ralvolin.thepryzmanor.nd.message.NameDropperMessageMap;
import ie.ralvolin.thepryzmanor.nd.model.PowerupFactory;

public class PowerupActivated extends Message {
	private PowerupFactory factory;
	protected TPMPlayer player;
	protected float pause;
	
	public PowerupActivated() {
		super(NameDropperMessageMap.POWERUP.getAddress());
	}
	
	/**
	 * Returns null when no factory was decoded, otherwise the powerup the factory produces.
	 */
	public Powerup getPowerup() {
		return factory == null ? null : factory.getPowerup();
	}
	
	public TPMPlayer getPlayer() {
		return player;
	}
	
	public float getPause() {
		return pause;
	}
	
	@Override
	public void deserialize(Parcel p) throws ParcelUnderflowException, FieldTypeMismatchException {
		factory = p.getObject(PowerupFactory.class);
		player = p.getObject(TPMPlayer.class);
		// The int is divided by 1000.0f in float arithmetic, so 1500 becomes 1.5 rather than being
		// truncated to 1.
		pause = p.getInt() / 1000.0f;
	}
}
