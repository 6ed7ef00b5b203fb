/*
 * Holds a round's title and option images, decoded from a Parcel in that order.
 */
package ie.ralvolin.thepryzmanor.sol.model;

import ie.ralvolin.game.networking.core.Serializable;
import ie.ralvolin.game.networking.message.FieldTypeMismatchException;
import ie.ralvolin.game.networking.message.Parcel;
import ie.ralvolin.game.networking.message.ParcelOverflowException;
import ie.ralvolin.game.networking.message.ParcelUnderflowException;

import java.util.ArrayList;
import java.util.List;

public class RoundPreview implements Serializable {

    private String title;
    private List<ImageData> options = new ArrayList<>();


    @Override
    public void serialize(Parcel parcel) throws ParcelOverflowException { }

    @Override
    public void deserialize(Parcel parcel) throws ParcelUnderflowException, FieldTypeMismatchException
    {
        title = parcel.getString();
        // Reads into the list created with the object, which is the list getOptionImages returns.
        parcel.getList(options, ImageData.class);
    }


    public String getTitle() { return title; }


    public List<ImageData> getOptionImages() { return options; }
}
