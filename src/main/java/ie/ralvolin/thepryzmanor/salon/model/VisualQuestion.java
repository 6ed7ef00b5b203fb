/*
 * Question with an image URL, read as one string after the base Question fields.
 * VisualNumericQuestion extends it and reads further fields after the URL.
 */
package ie.ralvolin.thepryzmanor.salon.model;

import ie.ralvolin.game.networking.message.FieldTypeMismatchException;
import ie.ralvolin.game.networking.message.Parcel;
import ie.ralvolin.game.networking.message.ParcelUnderflowException;

/**
 * Defines a Question with an embedded image URL
 */
public class VisualQuestion extends Question {
	private String url;
	
	public VisualQuestion(QuestionType type) {
		super(type);
	}
	
	public VisualQuestion(
			QuestionType type, 
			String title, 
			String description, 
			String instructions, 
			int rewardMP, 
			String url) {
		super(type, title, description, instructions, rewardMP);
		this.url = url;
	}
	
	@Override
	public void deserialize(Parcel parcel) throws FieldTypeMismatchException, ParcelUnderflowException {
		// Base fields precede the URL in the parcel, so the super read comes first.
		super.deserialize(parcel);
		url = parcel.getString();
	}
	
	public String getImageURL() {
		return url;
	}
}
