/*
 * Builds an outgoing request to buy a VaultItem. It holds the item and a quantity, and serialize
 * writes the item's own fields and then the quantity after the base request fields.
 */
package ie.ralvolin.thepryzmanor.vault.message.transactions;

import ie.ralvolin.game.networking.message.Parcel;
import ie.ralvolin.game.networking.message.ParcelOverflowException;
import ie.ralvolin.game.networking.message.Request;
import ie.ralvolin.thepryzmanor.vault.message.VaultMessageMap;
import ie.ralvolin.thepryzmanor.vault.model.VaultItem;

/**
 * Request to purchase a VaultItem
 * PURCHASE_REQUEST
 * 
 *
 */
public class VaultPurchaseRequest extends Request
{
    private VaultItem item;
    private int quantity;
    
    public VaultPurchaseRequest(VaultItem item, int quantity)
    {
        super(VaultMessageMap.PURCHASE_REQUEST.getAddress());
        this.item = item;
        this.quantity = quantity;
    }
    
    public VaultPurchaseRequest(VaultItem item)
    {
        // Buying a single item is the common case, so quantity defaults to 1.
        this(item, 1);
    }

    @Override
    public void serialize(Parcel p) throws ParcelOverflowException
    {
        super.serialize(p);
        // The item's fields come before the quantity. The receiver must read them in this order.
        item.serialize(p);
        p.putInt(quantity);
    }
}
