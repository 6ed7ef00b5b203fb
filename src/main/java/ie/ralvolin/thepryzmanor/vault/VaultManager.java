package ie.ralvolin.thepryzmanor.vault;

import ie.ralvolin.game.core.task.Task;
import ie.ralvolin.game.core.utilities.Publisher;
import ie.ralvolin.game.networking.Sloth;
import ie.ralvolin.game.networking.message.MessageStream;
import ie.ralvolin.thepryzmanor.core.message.GameEndpoint;
import ie.ralvolin.thepryzmanor.vault.message.VaultMessageMap;
import ie.ralvolin.thepryzmanor.vault.message.bloons.BloonCountResponse;
import ie.ralvolin.thepryzmanor.vault.message.items.PowerupGameListRequest;
import ie.ralvolin.thepryzmanor.vault.message.items.PowerupListResponse;
import ie.ralvolin.thepryzmanor.vault.message.items.PrizePurchaseVerificationResponse;
import ie.ralvolin.thepryzmanor.vault.message.items.VaultInviteListResponse;
import ie.ralvolin.thepryzmanor.vault.message.items.VaultPrizeListResponse;
import ie.ralvolin.thepryzmanor.vault.message.transactions.PurchaseFailureReason;
import ie.ralvolin.thepryzmanor.vault.message.transactions.RefundFailureReason;
import ie.ralvolin.thepryzmanor.vault.message.transactions.VaultPurchaseFailure;
import ie.ralvolin.thepryzmanor.vault.message.transactions.VaultPurchaseRequest;
import ie.ralvolin.thepryzmanor.vault.message.transactions.VaultPurchaseSuccess;
import ie.ralvolin.thepryzmanor.vault.message.transactions.VaultRefundFailure;
import ie.ralvolin.thepryzmanor.vault.message.transactions.VaultRefundRequest;
import ie.ralvolin.thepryzmanor.vault.message.transactions.VaultRefundSuccess;
import ie.ralvolin.thepryzmanor.vault.model.Prize;
import ie.ralvolin.thepryzmanor.vault.model.VaultItem;
import ie.ralvolin.thepryzmanor.vault.model.VaultItemTransaction;
import ie.ralvolin.thepryzmanor.vault.model.VaultPowerup;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The {@code VaultManager} class
 * <p>
 * Handles vault requests and responses over a Sloth message stream
 *
 * @see Sloth
 */
public class VaultManager extends Publisher<VaultManager.Listener> {

    // Instance

    private static VaultManager instance = null;

    /**
     * Get or create the singular instance.
     *
     * @return the VaultManager instance
     */
    public static VaultManager Instance() {
        // Created lazily on first call; every later call returns the same object, so its pending
        // refunds and listeners are shared by all callers.
        if (instance == null) {
            instance = new VaultManager();
        }
        return instance;
    }

    // Fields

    private int bloonCount;
    /**
     * Keyed by transaction ID. Holds only refunds sent to the server and not yet answered; a
     * refund reply whose ID is not here is ignored.
     */
    private Map<Integer, VaultItemTransaction> pendingRefunds;

    /**
     * All vault requests go out on this one stream, opened for the VAULT endpoint in the
     * constructor.
     */
    private MessageStream stream;

    /**
     * VaultManager private constructor
     */
    private VaultManager() {

        pendingRefunds = new TreeMap<>();

        // Setup a message stream for the Vault module

        stream = Sloth.getInstance().newStream(GameEndpoint.VAULT);
    }

    /**
     * Send a message requesting a bloon count.
     * The bloon count is delivered to registered listeners when a response is received.
     */
    public void refreshBloonCount() {
        // Nothing is returned here; the count arrives later through onBloonCountResponse.
        stream.request(VaultMessageMap.BLOON_COUNT_REQUEST.getRequest());
    }

