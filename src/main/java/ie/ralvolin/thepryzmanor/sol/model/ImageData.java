/*
 * An image URL plus a list of crop rectangles, one per display context, read from a parcel. A
 * CroppingContext's index selects the rectangle at that position in the list. When the list is too
 * short, getCroppingDimensions logs an error and returns default full-width dimensions instead.
 */
package ie.ralvolin.thepryzmanor.sol.model;

import ie.ralvolin.game.core.logging.Logger;
import ie.ralvolin.game.networking.core.Serializable;
import ie.ralvolin.game.networking.message.FieldTypeMismatchException;
import ie.ralvolin.game.networking.message.Parcel;
import ie.ralvolin.game.networking.message.ParcelOverflowException;
import ie.ralvolin.game.networking.message.ParcelUnderflowException;

import java.util.ArrayList;
import java.util.List;

public class ImageData implements Serializable {
    private static final String TAG = "SoL Image Data";

    /**
     * Each index is the list position read for that context, so the order of cropping entries in
     * the parcel must match these indices.
     */
    public static enum CroppingContext {
        PICK_ITEM(0), GUESS_SPLIT(1), PAST_GAMES(2), MESSAGE_BOARD(3), INFO_DISPLAY(4);

        private int index;

        CroppingContext(int index) {
            this.index = index;
        }

        public int getIndex() {return index;}
    }

    private String url;
    private List<CroppingDimensions> croppingDimensions;

    public ImageData() {
        croppingDimensions = new ArrayList<CroppingDimensions>();
    }

    @Override
    public void serialize(Parcel parcel) throws ParcelOverflowException {}

    @Override
    public void deserialize(Parcel parcel) throws ParcelUnderflowException, FieldTypeMismatchException {
        // The URL is read before the list; subclasses such as Option read their own fields first
        // and call this afterwards.
        url = parcel.getString();
        parcel.getList(croppingDimensions, CroppingDimensions.class);
    }

    public String getURL() {return url;}

    public CroppingDimensions getCroppingDimensions(CroppingContext context) {
        CroppingDimensions dimensions;
        // Example: if only three entries were received, MESSAGE_BOARD at index 3 falls through to
        // the else branch and gets defaults.
        if(context.getIndex() < croppingDimensions.size()) {
            dimensions = croppingDimensions.get(context.getIndex());
        } else {
            Logger.error(ImageData.TAG, "Could Not Retrieve Cropping Dimensions for Context " + context.name());
            dimensions = new CroppingDimensions();
        }

        return dimensions;
    }
}
