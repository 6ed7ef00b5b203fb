/*
 * Choice carrying a text label: deserialize reads the id through Choice, then the text string.
 */
package ie.ralvolin.thepryzmanor.salon.model;

import ie.ralvolin.game.networking.message.FieldTypeMismatchException;
import ie.ralvolin.game.networking.message.Parcel;
import ie.ralvolin.game.networking.message.ParcelUnderflowException;

public class TextChoice extends Choice {
	private String text;
	
	public TextChoice() {
	}
	
	public TextChoice(int id, String text) {
		super(id);
		this.text = text;
	}
	@Override
	public void deserialize(Parcel parcel) throws ParcelUnderflowException, FieldTypeMismatchException {
		// The id comes before the text in the parcel, so the base read must run first.
		super.deserialize(parcel);
		text = parcel.getString();
	}
	
	public String getText() {
		return text;
	}
}
