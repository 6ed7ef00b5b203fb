/*
 * Reads a list of VaultPowerup entries sent by the vault server. deserialize reads the base
 * response fields, then fills a new list from the parcel, and getPowerups hands that list to
 * callers.
 */
package ie.ralvolin.thepryzmanor.vault.message.items;

import ie.ralvolin.game.networking.message.FieldTypeMismatchException;
import ie.ralvolin.game.networking.message.Parcel;
import ie.ralvolin.game.networking.message.ParcelUnderflowException;
import ie.ralvolin.game.networking.message.Response;
import ie.ralvolin.thepryzmanor.vault.message.VaultMessageMap;
import ie.ralvolin.thepryzmanor.vault.model.VaultPowerup;

import java.util.ArrayList;
import java.util.List;

/**
 * Receive a list of powerups for a specific game
 * 
 * POWERUP_LIST_RESPONSE
 *
 */
public class PowerupListResponse extends Response
{
    private List<VaultPowerup> powerups;
    
    public PowerupListResponse()
    {
        super(VaultMessageMap.POWERUP_LIST_RESPONSE.getAddress());
    }

    @Override
    public void deserialize(Parcel p) throws ParcelUnderflowException, FieldTypeMismatchException
    {
        super.deserialize(p);
        
        // A new list is made on each deserialize, so a second call replaces the previous result.
        // Before any call, getPowerups returns null.
        powerups = new ArrayList<VaultPowerup>();
        // The element class tells the parcel which type to build for each list entry.
        p.getList(powerups, VaultPowerup.class);
    }
    
    public List<VaultPowerup> getPowerups()
    {
        return powerups;
    }

}
