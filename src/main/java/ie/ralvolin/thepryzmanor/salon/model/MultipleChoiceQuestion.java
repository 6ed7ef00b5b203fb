/*
 * Multiple choice question whose choice list is read as instances of a class set at runtime. The
 * type-only constructor plus setChoiceType prepare an empty question. deserialize then fills it
 * with the base Question fields, the choices, and then the minimum and maximum selections.
 */
package ie.ralvolin.thepryzmanor.salon.model;

import ie.ralvolin.game.networking.message.FieldTypeMismatchException;
import ie.ralvolin.game.networking.message.Parcel;
import ie.ralvolin.game.networking.message.ParcelUnderflowException;

import java.util.ArrayList;
import java.util.List;

/** 
 * Model for Multiple Choice Question
 */
public class MultipleChoiceQuestion<ChoiceType extends Choice> extends Question {
	/**
	 * Must be set before deserialize, since it is passed to the list read to decode each element;
	 * QuestionFactory sets it right after construction.
	 */
	private Class<ChoiceType> choiceType; 
	
	private List<ChoiceType> choices;
	private int maxSelections;
	private int minSelections;
	
	public MultipleChoiceQuestion(QuestionType type) {
		super(type);
	}
	
	public MultipleChoiceQuestion(
			QuestionType type, 
			String title, 
			String text,
			String instructions,
			int rewardMP,
			List<ChoiceType> choices,
			int maxSelect,
			int minSelect) {
		super(type, title, text, instructions, rewardMP);
		this.choices = choices;
		this.maxSelections = maxSelect;
		this.minSelections = minSelect;
	}
	
	public void setChoiceType(Class<ChoiceType> type) {
		choiceType = type;
	}
	
	@Override
	public void deserialize(Parcel parcel) throws ParcelUnderflowException, FieldTypeMismatchException {
		super.deserialize(parcel);
		choices = new ArrayList<>();
		parcel.getList(choices, choiceType);
		// Minimum is read before maximum, the reverse of the constructor's argument order.
		minSelections = parcel.getInt();
		maxSelections = parcel.getInt();
	}
	
	public List<ChoiceType> getChoices() {
		return choices;
	}
	
	public void setChoices(List<ChoiceType> choices) {
		this.choices = choices;
	}
	
	public int getMaxSelections() {
		return maxSelections;
	}
	
	public int getMinSelections() {
		return minSelections;
	}
}
