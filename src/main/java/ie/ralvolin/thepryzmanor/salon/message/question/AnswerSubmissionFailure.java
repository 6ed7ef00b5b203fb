/*
 * Failure reply to an answer submission, built for the ANSWER_SUBMISSION_FAILURE address.
 * deserialize fills it with a Reason read from the parcel after the base Response fields.
 */
package ie.ralvolin.thepryzmanor.salon.message.question;

import ie.ralvolin.game.networking.core.utilities.Coded;
import ie.ralvolin.game.networking.message.FieldTypeMismatchException;
import ie.ralvolin.game.networking.message.Parcel;
import ie.ralvolin.game.networking.message.ParcelUnderflowException;
import ie.ralvolin.game.networking.message.Response;
import ie.ralvolin.thepryzmanor.salon.message.SalonMessageMap;

/**
 * Failure message associated with the AnswerSubmission request. 
 * NOTE: This message has a reason
 */
public class AnswerSubmissionFailure extends Response {
	public enum Reason implements Coded {
		UNKNOWN(-1),
		INVALID_QUESION(0),
		SERVER_ERROR(1),
		EMPTY_ANSWER(2),
		INVALID_ANSWER(3),
		DUPLICATE_ANSWER(4);
		
		private int code;
		
		private Reason(int code) {
			this.code = code;
		}
		
		@Override
		public int getCode() {
			return code;
		}
	}

	/**
	 * Stays UNKNOWN until deserialize runs.
	 */
	private Reason reason = Reason.UNKNOWN; 
	
	public AnswerSubmissionFailure() {
		super(SalonMessageMap.ANSWER_SUBMISSION_FAILURE.getAddress());
	}
	
	@Override
	public void deserialize(Parcel parcel) throws ParcelUnderflowException, FieldTypeMismatchException {
		// Base Response fields come first in the parcel, so they must be read before the reason
		// code.
		super.deserialize(parcel);
		// Reason values are passed with UNKNOWN as the fallback for a code that none of them
		// carries.
		reason = parcel.getCode(Reason.values(), Reason.UNKNOWN);
	}
	
	public Reason getReason() {
		return reason;
	}
}
