/*
 * Models a clothing prize whose variants are a list of specifications read from a parcel.
 * deserialize lets Prize read the shared header, reads the list, then picks a default: the
 * specification whose ID equals the cover item ID, else the first one, else null. getItem exposes
 * that default to Prize-level code such as canAfford, and the lookup methods filter the list by
 * gender, colour and size.
 */
package ie.ralvolin.thepryzmanor.vault.model;

import ie.ralvolin.game.networking.message.FieldTypeMismatchException;
import ie.ralvolin.game.networking.message.Parcel;
import ie.ralvolin.game.networking.message.ParcelOverflowException;
import ie.ralvolin.game.networking.message.ParcelUnderflowException;
import ie.ralvolin.thepryzmanor.core.model.Gender;

import java.util.ArrayList;
import java.util.List;

public class Clothing extends Prize {
    
    private ClothingSpecification defaultSpecification;

    /**
     * Set only by deserialize, so the lookup methods need it to have run first.
     */
    private List<ClothingSpecification> specifications;
    
    public Clothing() {
        
    }
    
    @Override
    public void serialize(Parcel parcel) throws ParcelOverflowException {
        
    }
    
    @Override
    public void deserialize(Parcel parcel) throws ParcelUnderflowException, FieldTypeMismatchException {
        // Must come first: the header precedes the list in the parcel and sets the cover item ID
        // used below.
        super.deserialize(parcel);
        
        specifications = new ArrayList<ClothingSpecification>();
        parcel.getList(specifications, ClothingSpecification.class);
        
        // Example: IDs 7, 9, 12 with cover ID 9 give the 9 entry; with cover ID -1 nothing matches
        // and the 7 entry stays. An empty list leaves null, which getItem then returns.
        defaultSpecification = specifications.size() == 0 ? null : specifications.get(0);
        
        for (ClothingSpecification spec : specifications) {
            if (spec.getID() == getCoverItemID()) {
                defaultSpecification = spec;
                break;
            }
        }
    }
    
    public List<ClothingSpecification> getSpecifications() {
        return specifications;
    }
    
    public boolean hasSpecification(Gender gender) {
        return hasSpecification(gender, null, null);
    }
    
    public boolean hasSpecification(Gender gender, ClothingSpecification.Colour colour) {
        return hasSpecification(gender, colour, null);
    }
    
    public boolean hasSpecification(Gender gender, ClothingSpecification.Size size) {
        return hasSpecification(gender, null, size);
    }
    
    // Note: Passing null as an argument is assumed to mean "don't care".
    public boolean hasSpecification(Gender gender, ClothingSpecification.Colour colour, ClothingSpecification.Size size) {
        // Null means don't care, so the one-argument overloads match on gender alone; the first
        // entry passing every test returns true.
        for (int i = 0; i < specifications.size(); i++) {
            ClothingSpecification spec = specifications.get(i);
            if ((gender == null || spec.getGender() == gender)
                    && (colour == null || spec.getColour() == colour)
                    && (size == null || spec.getSize() == size)) {
                return true;
            }
        }
        
        return false;
    }
    
    public ClothingSpecification getSpecification(Gender gender) {
        return getSpecification(gender, null, null);
    }
    
    public ClothingSpecification getSpecification(Gender gender, ClothingSpecification.Colour colour) {
        return getSpecification(gender, colour, null);
    }
    
    public ClothingSpecification getSpecification(Gender gender, ClothingSpecification.Size size) {
        return getSpecification(gender, null, size);
    }
    
    // Note: Passing null as an argument is assumed to mean "don't care".
    public ClothingSpecification getSpecification(Gender gender, ClothingSpecification.Colour colour,
            ClothingSpecification.Size size) {
        // Same test as hasSpecification, but returns the earliest matching entry in list order, or
        // null when none match.
        for (int i = 0; i < specifications.size(); i++) {
            ClothingSpecification spec = specifications.get(i);
            if ((gender == null || spec.getGender() == gender)
                    && (colour == null || spec.getColour() == colour)
                    && (size == null || spec.getSize() == size)) {
                return spec;
            }
        }
        
        return null;
    }
    
    @Override
    public Type getType() {
        return Type.T_SHIRT;
    }
    
    @Override
    public VaultItem getItem() {
        return defaultSpecification;
    }
    
}
