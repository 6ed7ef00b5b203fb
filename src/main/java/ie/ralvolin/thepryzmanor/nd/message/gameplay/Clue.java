/*
 * Holds a clue received from the game: deserialize fills its text, id and cost, while serialize
 * writes only the id, so an outgoing Clue refers to a clue by number alone.
 */
package ie.ralvolin.thepryzmanor.nd.message.gameplay;

import ie.ralvolin.game.networking.message.FieldTypeMismatchException;
import ie.ralvolin.game.networking.message.Message;
import ie.ralvolin.game.networking.message.Parcel;
import ie.ralvolin.game.networking.message.ParcelOverflowException;
import ie.ralvolin.game.networking.message.ParcelUnderflowException;
import ie.ralvolin.thepryzmanor.nd.message.NameDropperMessageMap;

public class Clue extends Message {
	private int id;
	private String text;
	private int cost;
	
	public Clue() {
		super(NameDropperMessageMap.CLUE.getAddress());
	}
	
	public int getID() {
		return id;
	}
	
	public String getText() {
		return text;
	}
	
	public int getCost() {
		return cost;
	}
	
	@Override
	public void serialize(Parcel p) throws ParcelOverflowException {
		p.putInt(id);
	}
	
	@Override
	public void deserialize(Parcel p) throws ParcelUnderflowException, FieldTypeMismatchException {
		// Read order must match the sender's layout: one string, then two ints for id and cost.
		text = p.getString();
		id = p.getInt();
		cost = p.getInt();
	}
}
