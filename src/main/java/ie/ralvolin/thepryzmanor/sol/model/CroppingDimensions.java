/*
 * Crop rectangle given in percent of an image, read from a parcel and applied to a TextureRegion.
 * The defaults, x 0, y 0, width 100 and aspect ratio 1, describe a full-width square from the
 * top-left corner. serialize writes nothing, so these values only travel inbound.
 */
package ie.ralvolin.thepryzmanor.sol.model;

import ie.ralvolin.game.graphics.texturing.TextureRegion;
import ie.ralvolin.game.networking.core.Serializable;
import ie.ralvolin.game.networking.message.FieldTypeMismatchException;
import ie.ralvolin.game.networking.message.Parcel;
import ie.ralvolin.game.networking.message.ParcelOverflowException;
import ie.ralvolin.game.networking.message.ParcelUnderflowException;

public class CroppingDimensions implements Serializable {
    private float x = 0.0f;
    private float y = 0.0f;
    private float width = 100.0f;
    private float aspectRatio = 1.0f;

    @Override
    public void serialize(Parcel parcel) throws ParcelOverflowException {}

    @Override
    public void deserialize(Parcel parcel) throws ParcelUnderflowException, FieldTypeMismatchException {
        x = parcel.getFloat();
        y = parcel.getFloat();
        width = parcel.getFloat();
        aspectRatio = parcel.getFloat();
    }

    public float getX() { return x; }

    public float getY() { return y; }

    public float getWidth() { return width; }

    public float getAspectRatio() { return aspectRatio; }

    /**
     * x, y and width are percentages of the source size, and height is derived from the scaled
     * width divided by the aspect ratio. Example: on a 200 by 100 source with width 50 and aspect
     * 2, width becomes 100 and height 50. Only width and height are clamped to the source size.
     */
    public TextureRegion apply(TextureRegion in) {
        float x = (this.x/100)*in.width;
        float y = (this.y/100)*in.height;
        float width = (this.width/100)*in.width;
        float height = width / getAspectRatio();

        if(width > in.width) { width = in.width; }
        if(height > in.height) { height = in.height; }

        TextureRegion cropped = new TextureRegion(in.texture, x, y, width, height);
        // The cropped region keeps the source's URIs and asset name, so it still refers to the
        // same asset.
        cropped.getSourceURIs().addAll(in.getSourceURIs());
        cropped.setAssetName(in.getAssetName());

        return cropped;
    }
}
