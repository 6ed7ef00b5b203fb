package ie.ralvolin.thepryzmanor.core.message;

import ie.ralvolin.game.networking.message.Message;
import ie.ralvolin.thepryzmanor.core.PlayerMessageMap;

/**
 * Description: Sent to player if they have not accepted the Terms and Conditions
 */
public class TermsAcceptRequired extends Message {

    /**
     * Has no payload. The address alone carries the meaning.
     */
    public TermsAcceptRequired() {
        super(PlayerMessageMap.TERMS_ACCEPT_REQUIRED.getAddress());
    }

}
