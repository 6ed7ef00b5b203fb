/*
 * Numeric question with bounds and a minimum decimal count, read after the base Question fields.
 * The full constructor sets only the bounds, leaving minDecimals at 0.
 */
package ie.ralvolin.thepryzmanor.salon.model;

import ie.ralvolin.game.networking.message.FieldTypeMismatchException;
import ie.ralvolin.game.networking.message.Parcel;
import ie.ralvolin.game.networking.message.ParcelUnderflowException;

public class NumericQuestion extends Question {
	/**
	 * Public constants; VisualNumericQuestion reuses DEFAULT_MIN for its own minimum read.
	 */
	public static final float DEFAULT_MAX = 2.1474836E09F;
	public static final float DEFAULT_MIN = -2.1474836E09F;
	
	int minDecimals; 
	float min;
	float max;
	
	public NumericQuestion(QuestionType type) {
		super(type);
	}
	
	public NumericQuestion(
			QuestionType type, 
			String title, 
			String description, 
			String instructions, 
			int rewardMP, 
			float min, 
			float max) {
		super(type, title, description, instructions, rewardMP);
		this.min = min;
		this.max = max;
	}
	
	@Override
	public void deserialize(Parcel parcel) throws FieldTypeMismatchException, ParcelUnderflowException {
		super.deserialize(parcel);
		// Each read passes a default to the parcel: DEFAULT_MIN for min, Float.MAX_VALUE for max
		// and 0 for minDecimals.
		min = parcel.getFloat(DEFAULT_MIN);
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
