/*
 * A response announcing that a player activated a powerup. It is decoded as a PowerupFactory
 * object followed by the player's ID.
 */
package ie.ralvolin.thepryzmanor.speed_stampede.message.gameplay;

import ie.ralvolin.game.networking.message.FieldTypeMismatchException;
import ie.ralvolin.game.networking.message.Parcel;
import ie.ralvolin.game.networking.message.ParcelUnderflowException;
import ie.ralvolin.game.networking.message.Response;
import ie.ralvolin.thepryzmanor.core.model.Powerup;
import ie.ralvolin.thepryzmanor.speed_stampede.message.SpeedStampedeMessageMap;
import ie.ralvolin.thepryzmanor.speed_stampede.model.PowerupFactory;

public class PowerupActivated extends Response {

    private PowerupFactory factory;
    private int playerID;

    public PowerupActivated(){
        super(SpeedStampedeMessageMap.POWERUP_ACTIVATED.getAddress());
    }

    @Override
    public void deserialize(Parcel data) throws ParcelUnderflowException, FieldTypeMismatchException {
        // The factory is read first and the ID second; the sender's layout must use the same
        // order.
        factory = data.getObject(PowerupFactory.class);
        playerID = data.getInt();
    }

    public Powerup getPowerup(){
        // Returns null when no factory was decoded; otherwise returns the Powerup the factory
        // yields.
        return factory == null ? null : factory.getPowerup();
    }

    public int getPlayerID() { return playerID; }
}
