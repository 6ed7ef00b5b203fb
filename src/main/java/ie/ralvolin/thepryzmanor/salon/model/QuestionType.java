package ie.ralvolin.thepryzmanor.salon.model;

import ie.ralvolin.game.networking.core.utilities.Coded;

/**
 * Enum for all possible types of question 
 * (these must have integer values that correspond with 
 * the IDs used by the api)
 */
public enum QuestionType implements Coded {
	/**
	 * Codes are decoded back into constants, so each must stay unique. For UNKNOWN (0) the factory
	 * builds no question.
	 */
	UNKNOWN					(0),
	FREETEXT				(1),
	NUMERIC					(2),
	SINGLE_CHOICE			(3),
	MCQTEXT					(4),
	MCQ_VISUAL				(5),
	MCQTEXT_VISUAL			(6),
	MCQTEXT_MEDIA			(7),
	FREETEXT_VISUAL			(8),
	NUMERIC_VISUAL			(9);
	
	private int typeID;
	
	private QuestionType(int typeID) {
		this.typeID = typeID;
	}
	
	@Override
	public int getCode() {
		return typeID;
	}
}
