package ie.ralvolin.thepryzmanor.vault.message.transactions;

import ie.ralvolin.game.networking.core.utilities.Coded;

/**
 * A Set of purchase failure reasons that can be returned to the client.
 * 
 *
 */
public enum PurchaseFailureReason implements Coded
{

    /**
     * The user has insufficient bloons to complete the transaction.
     * 
     */
    INSUFFICIENT_BLOONS(0),
    
    /**
     * The server failed to process the request.
     */
    SERVER_ERROR(1);

    /**
     * VaultPurchaseFailure matches this code when decoding, so each reason needs a distinct value.
     */
    private int code;

    private PurchaseFailureReason(int code)
    {
        this.code = code;
    }

    @Override
    public int getCode()
    {
        return code;
    }

}
