package ie.ralvolin.thepryzmanor.nd.message.setup;

import ie.ralvolin.game.networking.message.Message;
import ie.ralvolin.thepryzmanor.nd.message.NameDropperMessageMap;

/**
 * Notification that the client's partner has readied up.
 * Sent: Upon partner readying up.
 */
public class PartnerReady extends Message {
    /**
     * The message carries no payload; its address alone identifies it.
     */
    public PartnerReady() {
        super(NameDropperMessageMap.PARTNER_READY.getAddress());
    }
}
