/*
 * Reads a failed purchase notice from the vault server. After the base response fields,
 * deserialize reads a PurchaseFailureReason code, and getReason returns it.
 */
package ie.ralvolin.thepryzmanor.vault.message.transactions;

import ie.ralvolin.game.networking.message.FieldTypeMismatchException;
import ie.ralvolin.game.networking.message.Parcel;
import ie.ralvolin.game.networking.message.ParcelUnderflowException;
import ie.ralvolin.game.networking.message.Response;
import ie.ralvolin.thepryzmanor.vault.message.VaultMessageMap;

/**
 * Inform the client that their purchase failed.
 * PURCHASE_FAILURE
 * 
 *
 */
public class VaultPurchaseFailure extends Response
{
    private PurchaseFailureReason reason;

    public VaultPurchaseFailure()
    {
        super(VaultMessageMap.PURCHASE_FAILURE.getAddress());
    }

    @Override
    public void deserialize(Parcel p) throws ParcelUnderflowException, FieldTypeMismatchException
    {
        super.deserialize(p);
        // The code is matched against the enum values (0 and 1). SERVER_ERROR is passed as the
        // default reason. Until this runs, getReason returns null.
        reason = p.getCode(PurchaseFailureReason.values(), PurchaseFailureReason.SERVER_ERROR);
    }

    /**
     * @return the reason
     */
    public PurchaseFailureReason getReason()
    {
        return reason;
    }
}
