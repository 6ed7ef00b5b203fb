/*
 * Reads a successful refund notice from the vault server. deserialize reads the refunded
 * transaction's ID after the base response fields.
 */
package ie.ralvolin.thepryzmanor.vault.message.transactions;

import ie.ralvolin.game.networking.message.FieldTypeMismatchException;
import ie.ralvolin.game.networking.message.Parcel;
import ie.ralvolin.game.networking.message.ParcelUnderflowException;
import ie.ralvolin.game.networking.message.Response;
import ie.ralvolin.thepryzmanor.vault.message.VaultMessageMap;

/**
 * Inform a client that their refund request was successful.
 * REFUND_SUCCESS
 * 
 *
 */
public class VaultRefundSuccess extends Response
{
    private int transactionID;
    
    public VaultRefundSuccess()
    {
        super(VaultMessageMap.REFUND_SUCCESS.getAddress());
    }
    
    @Override
    public void deserialize(Parcel p) throws ParcelUnderflowException, FieldTypeMismatchException
    {
        super.deserialize(p);
        // This ID lets the client match the notice to the transaction it sent with
        // VaultRefundRequest. It stays 0 until deserialize runs.
        transactionID = p.getInt();
    }
    
    public int getTransactionID()
    {
        return transactionID;
    }
}
