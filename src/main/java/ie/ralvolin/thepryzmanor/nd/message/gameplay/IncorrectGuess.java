/*
 * Decodes a rejected guess as a string text followed by an int id, in that order, and exposes both
 * through getters; it defines only deserialize.
 */
package ie.ralvolin.thepryzmanor.nd.message.gameplay;

import ie.ralvolin.game.networking.message.FieldTypeMismatchException;
import ie.ralvolin.game.networking.message.Message;
import ie.ralvolin.game.networking.message.Parcel;
import ie.ralvolin.game.networking.message.ParcelUnderflowException;
import ie.ralvolin.thepryzmanor.nd.message.NameDropperMessageMap;

public class IncorrectGuess extends Message {
	private String text;
	private int id;
	
	public IncorrectGuess() {
		super(NameDropperMessageMap.INCORRECT_GUESS.getAddress());
	}
	
	@Override
	public void deserialize(Parcel p) throws ParcelUnderflowException, FieldTypeMismatchException {
		text = p.getString();
		id = p.getInt();
	}

	/**
	 * The getter is spelled getId here, unlike getID in Clue and Hint.
	 */
	public int getId() {
		return id;
	}

	public String getText() {
		return text;
	}
}
