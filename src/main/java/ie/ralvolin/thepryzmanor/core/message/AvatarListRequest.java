/*
 * Request with no payload, sent to the avatar list request address.
 */
package ie.ralvolin.thepryzmanor.core.message;

import ie.ralvolin.game.networking.message.Request;
import ie.ralvolin.thepryzmanor.core.PlayerMessageMap;

public class AvatarListRequest extends Request {
        
    public AvatarListRequest() {
        super(PlayerMessageMap.AVATAR_LIST_REQUEST.getAddress());
    }
    
}
