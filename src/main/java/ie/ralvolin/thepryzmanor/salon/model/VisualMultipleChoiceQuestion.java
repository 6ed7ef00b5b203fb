package ie.ralvolin.thepryzmanor.salon.model;

import ie.ralvolin.game.networking.message.FieldTypeMismatchException;
import ie.ralvolin.game.networking.message.Parcel;
import ie.ralvolin.game.networking.message.ParcelUnderflowException;

import java.util.List;

/**
 * Multiple choice question with embedded image/multimedia file
 * Used as a base class for more complicated templated questions
 * @param <ChoiceType> Type of choice, can be text or image 
 */
public class VisualMultipleChoiceQuestion<ChoiceType extends Choice> extends MultipleChoiceQuestion<ChoiceType> {
	private String url;
	
	/**
	 * TemplateVisualMCQ extends this class and reads its template after this URL.
	 */
	public VisualMultipleChoiceQuestion(QuestionType type) {
		super(type);
	}
	
	public VisualMultipleChoiceQuestion(
			QuestionType type, 
			String title, 
			String description,
			String instructions,
			int rewardMP,
			List<ChoiceType> choices,
			int maxSelect,
			int minSelect,
			String url) {
		super(type, title, description, instructions, rewardMP, choices, maxSelect, minSelect);
		this.url = url;
	}
	
	@Override
	public void deserialize(Parcel parcel) throws ParcelUnderflowException, FieldTypeMismatchException {
		super.deserialize(parcel);
		// The image URL follows the choices and the min and max selections, after all
		// multiple-choice fields.
		url = parcel.getString();
	}
	
	public String getImageURL() {
		return url;
	}
}
