/*
 * Reply to a question request whose whole body is one QuestionFactory object. The factory picks
 * and fills the concrete Question subclass, and getQuestion passes that question on.
 */
package ie.ralvolin.thepryzmanor.salon.message.question;

import ie.ralvolin.game.networking.message.FieldTypeMismatchException;
import ie.ralvolin.game.networking.message.Parcel;
import ie.ralvolin.game.networking.message.ParcelUnderflowException;
import ie.ralvolin.game.networking.message.Response;
import ie.ralvolin.thepryzmanor.salon.message.SalonMessageMap;
import ie.ralvolin.thepryzmanor.salon.model.Question;
import ie.ralvolin.thepryzmanor.salon.model.QuestionFactory;

/**
 * Question response message. Contains cute deserializing tricks using
 * the QuestionFactory class.
 */
public class QuestionResponse extends Response {
	private QuestionFactory factory;
	
	public QuestionResponse() {
		super(SalonMessageMap.QUESTION_RESPONSE.getAddress());
	}
	
	@Override
	public void deserialize(Parcel parcel) throws ParcelUnderflowException, FieldTypeMismatchException {
		// No base Response fields are read here; the entire body goes to the factory.
		factory = parcel.getObject(QuestionFactory.class);
	}
	
	public Question getQuestion() {
		// Null before deserialize, for an unsupported type code, or when the question failed to
		// read.
		return factory == null ? null : factory.getQuestion();
	}	
}
