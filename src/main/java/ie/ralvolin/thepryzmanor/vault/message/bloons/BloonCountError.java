/*
 * Reads a bloon count error sent by the vault server. The constructor fixes the message address,
 * and deserialize reads one string after the base response fields.
 */
package ie.ralvolin.thepryzmanor.vault.message.bloons;

import ie.ralvolin.game.networking.message.FieldTypeMismatchException;
import ie.ralvolin.game.networking.message.Parcel;
import ie.ralvolin.game.networking.message.ParcelUnderflowException;
import ie.ralvolin.game.networking.message.Response;
import ie.ralvolin.thepryzmanor.vault.message.VaultMessageMap;

public class BloonCountError extends Response
{
    private String message;
    
    public BloonCountError()
    {
        super(VaultMessageMap.BLOON_COUNT_ERROR.getAddress());
    }
    
     @Override
    public void deserialize(Parcel p) throws FieldTypeMismatchException, ParcelUnderflowException
    {
        super.deserialize(p);
        // Read only after super.deserialize, matching the field order on the wire; getMessage
        // returns null until this runs.
        message = p.getString();
    }
    
    public String getMessage()
    {
        return message;
    }
}
