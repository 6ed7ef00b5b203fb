/*
 * Extends the base powerup with display data (name, description, image, owned count and an enabled
 * flag), read from a Parcel after the base id and endpoint. getImage derives an image variant from
 * the enabled state and the owned count. PowerupsAvailable checks a list for any powerup the
 * player owns.
 */
package ie.ralvolin.thepryzmanor.core.model;

import ie.ralvolin.game.networking.message.FieldTypeMismatchException;
import ie.ralvolin.game.networking.message.Parcel;
import ie.ralvolin.game.networking.message.ParcelUnderflowException;
import ie.ralvolin.thepryzmanor.core.message.GameEndpoint;

import java.util.List;

public class SelectablePowerup extends Powerup{
    private String name;
    private String description;
    private String image;
    private int owned;
    private boolean enabled;

    public SelectablePowerup(){
        super();
    }

    public SelectablePowerup(GameEndpoint game, int id, String name, String description, String image, int owned, boolean enabled) {
        super(id, game);

        this.name = name;
        this.description = description;
        this.image = image;
        this.owned = owned;
        this.enabled = enabled;
    }

    @Override
    public void deserialize(Parcel parcel) throws ParcelUnderflowException, FieldTypeMismatchException {
        // Reads the base endpoint and id first, so the remaining fields follow them in the parcel
        // in the order below.
        super.deserialize(parcel);

        this.name = parcel.getString();
        this.description = parcel.getString();
        this.image = parcel.getString();
        this.owned = parcel.getInt();
        this.enabled = parcel.getBoolean();
    }

    public String getName(){
        return name;
    }

    public String getDescription(){
        return description;
    }

    public String getImage(){
        return getImage(enabled);
    }

    public int getOwnedCount(){
        return this.owned;
    }

    public boolean isEnabled(){
        return enabled;
    }

    /**
     * Picks an image by rewriting the word active in the stored path. Enabled with zero owned
     * gives the missing variant, disabled gives inactive whatever the count, and anything else
     * returns the stored path unchanged. For example, img_active.png with enabled false becomes
     * img_inactive.png.
     */
    public String getImage(boolean enabled) {
        if(enabled && owned == 0) {
            return image.replace("active", "missing");
        } else if(!enabled) {
            return image.replace("active", "inactive");
        } else {
            return image;
        }
    }

    /**
     * Returns true at the first powerup with a positive owned count; an empty list gives false.
     */
    public static boolean PowerupsAvailable(List<SelectablePowerup> powerups) {
        for(int i = 0; i < powerups.size(); i++){
            if(powerups.get(i).getOwnedCount() > 0) {
                return true;
            }
        }

        return false;
    }
}
