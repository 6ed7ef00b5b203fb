package ie.ralvolin.thepryzmanor.salon.model;

import ie.ralvolin.game.networking.core.Serializable;
import ie.ralvolin.game.networking.message.FieldTypeMismatchException;
import ie.ralvolin.game.networking.message.Parcel;
import ie.ralvolin.game.networking.message.ParcelOverflowException;
import ie.ralvolin.game.networking.message.ParcelUnderflowException;

/**
 * Represents the most basic question. Make expecially sure that
 * the subclass implementation of the serialize method, writes the
 * fields in the same order as the deserialize method reads them.
 */
public class Question implements Serializable {	
	/**
	 * Set only by deserialize, so constructed questions keep 0.
	 */
	private int id;
	private QuestionType type;
	private String title;
	private String question;
	private String instructions;
	private int reward; 
	
	/**
	 * QuestionFactory uses this and fills the remaining fields through deserialize.
	 */
	public Question(QuestionType type) {
		this.type = type;
	}
	
	public Question(QuestionType type, String title, String question, String instructions, int reward) {
		this.type = type;
		this.title = title;
		this.question = question;
		this.instructions = instructions;
		this.reward = reward;
	}
	
	@Override
	public void serialize(Parcel parcel) throws ParcelOverflowException {
	}

	@Override
	public void deserialize(Parcel parcel) throws ParcelUnderflowException, FieldTypeMismatchException {
		// The order is ID, type code, title, question text, instructions, then reward. Subclasses
		// append their own fields after these, so reordering here shifts every subclass.
		this.id = parcel.getInt();
		// Type code is skipped; the type is given at construction
		parcel.getInt();
		this.title = parcel.getString();
		this.question = parcel.getString();
		this.instructions = parcel.getString();
		this.reward = parcel.getInt();
	}
	
	public int getID() {
		return id;
	}
	
	public QuestionType getType() {
		return type;
	}
	
	public String getTitle() {
		return title;
	}
	
	public String getQuestion() {
		return question;
	}
	
	public String getInstructions() {
		return instructions;
	}
	
	public int getReward() {
		return reward;
	}
}
