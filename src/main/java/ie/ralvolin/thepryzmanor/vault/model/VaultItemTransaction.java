/*
 * A record of a vault item the player acquired, with used, refundable and refunded flags and the
 * item itself. deserialize reads the id, the three flags in that order and then the item object;
 * serialize writes only the id.
 */
package ie.ralvolin.thepryzmanor.vault.model;

import ie.ralvolin.game.networking.core.Serializable;
import ie.ralvolin.game.networking.message.FieldTypeMismatchException;
import ie.ralvolin.game.networking.message.Parcel;
import ie.ralvolin.game.networking.message.ParcelOverflowException;
import ie.ralvolin.game.networking.message.ParcelUnderflowException;

public class VaultItemTransaction implements Serializable {
    
    private int id;
    private boolean used;
    private boolean refundable;
    private boolean refunded;
    private VaultItem item;
    
    public VaultItemTransaction() {
        
    }
    
    @Override
    public void serialize(Parcel parcel) throws ParcelOverflowException {
        parcel.putInt(id);
    }
    
    @Override
    public void deserialize(Parcel parcel) throws ParcelUnderflowException, FieldTypeMismatchException {
        id = parcel.getInt();
        used = parcel.getBoolean();
        refundable = parcel.getBoolean();
        refunded = parcel.getBoolean();
        item = parcel.getObject(VaultItem.class);
    }
    
    public int getID() {
        return id;
    }
    
    public boolean isUsed() {
        return used;
    }
    
    /**
     * Changes only this local copy; serialize sends just the id, so the flag is not written out.
     */
    public void setUsed(boolean used) {
        this.used = used;
    }
    
    public boolean isRefundable() {
        return refundable;
    }
    
    public boolean wasRefunded() {
        return refunded;
    }
    
    public VaultItem getItem() {
        return item;
    }
    
}
