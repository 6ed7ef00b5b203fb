/*
 * Maps each vault message kind to an Address made from the VAULT endpoint ID and a command number,
 * plus the Message class that models its payload. Entries built with only a command number are
 * bare requests. They have no model and get a prebuilt Message instead. VaultManager sends these
 * through getRequest, while typed requests such as refunds and purchases are built as their own
 * message objects.
 */
package ie.ralvolin.thepryzmanor.vault.message;

import ie.ralvolin.game.networking.message.Message;
import ie.ralvolin.game.networking.message.MessageMap;
import ie.ralvolin.game.networking.message.Request;
import ie.ralvolin.game.networking.routing.Address;
import ie.ralvolin.thepryzmanor.core.message.GameEndpoint;
import ie.ralvolin.thepryzmanor.vault.message.bloons.BloonCountError;
import ie.ralvolin.thepryzmanor.vault.message.bloons.BloonCountResponse;
import ie.ralvolin.thepryzmanor.vault.message.items.PowerupGameListRequest;
import ie.ralvolin.thepryzmanor.vault.message.items.PowerupListResponse;
import ie.ralvolin.thepryzmanor.vault.message.items.PrizePurchaseVerificationResponse;
import ie.ralvolin.thepryzmanor.vault.message.items.VaultInviteListResponse;
import ie.ralvolin.thepryzmanor.vault.message.items.VaultPrizeListResponse;
import ie.ralvolin.thepryzmanor.vault.message.transactions.VaultPurchaseFailure;
import ie.ralvolin.thepryzmanor.vault.message.transactions.VaultPurchaseRequest;
import ie.ralvolin.thepryzmanor.vault.message.transactions.VaultPurchaseSuccess;
import ie.ralvolin.thepryzmanor.vault.message.transactions.VaultRefundFailure;
import ie.ralvolin.thepryzmanor.vault.message.transactions.VaultRefundRequest;
import ie.ralvolin.thepryzmanor.vault.message.transactions.VaultRefundSuccess;

public enum VaultMessageMap implements MessageMap.Entry {

    /**
     * Command numbers run 0 to 17 with no repeats, but they are not in declaration order: 11 to 14
     * come before 5 to 10. So an entry's ordinal is not its command, and lookups must use
     * getAddress.
     */
    BLOON_COUNT_REQUEST       (0),
    BLOON_COUNT_RESPONSE      (1, BloonCountResponse.class),
    BLOON_COUNT_ERROR         (2, BloonCountError.class),

    INVITE_LIST_REQUEST       (3),
    INVITE_LIST_RESPONSE      (4, VaultInviteListResponse.class),

    PRIZE_LIST_REQUEST        (11),
    PRIZE_LIST_RESPONSE       (12, VaultPrizeListResponse.class),

    PRIZE_PURCHASE_VERIFICATION_REQUEST (13),
    PRIZE_PURCHASE_VERIFICATION_RESPONSE(14, PrizePurchaseVerificationResponse.class),

    PURCHASE_REQUEST          (5,  VaultPurchaseRequest.class),
    PURCHASE_SUCCESS          (6,  VaultPurchaseSuccess.class),
    PURCHASE_FAILURE          (7,  VaultPurchaseFailure.class),

    REFUND_REQUEST            (8,  VaultRefundRequest.class),
    REFUND_SUCCESS            (9,  VaultRefundSuccess.class),
    REFUND_FAILURE            (10, VaultRefundFailure.class),

    POWERUP_LIST_REQUEST      (15),
    /**
     * This request has a model class because it carries a payload: VaultManager sends it as a
     * PowerupGameListRequest built with the game endpoint.
     */
    POWERUP_GAME_LIST_REQUEST(16, PowerupGameListRequest.class),
    POWERUP_LIST_RESPONSE     (17, PowerupListResponse.class);

    private Address address;
    private Class<? extends Message> model;
    private Message message;

    /**
     * Two entries with the same endpoint and command would share an address, so every new entry
     * needs a command number not already used.
     */
    VaultMessageMap(int command, Class<? extends Message> model){
        this.address = new Address(GameEndpoint.VAULT.getID(), command);
        this.model = model;
    }

    /**
     * The Message is created after the delegated constructor has set the address, so it carries
     * this entry's address. Entries made with a model keep message null.
     */
    VaultMessageMap(int command){
        this(command, null);
        message = new Message(this.address);
    }

    @Override
    public Address getAddress() {return this.address;}

    @Override
    public Class<? extends Message> getModel() {return this.model;}

    /**
     * Returns null for any entry declared with a model class, such as BLOON_COUNT_RESPONSE.
     */
    public Message getMessage() {return this.message;}
    /**
     * Unlike getMessage, each call builds a new Request for the same address, so one request is
     * never shared between sends.
     */
    public Request getRequest() {return new Request(this.address);}

}
