/*
 * Answer submission for a free-text question: the question ID written by Answer is followed by the
 * answer string.
 */
package ie.ralvolin.thepryzmanor.salon.message.question;

import ie.ralvolin.game.networking.message.Parcel;
import ie.ralvolin.game.networking.message.ParcelOverflowException;

public class TextAnswer extends Answer {
	private String answer;

	public TextAnswer(int questionID, String answer) {
		super(questionID);
		this.answer = answer;
	}
	
	@Override
	public void serialize(Parcel parcel) throws ParcelOverflowException {
		super.serialize(parcel);
		parcel.putString(answer);
	}
}
