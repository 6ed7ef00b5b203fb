/*
 * Numeric question with an image URL. It extends VisualQuestion rather than NumericQuestion, so it
 * holds its own bound and decimal fields and repeats the same reads after the inherited URL.
 */
package ie.ralvolin.thepryzmanor.salon.model;

import ie.ralvolin.game.networking.message.FieldTypeMismatchException;
import ie.ralvolin.game.networking.message.Parcel;
import ie.ralvolin.game.networking.message.ParcelUnderflowException;

/**
 * Defines a Numeric Question with an embedded image URL
 */
public class VisualNumericQuestion extends VisualQuestion {
	int minDecimals; 
	float min;
	float max;
	
	public VisualNumericQuestion(QuestionType type) {
		super(type);
	}
	
	public VisualNumericQuestion(
			QuestionType type, 
			String title, 
			String description, 
			String instructions, 
			int rewardMP, 
			String url, 
			float min, 
			float max) {
		super(type, title, description, instructions, rewardMP, url);
		this.min = min;
		this.max = max;
	}
	
	@Override
	public void deserialize(Parcel parcel) throws FieldTypeMismatchException, ParcelUnderflowException {
		super.deserialize(parcel);
		// These reads follow the base fields and URL: min defaults to NumericQuestion.DEFAULT_MIN,
		// max to Float.MAX_VALUE and minDecimals to 0.
		min = parcel.getFloat(NumericQuestion.DEFAULT_MIN);
		max = parcel.getFloat(Float.MAX_VALUE);
		minDecimals = parcel.getInt(0);
	}
	
	public float getMin() {
		return min;
	}
	
	public float getMax() {
		return max;
	}
	
	public int getMinDecimals() {
		return minDecimals;
	}
}
