/*
 * Incoming message carrying one TPMPlayer for the PLAYER_JOINED_FRIEND_POOL address; deserialize
 * decodes the whole player object from the parcel, and getPlayer returns it, or null before
 * deserialize has run.
 */
package ie.ralvolin.thepryzmanor.nd.message.matching;

import ie.ralvolin.game.networking.message.FieldTypeMismatchException;
import ie.ralvolin.game.networking.message.Message;
import ie.ralvolin.game.networking.message.Parcel;
import ie.ralvolin.game.networking.message.ParcelUnderflowException;
import ie.ralvolin.thepryzmanor.core.model.TPMPlayer;
import ie.ralvolin.thepryzmanor.nd.message.NameDropperMessageMap;

public class PlayerJoinedFriendPool extends Message {

    protected TPMPlayer player;

    public PlayerJoinedFriendPool() {
        super(NameDropperMessageMap.PLAYER_JOINED_FRIEND_POOL.getAddress());
    }

    @Override
    public void deserialize(Parcel parcel) throws ParcelUnderflowException, FieldTypeMismatchException {
        // Unlike PlayerLeftFriendPool, which reads only an int ID, this decodes a full TPMPlayer
        // through getObject.
        this.player = parcel.getObject(TPMPlayer.class);
    }

    public TPMPlayer getPlayer() {
        return player;
    }
}
