/*
 * Visual multiple choice question that also carries a template name. The name is read last, after
 * everything VisualMultipleChoiceQuestion reads: base fields, choices, minimum and maximum
 * selections, then the image URL.
 */
package ie.ralvolin.thepryzmanor.salon.model;

import ie.ralvolin.game.networking.message.FieldTypeMismatchException;
import ie.ralvolin.game.networking.message.Parcel;
import ie.ralvolin.game.networking.message.ParcelUnderflowException;

import java.util.List;

/**
 * Represents a MCQ with a template visualization and maybe a URL
 * @param <ChoiceType> Type of choice 
 */
public class TemplateVisualMCQ<ChoiceType extends Choice> extends VisualMultipleChoiceQuestion<ChoiceType> {
	private String template;
		
	public TemplateVisualMCQ(QuestionType type) {
		// The choice class still has to be set through setChoiceType before deserialize, as for
		// its parent classes.
		super(type);
	}
	
	public TemplateVisualMCQ(
			QuestionType type, 
			String title, 
			String description,
			String instructions,
			int reward,
			List<ChoiceType> choices,
			int maxSelect,
			int minSelect,
			String url,
			String template) {
		super(type, title, description, instructions, reward, choices, maxSelect, minSelect, url);
		this.template = template;
	}
	
	@Override
	public void deserialize(Parcel parcel) throws ParcelUnderflowException, FieldTypeMismatchException {
		super.deserialize(parcel);
		// Must stay the final read, because the template string follows the inherited URL in the
		// parcel.
		template = parcel.getString();
	}
		
	public String getTemplateName() {
		return template;
	}
}
