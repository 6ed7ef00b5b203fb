package ie.ralvolin.game.networking.core;

import ie.ralvolin.game.networking.message.FieldTypeMismatchException;
import ie.ralvolin.game.networking.message.Parcel;
import ie.ralvolin.game.networking.message.ParcelOverflowException;
import ie.ralvolin.game.networking.message.ParcelUnderflowException;

/**
 * Serializable objects implement serialize(Parcel) and deserialize(Parcel)
 * to encode object data into, and decode it from, a {@link Parcel}.
 * <p/>
 * Fields must be decoded during deserialize(Parcel) in the same serial order
 * and with the same types as they were encoded in during serialize(Parcel).
 *
 */
public interface Serializable {

    /**
     * Throws when the parcel is full. Connector catches this to move on to a new parcel.
     */
    void serialize(Parcel parcel) throws ParcelOverflowException;

    /**
     * Throws when reading past the data or reading a field as a different type than it was
     * written.
     */
    void deserialize(Parcel parcel) throws ParcelUnderflowException, FieldTypeMismatchException;
}
