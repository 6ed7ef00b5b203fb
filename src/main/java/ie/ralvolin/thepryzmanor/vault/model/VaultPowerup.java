package ie.ralvolin.thepryzmanor.vault.model;

import ie.ralvolin.game.networking.message.FieldTypeMismatchException;
import ie.ralvolin.game.networking.message.Parcel;
import ie.ralvolin.game.networking.message.ParcelUnderflowException;
import ie.ralvolin.thepryzmanor.core.model.Powerup;

public class VaultPowerup extends Powerup {
    
    // A VaultPowerup is a subtype of Powerup specifically for vault usage;
    // it carries additional fields (the vault item and the owned count).
    private int owned;
    private VaultItem item;
    
    public VaultPowerup() {
        super();
        
        // Created up front because deserialize fills this item in place rather than replacing it.
        item = new VaultItem();
    }
    
    @Override
    public void deserialize(Parcel parcel) throws ParcelUnderflowException, FieldTypeMismatchException {
        // The Powerup fields come first, then the vault item fields, then the owned count.
        super.deserialize(parcel);
        
        item.deserialize(parcel);
        owned = parcel.getInt();
    }
    
    public VaultItem getItem() {
        return item;
    }
    
    public int getOwnedCount() {
        return owned;
    }
    
    public void setOwnedCount(int owned) {
        this.owned = owned;
    }
    
}
