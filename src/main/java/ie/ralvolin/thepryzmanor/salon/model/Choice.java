/*
 * Base choice option that travels as a single int id. serialize writes it, deserialize reads it
 * back, and subclasses read their own fields after it.
 */
package ie.ralvolin.thepryzmanor.salon.model;

import ie.ralvolin.game.networking.core.Serializable;
import ie.ralvolin.game.networking.message.FieldTypeMismatchException;
import ie.ralvolin.game.networking.message.Parcel;
import ie.ralvolin.game.networking.message.ParcelOverflowException;
import ie.ralvolin.game.networking.message.ParcelUnderflowException;

/**
 * Model representing a choice option for a multiple choice question.
 */
public class Choice implements Serializable {
	/**
	 * Only field written by serialize, including for subclasses that do not override it.
	 */
	private int id;
		
	public Choice() {
	}
	
	public Choice(int id) {
		this.id = id;
	}

	@Override
	public void serialize(Parcel parcel) throws ParcelOverflowException {
		parcel.putInt(id);
	}

	@Override
	public void deserialize(Parcel parcel) throws ParcelUnderflowException, FieldTypeMismatchException {
		this.id = parcel.getInt();
	}
}
