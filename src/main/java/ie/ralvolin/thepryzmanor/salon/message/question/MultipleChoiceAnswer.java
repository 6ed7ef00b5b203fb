/*
 * Answer submission carrying the selected choices. serialize writes the question ID through
 * Answer, then the choice list, and each Choice writes only its int id.
 */
package ie.ralvolin.thepryzmanor.salon.message.question;

import ie.ralvolin.game.networking.message.Parcel;
import ie.ralvolin.game.networking.message.ParcelOverflowException;
import ie.ralvolin.thepryzmanor.salon.model.Choice;

import java.util.List;

public class MultipleChoiceAnswer extends Answer {
	private List<Choice> choices;
	
	public MultipleChoiceAnswer(int questionID, List<Choice> choices) {
		super(questionID);
		this.choices = choices;
	}

	@Override
	public void serialize(Parcel parcel) throws ParcelOverflowException {
		super.serialize(parcel);
		parcel.putList(choices);
	}
}
