/*
 * Answer submission for a numeric question: the question ID written by Answer is followed by a
 * single float value.
 */
package ie.ralvolin.thepryzmanor.salon.message.question;

import ie.ralvolin.game.networking.message.Parcel;
import ie.ralvolin.game.networking.message.ParcelOverflowException;

public class NumericAnswer extends Answer {
	private float answer;

	public NumericAnswer(int questionID, float answer) {
		super(questionID);
		this.answer = answer;
	}
	
	@Override
	public void serialize(Parcel parcel) throws ParcelOverflowException {
		super.serialize(parcel);
		parcel.putFloat(answer);
	}
}
