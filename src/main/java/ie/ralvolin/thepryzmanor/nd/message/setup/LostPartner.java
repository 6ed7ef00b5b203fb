package ie.ralvolin.thepryzmanor.nd.message.setup;

import ie.ralvolin.game.networking.message.Message;
import ie.ralvolin.thepryzmanor.nd.message.NameDropperMessageMap;

/**
 * Notification that the client's partner has disconnected.
 * Sent: Upon partner disconnection.
 */
public class LostPartner extends Message {
    /**
     * The message carries no payload; its address alone identifies it.
     */
    public LostPartner() {
        super(NameDropperMessageMap.LOST_PARTNER.getAddress());
    }
}
