/*
 * A prize wrapping a single vault item: deserialize reads the Prize header, then the first
 * VaultItem from the parcel, and getItem returns it, so affordability and display use that item.
 */
package ie.ralvolin.thepryzmanor.vault.model;

import ie.ralvolin.game.networking.message.FieldTypeMismatchException;
import ie.ralvolin.game.networking.message.Parcel;
import ie.ralvolin.game.networking.message.ParcelUnderflowException;

public class GiftCard extends Prize {
    
    private VaultItem item;
    
    @Override
    public void deserialize(Parcel parcel) throws ParcelUnderflowException, FieldTypeMismatchException {
        super.deserialize(parcel);
        
        item = parcel.getFirst(VaultItem.class);
    }
    
    @Override
    public Type getType() {
        return Type.GIFT_CARD;
    }
    
    @Override
    public VaultItem getItem() {
        return item;
    }
    
}
