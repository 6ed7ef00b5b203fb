/*
 * Message naming the avatar a player picked: after the base message fields it writes the chosen
 * entry, which serializes only its id.
 */
package ie.ralvolin.thepryzmanor.core.message;

import ie.ralvolin.game.networking.message.Message;
import ie.ralvolin.game.networking.message.Parcel;
import ie.ralvolin.game.networking.message.ParcelOverflowException;
import ie.ralvolin.thepryzmanor.core.PlayerMessageMap;

public class AvatarSelectRequest extends Message {
    
    private AvatarListResponse.AvatarListEntry avatar;
    
    /**
     * The entry is used directly by serialize, so it must be non-null by then.
     */
    public AvatarSelectRequest(AvatarListResponse.AvatarListEntry entry) {
        super(PlayerMessageMap.AVATAR_SELECT_REQUEST.getAddress());
        avatar = entry;
    }
    
    @Override
    public void serialize(Parcel target) throws ParcelOverflowException {
        super.serialize(target);
        avatar.serialize(target);
    }
    
}
