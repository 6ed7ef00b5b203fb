/*
 * Builds an outgoing refund request for one earlier purchase. It holds a VaultItemTransaction and
 * writes its fields after the base request fields.
 */
package ie.ralvolin.thepryzmanor.vault.message.transactions;

import ie.ralvolin.game.networking.message.Parcel;
import ie.ralvolin.game.networking.message.ParcelOverflowException;
import ie.ralvolin.game.networking.message.Request;
import ie.ralvolin.thepryzmanor.vault.message.VaultMessageMap;
import ie.ralvolin.thepryzmanor.vault.model.VaultItemTransaction;

/**
 * Request a refund for a previously made purchase
 * 
 *
 */
public class VaultRefundRequest extends Request
{
    private VaultItemTransaction transaction;
    
    public VaultRefundRequest(VaultItemTransaction transaction)
    {
        super(VaultMessageMap.REFUND_REQUEST.getAddress());
        this.transaction = transaction;
    }

    @Override
    public void serialize(Parcel p) throws ParcelOverflowException
    {
        super.serialize(p);
        // The whole transaction is written, not just its ID. Such a transaction can come from
        // VaultPurchaseSuccess.
        transaction.serialize(p);
    }
}
