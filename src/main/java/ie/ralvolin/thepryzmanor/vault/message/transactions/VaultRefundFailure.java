/*
 * Reads a refund failure from the vault server. After the base response fields, deserialize reads
 * the ID of the transaction concerned and then a RefundFailureReason code. Both are exposed
 * through getters.
 */
package ie.ralvolin.thepryzmanor.vault.message.transactions;

import ie.ralvolin.game.networking.message.FieldTypeMismatchException;
import ie.ralvolin.game.networking.message.Parcel;
import ie.ralvolin.game.networking.message.ParcelUnderflowException;
import ie.ralvolin.game.networking.message.Response;
import ie.ralvolin.thepryzmanor.vault.message.VaultMessageMap;

/**
 * Inform a client that their refund request failed.
 * 
 *
 */
public class VaultRefundFailure extends Response
{
    private RefundFailureReason reason;
    private int transactionID;
    
    public VaultRefundFailure()
    {
        super(VaultMessageMap.REFUND_FAILURE.getAddress());
    }
    
    
    @Override
    public void deserialize(Parcel p) throws ParcelUnderflowException, FieldTypeMismatchException
    {
        super.deserialize(p);
        // The ID must be read before the reason code to match the wire order.
        transactionID = p.getInt();
        // The enum has codes 0 to 2, and INVALID_TRANSACTION is passed as the default reason.
        // getReason returns null before deserialize.
        reason = p.getCode(RefundFailureReason.values(), RefundFailureReason.INVALID_TRANSACTION);
    }

    /**
     * @return the transactionID
     */
    public int getTransactionID()
    {
        return transactionID;
    }

    /**
     * @return the reason
     */
    public RefundFailureReason getReason()
    {
        return reason;
    }
}
