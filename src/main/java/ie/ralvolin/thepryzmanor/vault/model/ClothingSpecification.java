/*
 * One concrete variant of a clothing prize: a vault item extended with gender, colour, size and an
 * optional back image. It is filled only by deserialize, which reads the VaultItem fields and then
 * these four in a fixed order.
 */
package ie.ralvolin.thepryzmanor.vault.model;

import ie.ralvolin.game.networking.core.utilities.Coded;
import ie.ralvolin.game.networking.message.FieldTypeMismatchException;
import ie.ralvolin.game.networking.message.Parcel;
import ie.ralvolin.game.networking.message.ParcelUnderflowException;
import ie.ralvolin.thepryzmanor.core.model.Gender;

public class ClothingSpecification extends VaultItem {
    
    private Gender gender;
    private Colour colour;
    private Size size;
    
    // Name of a "back" image. May be null.
    private String backImage;
    
    public Gender getGender() {
        return gender;
    }
    
    public Colour getColour() {
        return colour;
    }
    
    public Size getSize() {
        return size;
    }
    
    public boolean hasBackImage() {
        return backImage != null;
    }
    
    public String getBackImage() {
        return backImage;
    }
    
    @Override
    public void deserialize(Parcel parcel) throws ParcelUnderflowException, FieldTypeMismatchException {
        super.deserialize(parcel);
        
        // Order must match the parcel: gender, colour, size, then back image. UNISEX, BLACK and
        // MEDIUM are passed to getCode as the default for each enum.
        gender = parcel.getCode(Gender.values(), Gender.UNISEX);
        colour = parcel.getCode(Colour.values(), Colour.BLACK);
        size = parcel.getCode(Size.values(), Size.MEDIUM);
        backImage = parcel.getString();
    }
    
    public enum Colour implements Coded {
        /**
         * Codes here and in Size start at 1 and follow declaration order; getCode reports them, so
         * each must stay distinct.
         */
        WHITE(1), BLACK(2), RED(3), GREEN(4), BLUE(5);
        
        private int code;
        
        private Colour(int code) {
            this.code = code;
        }
        
        @Override
        public int getCode() {
            return code;
        }
        
    }
    
    public enum Size implements Coded {
        
        XSMALL(1), SMALL(2), MEDIUM(3), LARGE(4), XLARGE(5), XXLARGE(6);
        
        private int code;
        
        private Size(int code) {
            this.code = code;
        }
        
        @Override
        public int getCode() {
            return code;
        }
        
    }
    
}