    /**
     * Called when a bloon count response is received.
     * Stores the bloon count and notifies listeners.
     *
     * @param stream   the stream that received this message
     * @param response the message
     * @see BloonCountResponse
     */
    public void onBloonCountResponse(MessageStream stream, BloonCountResponse response) {

        // Only the latest count is kept; each response overwrites the previous value.
        bloonCount = response.getBloonCount();

        for (int i = 0; i < getListeners().size(); i++) {
            getListener(i).onBloonCountReceived(this, bloonCount);
        }
    }

    /**
     * Called when an invite list response is received.
     * Notifies listeners of the received items.
     *
     * @param stream   the stream that received this message
     * @param response the message
     * @see VaultInviteListResponse
     */
    public void onInviteListResponse(MessageStream stream, VaultInviteListResponse response) {

        for (int i = 0; i < getListeners().size(); i++) {
            getListener(i).onInviteItemListReceived(this, response.getItems());
        }
    }

    /**
     * Called when a prize list response is received.
     * Notifies listeners of the received items.
     *
     * @param stream   the stream that received this message
     * @param response the message
     * @see VaultPrizeListResponse
     */
    public void onPrizeListResponse(MessageStream stream, VaultPrizeListResponse response) {

        for (int i = 0; i < getListeners().size(); i++) {
            getListener(i).onPrizeListReceived(this, response.getPrizes());
        }
    }

    /**
     * Called when a purchase success message is received.
     * Notifies listeners of the new items
     *
     * @param stream  the stream that received this message
     * @param message the message
     * @see VaultPurchaseSuccess
     */
    public void onPurchaseSuccess(MessageStream stream, VaultPurchaseSuccess message) {

        for (int i = 0; i < getListeners().size(); i++) {
            getListener(i).onPurchaseSuccess(this, message.getTransactions());
        }
    }

    /**
     * Called when a purchase failure message is received.
     * Notifies listeners of the failure.
     *
     * @param stream  the stream that received this message
     * @param message the message
     * @see VaultPurchaseFailure
     */
    public void onPurchaseFailure(MessageStream stream, VaultPurchaseFailure message) {

        for (int i = 0; i < getListeners().size(); i++) {
            getListener(i).onPurchaseFailure(this, message.getReason());
        }
    }

    /**
     * Called when an incomplete purchase list is received.
     * Notifies listeners of the items that were refunded
     *
     * @param stream   the stream that received this message
     * @param response the message
     * @see PrizePurchaseVerificationResponse
     */
    public void onIncompletePurchaseListReceived(MessageStream stream, PrizePurchaseVerificationResponse response) {

        for (int i = 0; i < getListeners().size(); i++) {
            getListener(i).onIncompletePurchaseListReceived(this, response.getRefundedItems());
        }
    }

    /**
     * Called when a refund success message is received.
     * Notifies listeners of the refund
     *
     * @param stream  the stream that received this message
     * @param message the message
     * @see VaultRefundSuccess
     */
    public void onRefundSuccess(MessageStream stream, VaultRefundSuccess message) {

        // If the refund was succesful, update the users bloon count

        if (pendingRefunds.containsKey(message.getTransactionID())) {
            // Listeners receive the transaction stored when the refund was requested, not data
            // taken from the message.
            VaultItemTransaction transaction = pendingRefunds.get(message.getTransactionID());
            for (int i = 0; i < getListeners().size(); i++) {
                getListener(i).onRefundSuccess(this, transaction);
            }
            // Removed after notifying, so a repeated success for the same ID is ignored.
            pendingRefunds.remove(message.getTransactionID());
            // A refund changes the balance, so a fresh count is requested; listeners get it later
            // through onBloonCountReceived.
            refreshBloonCount();
        }

    }

    /**
     * Called when a refund failure message is received.
     * Notifies listeners of the refund failure
     *
     * @param stream  the stream that received this message
     * @param message the message
     * @see VaultRefundFailure
     */
    public void onRefundFailure(MessageStream stream, VaultRefundFailure message) {

        // If the refund attempt failed, notify any listeners

        if (pendingRefunds.containsKey(message.getTransactionID())) {
            // Same lookup as on success: a failure for an ID not requested through requestRefund
            // is ignored.
            VaultItemTransaction transaction = pendingRefunds.get(message.getTransactionID());

            for (int i = 0; i < getListeners().size(); i++) {
                getListener(i).onRefundFailure(this, transaction, message.getReason());
            }
            // Unlike a success, no new bloon count is requested here.
            pendingRefunds.remove(message.getTransactionID());
        }
    }

