/*
 * Response carrying the player's email address, read as one string after the base response fields.
 */
package ie.ralvolin.thepryzmanor.core.message;

import ie.ralvolin.game.networking.message.FieldTypeMismatchException;
import ie.ralvolin.game.networking.message.Parcel;
import ie.ralvolin.game.networking.message.ParcelUnderflowException;
import ie.ralvolin.game.networking.message.Response;
import ie.ralvolin.thepryzmanor.core.PlayerMessageMap;

/**
 * 
 * Message Format:
 *   String: Email
 */
public class PlayerEmailResponse extends Response {
    
    /**
     * Null until deserialize has run.
     */
    private String email;
    
    public PlayerEmailResponse() {
        super(PlayerMessageMap.PLAYER_EMAIL_RESPONSE.getAddress());
    }
    
    @Override
    public void deserialize(Parcel source) throws FieldTypeMismatchException, ParcelUnderflowException {
        super.deserialize(source);
        
        email = source.getString();
    }
    
    public String getEmail() {
        return email;
    }
    
}
