/*
 * Decodes a prize whose concrete subclass is unknown until read: deserialize reads a Prize.Type
 * code, creates the matching Prize subclass, and hands it the rest of the parcel; getPrize then
 * returns it.
 */
package ie.ralvolin.thepryzmanor.vault.model;

import ie.ralvolin.game.core.logging.Logger;
import ie.ralvolin.game.networking.core.Serializable;
import ie.ralvolin.game.networking.message.FieldTypeMismatchException;
import ie.ralvolin.game.networking.message.Parcel;
import ie.ralvolin.game.networking.message.ParcelOverflowException;
import ie.ralvolin.game.networking.message.ParcelUnderflowException;

public class PrizeFactory implements Serializable {
    
    private Prize prize;
    
    public PrizeFactory() {
        
    }
    
    @Override
    public void serialize(Parcel parcel) throws ParcelOverflowException {
        
    }
    
    @Override
    public void deserialize(Parcel parcel) throws ParcelUnderflowException, FieldTypeMismatchException {
        Prize.Type type = parcel.getCode(Prize.Type.values(), null);
        // A null type is logged and the method returns before reading further, so getPrize stays
        // null.
        if (type == null) {
            Logger.error("Prize Factory", "Unknown Prize Type Encountered During Deserialization");
            return;
        }
        
        switch (type) {
            case GIFT_CARD:
                prize = new GiftCard();
                break;
            case T_SHIRT:
                prize = new Clothing();
                break;
            default:
                break;
        }
        
        // Keeps prize null when the type has no case above.
        if (prize != null) {
            prize.deserialize(parcel);
        }
    }
    
    public Prize getPrize() {
        return prize;
    }
    
}
