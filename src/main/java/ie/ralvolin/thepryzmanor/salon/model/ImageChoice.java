/*
 * Choice carrying an image URL: deserialize reads the id through Choice, then the URL string.
 */
package ie.ralvolin.thepryzmanor.salon.model;

import ie.ralvolin.game.networking.message.FieldTypeMismatchException;
import ie.ralvolin.game.networking.message.Parcel;
import ie.ralvolin.game.networking.message.ParcelUnderflowException;

/**
 * Model representing an image-based choice option for a multiple choice question.
 */
public class ImageChoice extends Choice {
	private String url;
	
	public ImageChoice() {
	}
	
	public ImageChoice(int id, String url) {
		super(id);
		this.url = url;
	}
	
	@Override
	public void deserialize(Parcel parcel) throws ParcelUnderflowException, FieldTypeMismatchException {
		// The id must be read first because Choice's field precedes the URL in the parcel.
		super.deserialize(parcel);
		url = parcel.getString();
	}
	
	public String getURL() {
		return url;
	}
}
