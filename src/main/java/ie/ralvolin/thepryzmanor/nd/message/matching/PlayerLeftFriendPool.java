/*
 * Incoming message for the PLAYER_LEFT_FRIEND_POOL address that carries only the int ID of a
 * player; deserialize reads it and getPlayerID returns it.
 */
package ie.ralvolin.thepryzmanor.nd.message.matching;

import ie.ralvolin.game.networking.message.FieldTypeMismatchException;
import ie.ralvolin.game.networking.message.Message;
import ie.ralvolin.game.networking.message.Parcel;
import ie.ralvolin.game.networking.message.ParcelUnderflowException;
import ie.ralvolin.thepryzmanor.nd.message.NameDropperMessageMap;

public class PlayerLeftFriendPool extends Message {

    protected int playerID;

    public PlayerLeftFriendPool() {
        super(NameDropperMessageMap.PLAYER_LEFT_FRIEND_POOL.getAddress());
    }

    @Override
    public void deserialize(Parcel parcel) throws ParcelUnderflowException, FieldTypeMismatchException {
        // Only an int is read, so the player is named by ID alone and no TPMPlayer object is
        // decoded.
        this.playerID = parcel.getInt();
    }

    public int getPlayerID() {
        return playerID;
    }
}