    /**
     * Called when a powerup list is received.
     * Notifies listeners of the new items
     *
     * @param stream   the stream that received this message
     * @param response the message
     * @see PowerupListResponse
     */
    public void onPowerupListReceived(MessageStream stream, PowerupListResponse response) {
        for (int i = 0; i < getListeners().size(); i++) {
            getListener(i).onPowerupListReceived(this, response.getPowerups());
        }
    }

    /**
     * Request the list of items the user can currently invite a friend to play with.
     * The request is only sent when no timeout task is given.
     *
     * @see VaultInviteListResponse
     */
    public void requestInviteItems(Task timeout) {

        // Sends only when timeout is null; with a non-null task nothing is sent and no response
        // will follow.
        if (timeout == null) {
            stream.request(VaultMessageMap.INVITE_LIST_REQUEST.getRequest());
        }
    }

    /**
     * Request the list of items the user can currently use.
     *
     * @see PowerupListResponse
     */
    public void requestPowerupItems(Task timeout) {

        // Same rule as the other list requests: a non-null timeout suppresses the request.
        if (timeout == null) {
            stream.request(VaultMessageMap.POWERUP_LIST_REQUEST.getRequest());
        }
    }

    /**
     * Request the list of items the user can currently use.
     * Filtered by an endpoint
     *
     * @param game    the game to filter by
     * @param timeout the timeout task
     * @see PowerupGameListRequest
     */
    public void requestPowerupItems(GameEndpoint game, Task timeout) {
        if (timeout == null) {
            // Built per call because it carries the game filter, unlike the fixed list requests
            // taken from VaultMessageMap.
            stream.request(new PowerupGameListRequest(game));
        }
    }

    /**
     * Request verification of any pending transactions.
     * If the authenticated user has any incomplete transactions
     * then they will be automatically refunded and a list of them will be sent back
     *
     * @see PrizePurchaseVerificationResponse
     */
    public void requestPurchaseVerification(Task timeout) {
        // Sent only when timeout is null; any refunded items come back through
        // onIncompletePurchaseListReceived.
        if (timeout == null) {
            stream.request(VaultMessageMap.PRIZE_PURCHASE_VERIFICATION_REQUEST.getRequest());
        }
    }

    /**
     * Request the list of items the user can currently purchase to play with.
     *
     * @see VaultPrizeListResponse
     */
    public void requestPrizeItems(Task timeout) {
        // Sent only when timeout is null, as with the other list requests.
        if (timeout == null) {
            stream.request(VaultMessageMap.PRIZE_LIST_REQUEST.getRequest());
        }
    }

    /**
     * Attempt to refund the transaction.
     * Requires the transaction to be refundable, to have a valid ID,
     * and to have not been used to play yet.
     *
     * @param transaction the transaction to refund
     */
    public void requestRefund(VaultItemTransaction transaction) {

        // If the transaction cannot be refunded for any reason, notify listeners of failure

        if (!transaction.isRefundable()) {
            // Checks run in this order and only the first that fails is reported. These failures
            // are raised locally and nothing is sent to the server.
            for (int i = 0; i < getListeners().size(); i++) {
                getListener(i).onRefundFailure(this, transaction, RefundFailureReason.TRANSACTION_NOT_REFUNDABLE);
            }
        }

        // Do not allow used items to be refunded
        else if (transaction.isUsed()) {
            for (int i = 0; i < getListeners().size(); i++) {
                getListener(i).onRefundFailure(this, transaction, RefundFailureReason.TRANSACTION_USED);
            }
        }

        // Do not allow items with no transaction ID to be refunded
        else if (transaction.getID() <= 0) {
            // IDs of zero or below are rejected, so only positive IDs ever reach pendingRefunds.
            for (int i = 0; i < getListeners().size(); i++) {
                getListener(i).onRefundFailure(this, transaction, RefundFailureReason.INVALID_TRANSACTION);
            }
        }

        // Otherwise send a refund request and add this to the list of pending refunds
        else {
            // Recorded before sending so the reply can be matched by ID. Requesting the same ID
            // again replaces the earlier entry.
            pendingRefunds.put(transaction.getID(), transaction);
            stream.request(new VaultRefundRequest(transaction));
        }
    }

