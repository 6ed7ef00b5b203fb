/*
 * Carries the outcome of a correct guess, decoded from a string article followed by an int reward;
 * it defines only deserialize and exposes both values through getters.
 */
package ie.ralvolin.thepryzmanor.nd.message.gameplay;

import ie.ralvolin.game.networking.message.FieldTypeMismatchException;
import ie.ralvolin.game.networking.message.Message;
import ie.ralvolin.game.networking.message.Parcel;
import ie.ralvolin.game.networking.message.ParcelUnderflowException;
import ie.ralvolin.thepryzmanor.nd.message.NameDropperMessageMap;

public class CorrectGuess extends Message {
	private String article;
	private int reward;
	
	public CorrectGuess() {
		super(NameDropperMessageMap.CORRECT_GUESS.getAddress());
	}
	
	@Override
	public void deserialize(Parcel p) throws ParcelUnderflowException, FieldTypeMismatchException {
		// The reads follow the sender's layout, string first and int second.
		article = p.getString();
		reward = p.getInt();
	}
	
	public String getArticle() {
		return article;
	}
	
	public int getReward() {
		return reward;
	}
}
