/*
 * Holds the status of one endpoint (its id, whether it is open, and a message), filled in by
 * reading the three fields from a Parcel.
 */
package ie.ralvolin.game.networking.core.system.model;

import ie.ralvolin.game.networking.core.Serializable;
import ie.ralvolin.game.networking.message.FieldTypeMismatchException;
import ie.ralvolin.game.networking.message.Parcel;
import ie.ralvolin.game.networking.message.ParcelOverflowException;
import ie.ralvolin.game.networking.message.ParcelUnderflowException;

public class EndpointStatus implements Serializable {

	private int id;
	private boolean isOpen;
	private String message;
	
	@Override
	public void serialize(Parcel parcel) throws ParcelOverflowException {}

	@Override
	public void deserialize(Parcel parcel) throws ParcelUnderflowException, FieldTypeMismatchException {
		id = parcel.getInt();
		isOpen = parcel.getBoolean();
		message = parcel.getString(null);
	}

	public int getID() {
		return id;
	}
	
	public boolean isOpen() {
		return isOpen;
	}
	
	public String getMessage() {
		return message;
	}
	
}
