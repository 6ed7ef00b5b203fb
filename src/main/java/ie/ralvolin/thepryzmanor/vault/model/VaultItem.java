/*
 * A purchasable vault entry with id, name, description, image URL and cost. deserialize reads all
 * five fields in that order, while serialize writes only the id, so outgoing messages name an item
 * by id alone.
 */
package ie.ralvolin.thepryzmanor.vault.model;

import ie.ralvolin.game.networking.core.Serializable;
import ie.ralvolin.game.networking.message.FieldTypeMismatchException;
import ie.ralvolin.game.networking.message.Parcel;
import ie.ralvolin.game.networking.message.ParcelOverflowException;
import ie.ralvolin.game.networking.message.ParcelUnderflowException;

import java.util.List;

public class VaultItem implements Serializable {
    
    private int id;
    private String name;
    private String description;
    private String imageURL;
    /**
     * Compared against a bloons balance by canAfford here and in Prize.
     */
    private int cost;
    
    public VaultItem() {
        
    }
    
    @Override
    public void serialize(Parcel parcel) throws ParcelOverflowException {
        parcel.putInt(id);
    }
    
    @Override
    public void deserialize(Parcel parcel) throws ParcelUnderflowException, FieldTypeMismatchException {
        id = parcel.getInt();
        name = parcel.getString();
        description = parcel.getString();
        imageURL = parcel.getString();
        cost = parcel.getInt();
    }
    
    public int getID() {
        return id;
    }
    
    public String getName() {
        return name;
    }
    
    public String getDescription() {
        return description;
    }
    
    public String getImageURL() {
        return imageURL;
    }
    
    public int getCost() {
        return cost;
    }
    
    /**
     * True when at least one item costs no more than bloons; cost 100 with 100 bloons counts. An
     * empty list gives false.
     */
    public static boolean canAfford(List<? extends VaultItem> items, int bloons) {
        for (VaultItem item : items) {
            if (item.getCost() <= bloons) {
                return true;
            }
        }
        
        return false;
    }
    
}