    /**
     * Purchase an item.
     *
     * @param item     the item to be purchased
     * @param quantity the quantity of the item to purchase
     */
    public void purchaseItem(VaultItem item, int quantity) {
        // No local check of quantity or balance; the result arrives through onPurchaseSuccess or
        // onPurchaseFailure.
        stream.request(new VaultPurchaseRequest(item, quantity));
    }

    /**
     * Shortens a bloon count for display: 10000 or more uses "K", and 1000000 or more uses "M".
     */
    public static String bloonFormat(int bloons) {

        String string;

        // Integer division truncates: 1999999 gives "1M" and 15500 gives "15K". The thresholds are
        // exclusive, so 9999 prints "9999", 999999 prints "999K" and 1000000 prints "1M". Negative
        // counts are returned unchanged.
        if (bloons > 999999) {
            string = bloons / 1000000 + "M";
        } else if (bloons > 9999) {
            string = bloons / 1000 + "K";
        } else
            string = String.valueOf(bloons);

        return string;
    }

    /**
     * Every callback receives this manager as sender. onRefundFailure can come from the local
     * checks in requestRefund as well as from server replies.
     */
    public interface Listener {

        /**
         * Notifies listeners
         * that a new list of invite items has been received.
         *
         * @param sender the VaultManager that sent the notification
         * @param items  the list of invite items
         */
        public void onInviteItemListReceived(VaultManager sender, List<VaultItem> items);

        /**
         * Notifies listeners
         * that a new list of powerup items has been received.
         *
         * @param sender the VaultManager that sent the notification
         * @param items  the list of powerup items
         */
        public void onPowerupListReceived(VaultManager sender, List<VaultPowerup> items);

        /**
         * Notifies listeners
         * that a new list of prize items has been received.
         *
         * @param sender the VaultManager that sent the notification
         * @param prizes a list of prizes
         */
        public void onPrizeListReceived(VaultManager sender, List<Prize> prizes);

        /**
         * Notifies listeners
         * that a new bloon count value has been received.
         *
         * @param sender     the VaultManager that sent the notification
         * @param bloonCount the users bloon count
         */
        public void onBloonCountReceived(VaultManager sender, int bloonCount);

        /**
         * Notifies listeners
         * that a purchase was successful.
         *
         * @param sender the VaultManager that sent the notification
         * @param items  a list of the items that were purchased
         */
        public void onPurchaseSuccess(VaultManager sender, List<VaultItemTransaction> items);

        /**
         * Notifies listeners
         * that a purchase failed to be made.
         *
         * @param sender the VaultManager that sent the notification
         * @param reason the reason the purchase failed
         */
        public void onPurchaseFailure(VaultManager sender, PurchaseFailureReason reason);

        /**
         * Notifies listeners
         * that a refund was successful.
         *
         * @param sender the VaultManager that sent the notification
         * @param item   the transaction that was refunded
         */
        public void onRefundSuccess(VaultManager sender, VaultItemTransaction item);

        /**
         * Notifies listeners
         * that refund failed to be made.
         *
         * @param sender the VaultManager that sent the notification
         * @param item   the transaction that could not be refunded
         * @param reason the reason the refund failed
         */
        public void onRefundFailure(VaultManager sender, VaultItemTransaction item, RefundFailureReason reason);

        /**
         * Notifies listeners
         * that incomplete items have been refunded.
         *
         * @param sender the sending VaultManager
         * @param items  a list of the refunded items
         */
        public void onIncompletePurchaseListReceived(VaultManager sender, List<VaultItem> items);
    }

}
