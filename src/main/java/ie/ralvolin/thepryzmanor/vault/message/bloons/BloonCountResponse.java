/*
 * Reads the player's bloon count from the vault server. The constructor fixes the message address,
 * and deserialize reads a single int after the base response fields.
 */
package ie.ralvolin.thepryzmanor.vault.message.bloons;

import ie.ralvolin.game.networking.message.FieldTypeMismatchException;
import ie.ralvolin.game.networking.message.Parcel;
import ie.ralvolin.game.networking.message.ParcelUnderflowException;
import ie.ralvolin.game.networking.message.Response;
import ie.ralvolin.thepryzmanor.vault.message.VaultMessageMap;

public class BloonCountResponse extends Response
{
    private int bloons;
    
    public BloonCountResponse()
    {
        super(VaultMessageMap.BLOON_COUNT_RESPONSE.getAddress());
    }
    
    @Override
    public void deserialize(Parcel p) throws FieldTypeMismatchException, ParcelUnderflowException
    {
        super.deserialize(p);
        // Read after the base fields to keep the wire order; getBloonCount returns 0 until
        // deserialize has run.
        bloons = p.getInt();
    }
    
    public int getBloonCount()
    {
        return bloons;
    }
}
