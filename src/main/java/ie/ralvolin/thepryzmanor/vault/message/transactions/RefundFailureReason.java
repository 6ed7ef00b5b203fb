package ie.ralvolin.thepryzmanor.vault.message.transactions;

import ie.ralvolin.game.networking.core.utilities.Coded;

/**
 * A set of reasons a refund failed
 * 
 *
 */
public enum RefundFailureReason implements Coded
{

    /**
     * The provided VaultItemTransaction was not found execpt for the transaction ID.
     */
    INVALID_TRANSACTION(0),

    /**
     * The provided VaultItemTransaction was correct but has already been refunded.
     */
    TRANSACTION_USED(1),
    
    /**
     * The VaultItemTransaction is not refundable but was otherwise found and the inputs were correct.
     */
    TRANSACTION_NOT_REFUNDABLE(2);

    /**
     * VaultRefundFailure matches this code when decoding. Values must stay distinct, as 0, 1 and 2
     * are now.
     */
    private int code;

    private RefundFailureReason(int code)
    {
        this.code = code;
    }

    @Override
    public int getCode()
    {
        return code;
    }
}
