/*
 * Abstract base for prizes decoded from a parcel. It reads the shared header (id, deliverable
 * flag, cover item ID, name, image) that each subclass reads before its own fields, and each
 * subclass supplies getType and getItem, the vault item whose cost decides affordability.
 */
package ie.ralvolin.thepryzmanor.vault.model;

import ie.ralvolin.game.networking.core.Serializable;
import ie.ralvolin.game.networking.core.utilities.Coded;
import ie.ralvolin.game.networking.message.FieldTypeMismatchException;
import ie.ralvolin.game.networking.message.Parcel;
import ie.ralvolin.game.networking.message.ParcelOverflowException;
import ie.ralvolin.game.networking.message.ParcelUnderflowException;

import java.util.List;

public abstract class Prize implements Serializable {
    
    /**
     * Passed as the default to getInt when reading the cover item ID; Clothing matches
     * specification IDs against this value.
     */
    protected static final int UNSPECIFIED_COVER_ITEM = -1;
    
    private int id;
    private boolean deliverable;
    private int coverItemID;
    private String name;
    private String image;
    
    public Prize() {
        
    }
    
    @Override
    public void serialize(Parcel parcel) throws ParcelOverflowException {
        
    }
    
    @Override
    public void deserialize(Parcel parcel) throws ParcelUnderflowException, FieldTypeMismatchException {
        id = parcel.getInt();
        deliverable = parcel.getBoolean();
        coverItemID = parcel.getInt(UNSPECIFIED_COVER_ITEM);
        name = parcel.getString();
        image = parcel.getString();
    }
    
    public int getID() {
        return id;
    }
    
    public String getName() {
        return name;
    }
    
    public String getImageURL() {
        return image;
    }
    
    protected int getCoverItemID() {
        return coverItemID;
    }
    
    public boolean isDeliverable() {
        return deliverable;
    }
    
    public static boolean canAfford(List<? extends Prize> prizes, int bloons) {
        for (Prize prize : prizes) {
            // Inclusive and short-circuiting: costs 150 then 80 with 100 bloons returns true at
            // the second prize; an empty list returns false.
            if (prize.getItem().getCost() <= bloons) {
                return true;
            }
        }
        
        return false;
    }
    
    public abstract Type getType();
    
    public abstract VaultItem getItem();
    
    public enum Type implements Coded {
        
        /**
         * PrizeFactory reads one of these codes to choose which subclass to build.
         */
        GIFT_CARD(1), T_SHIRT(2);
        
        private int code;
        
        private Type(int code) {
            this.code = code;
        }
        
        @Override
        public int getCode() {
            return code;
        }
        
    }
    
}
