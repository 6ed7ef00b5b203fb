/*
 * Reads a Question of the right concrete class from a parcel. deserialize consumes a leading int
 * as the type and creates the matching subclass with only its type set. For multiple choice kinds
 * it sets the choice class, then lets the instance read the rest. getQuestion returns the result,
 * or null.
 */
package ie.ralvolin.thepryzmanor.salon.model;

import ie.ralvolin.game.networking.core.Serializable;
import ie.ralvolin.game.networking.core.utilities.Decoder;
import ie.ralvolin.game.networking.message.FieldTypeMismatchException;
import ie.ralvolin.game.networking.message.Parcel;
import ie.ralvolin.game.networking.message.ParcelOverflowException;
import ie.ralvolin.game.networking.message.ParcelUnderflowException;

/**
 * A factory that checks the type preamble in a Question's data,
 * and deserializes the appropriate instance based on this.
 * Unsupported types and failed reads leave the question null.
 */
public class QuestionFactory implements Serializable {
	private Question question;
	
	@Override
	public void serialize(Parcel parcel) throws ParcelOverflowException {
	}

	@Override
	public void deserialize(Parcel parcel) throws ParcelUnderflowException, FieldTypeMismatchException {
		// Codes are decoded against QuestionType values with UNKNOWN as fallback; for example a
		// code of 5, which MCQ_VISUAL carries, selects a MultipleChoiceQuestion of ImageChoice.
		QuestionType type = Decoder.decode(QuestionType.values(), parcel.getInt(), QuestionType.UNKNOWN);
		
		switch (type) {
			case FREETEXT:
				question = new Question(type);
				break;
			case FREETEXT_VISUAL:
				question = new VisualQuestion(type);
				break;
			// Both kinds share one class; setChoiceType must follow construction so that the later
			// read can decode TextChoice elements.
			case MCQTEXT:
			case SINGLE_CHOICE:
				question = new MultipleChoiceQuestion<TextChoice>(type);
				((MultipleChoiceQuestion<TextChoice>)question).setChoiceType(TextChoice.class);
				break;
			case MCQTEXT_VISUAL:
				question = new VisualMultipleChoiceQuestion<TextChoice>(type);
				((VisualMultipleChoiceQuestion<TextChoice>)question).setChoiceType(TextChoice.class);
				break;
			case MCQ_VISUAL:
				question = new MultipleChoiceQuestion<ImageChoice>(type);
				((MultipleChoiceQuestion<ImageChoice>)question).setChoiceType(ImageChoice.class);
				break;
			case MCQTEXT_MEDIA:
				question = new TemplateVisualMCQ<TextChoice>(type);
				((TemplateVisualMCQ<TextChoice>)question).setChoiceType(TextChoice.class);
				break;
			case NUMERIC:
				question = new NumericQuestion(type);
				break;
			case NUMERIC_VISUAL:
				question = new VisualNumericQuestion(type);
				break;
			// UNKNOWN lands here: the question stays null and nothing more is read from the
			// parcel.
			default:
				question = null;
				return;
		}
		
		try {
			// Any exception from the subclass read is caught below, leaving getQuestion null, and
			// the parcel may by then be partly consumed.
			question.deserialize(parcel);
		} catch (Exception e) {
			// A question that fails to read is dropped silently
			question = null;
		}		
	}
	
	public Question getQuestion() {
		return question;
	}
}
