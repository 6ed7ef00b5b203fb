/*
 * Incoming message holding a list of TPMPlayer objects, bound to the FRIEND_POOL_LIST address;
 * deserialize has the parcel fill the list, and getPlayerList returns that same list object.
 */
package ie.ralvolin.thepryzmanor.nd.message.matching;

import ie.ralvolin.game.networking.message.FieldTypeMismatchException;
import ie.ralvolin.game.networking.message.Message;
import ie.ralvolin.game.networking.message.Parcel;
import ie.ralvolin.game.networking.message.ParcelUnderflowException;
import ie.ralvolin.thepryzmanor.core.model.TPMPlayer;
import ie.ralvolin.thepryzmanor.nd.message.NameDropperMessageMap;

import java.util.ArrayList;
import java.util.List;

public class FriendPoolList extends Message {

    protected List<TPMPlayer> playerList = new ArrayList<TPMPlayer>();

    public FriendPoolList() {
        super(NameDropperMessageMap.FRIEND_POOL_LIST.getAddress());
    }

    @Override
    public void deserialize(Parcel parcel) throws ParcelUnderflowException, FieldTypeMismatchException {
        // getList writes into the list created with this object rather than returning a new one,
        // so a reference taken from getPlayerList points at the same instance.
        parcel.getList(playerList, TPMPlayer.class);
    }

    public List<TPMPlayer> getPlayerList() {
        return playerList;
    }
}
