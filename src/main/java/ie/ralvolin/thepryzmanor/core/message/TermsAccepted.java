/*
 * Message with no payload, sent to the terms-accepted address.
 */
package ie.ralvolin.thepryzmanor.core.message;

import ie.ralvolin.game.networking.message.Message;
import ie.ralvolin.thepryzmanor.core.PlayerMessageMap;

public class TermsAccepted extends Message {
    
    public TermsAccepted() {
        super(PlayerMessageMap.TERMS_ACCEPTED.getAddress());
    }
    
}
