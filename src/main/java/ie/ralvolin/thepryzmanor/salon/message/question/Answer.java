package ie.ralvolin.thepryzmanor.salon.message.question;

import ie.ralvolin.game.networking.message.Parcel;
import ie.ralvolin.game.networking.message.ParcelOverflowException;
import ie.ralvolin.game.networking.message.Request;
import ie.ralvolin.thepryzmanor.salon.message.SalonMessageMap;

/**
 * Defines an Answer Submission request.
 * All answers must (and do) include the ID of the question
 * they are in response to.
 */
public abstract class Answer extends Request {
	private int questionID;
	
	/**
	 * Every subclass shares the ANSWER_SUBMISSION address, so only the payload tells the answer
	 * kinds apart.
	 */
	public Answer(int questionID) {
		super(SalonMessageMap.ANSWER_SUBMISSION.getAddress());
		this.questionID = questionID;
	}
	
	/**
	 * Subclasses call this first, so the question ID always comes before the answer payload.
	 */
	@Override
	public void serialize(Parcel parcel) throws ParcelOverflowException {
		parcel.putInt(questionID);
	}
}
