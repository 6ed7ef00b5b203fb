/*
 * Builds an outgoing request for the powerups of one game endpoint. The endpoint is held from
 * construction and written by serialize after the base request fields.
 */
package ie.ralvolin.thepryzmanor.vault.message.items;

import ie.ralvolin.game.networking.message.Parcel;
import ie.ralvolin.game.networking.message.ParcelOverflowException;
import ie.ralvolin.game.networking.message.Request;
import ie.ralvolin.thepryzmanor.core.message.GameEndpoint;
import ie.ralvolin.thepryzmanor.vault.message.VaultMessageMap;

/**
 * Request the list of powerups for a specific game
 * POWERUP_GAME_LIST_REQUEST
 * 
 *
 */
public class PowerupGameListRequest extends Request
{
    private GameEndpoint game;
    
    public PowerupGameListRequest(GameEndpoint game)
    {
        super(VaultMessageMap.POWERUP_GAME_LIST_REQUEST.getAddress());
        this.game = game;
    }
    
    @Override
    public void serialize(Parcel p) throws ParcelOverflowException
    {
        super.serialize(p);
        // The endpoint goes out as its numeric code after the base request fields, so the receiver
        // reads them in that order.
        p.putCode(game);
    }
}
