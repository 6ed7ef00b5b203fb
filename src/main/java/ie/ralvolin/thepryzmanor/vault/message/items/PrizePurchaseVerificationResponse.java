/*
 * Reads the items reported back after a prize purchase is checked, kept as refunded VaultItem
 * entries. deserialize reads the base response fields and then a list, which getRefundedItems
 * returns.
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

public class PrizePurchaseVerificationResponse extends Response
{
    private List<VaultItem> refunded;
    
    public PrizePurchaseVerificationResponse()
    {
        super(VaultMessageMap.PRIZE_PURCHASE_VERIFICATION_RESPONSE.getAddress());
    }
    
    @Override
    public void deserialize(Parcel p) throws ParcelUnderflowException, FieldTypeMismatchException
    {
        super.deserialize(p);
        
        // A fresh list per deserialize means a repeated call never mixes results. getRefundedItems
        // returns null before the first call.
        refunded = new ArrayList<VaultItem>();
        p.getList(refunded, VaultItem.class);
    }
    
    public List<VaultItem> getRefundedItems()
    {
        return refunded;
    }
}
