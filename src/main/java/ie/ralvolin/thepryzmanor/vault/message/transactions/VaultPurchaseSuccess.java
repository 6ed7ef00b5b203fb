/*
 * Reads a successful purchase notice from the vault server as a list of VaultItemTransaction
 * entries. The list is made in the constructor, filled by deserialize after the base response
 * fields, and exposed by getTransactions.
 */
package ie.ralvolin.thepryzmanor.vault.message.transactions;

import ie.ralvolin.game.networking.message.FieldTypeMismatchException;
import ie.ralvolin.game.networking.message.Parcel;
import ie.ralvolin.game.networking.message.ParcelUnderflowException;
import ie.ralvolin.game.networking.message.Response;
import ie.ralvolin.thepryzmanor.vault.message.VaultMessageMap;
import ie.ralvolin.thepryzmanor.vault.model.VaultItemTransaction;

import java.util.ArrayList;
import java.util.List;

/**
 * Inform the client that their purchase was completed successfully
 * PURCHASE_SUCCESS
 * 
 *
 */
public class VaultPurchaseSuccess extends Response
{
    private List<VaultItemTransaction> transactions;
    
    public VaultPurchaseSuccess()
    {
        super(VaultMessageMap.PURCHASE_SUCCESS.getAddress());
        // Made up front, so getTransactions never returns null.
        transactions = new ArrayList<VaultItemTransaction>();
    }

    @Override
    public void deserialize(Parcel p) throws ParcelUnderflowException, FieldTypeMismatchException
    {
        super.deserialize(p);
        p.getList(transactions, VaultItemTransaction.class);
    }
    
    public List<VaultItemTransaction> getTransactions()
    {
        // These transactions are the same type VaultRefundRequest takes, so a caller can pass one
        // back to ask for a refund.
        return transactions;
    }
}
