/*
 * Reads the list of invitable VaultItem entries sent by the vault server. The list is made in the
 * constructor and filled by deserialize after the base response fields.
 */
package ie.ralvolin.thepryzmanor.vault.message.items;

import ie.ralvolin.game.networking.message.FieldTypeMismatchException;
import ie.ralvolin.game.networking.message.Parcel;
import ie.ralvolin.game.networking.message.ParcelUnderflowException;
import ie.ralvolin.game.networking.message.Response;
import ie.ralvolin.thepryzmanor.vault.message.VaultMessageMap;
import ie.ralvolin.thepryzmanor.vault.model.VaultItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Receive a list of invitable items from the server.
 * INVITE_LIST_RESPONSE
 * 
 *
 */
public class VaultInviteListResponse extends Response
{
    private List<VaultItem> items;
    
    public VaultInviteListResponse()
    {
        super(VaultMessageMap.INVITE_LIST_RESPONSE.getAddress());
        // Made here rather than in deserialize, so getItems never returns null, even before any
        // message is read.
        items = new ArrayList<VaultItem>();
    }
    
    @Override
    public void deserialize(Parcel p) throws FieldTypeMismatchException, ParcelUnderflowException
    {
        super.deserialize(p);
        p.getList(items, VaultItem.class);
    }
    
    public List<VaultItem> getItems()
    {
        // This is the same list object that deserialize fills, so callers share it with this
        // message.
        return items;
    }
}
