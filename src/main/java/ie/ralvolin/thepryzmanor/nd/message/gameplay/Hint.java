/*
 * Models a hint: deserialize reads text, id and an associated guess id, while serialize sends only
 * the two ints, so outgoing hints identify themselves by number and by the guess they are linked
 * to.
 */
package ie.ralvolin.thepryzmanor.nd.message.gameplay;

import ie.ralvolin.game.networking.message.FieldTypeMismatchException;
import ie.ralvolin.game.networking.message.Message;
import ie.ralvolin.game.networking.message.Parcel;
import ie.ralvolin.game.networking.message.ParcelOverflowException;
import ie.ralvolin.game.networking.message.ParcelUnderflowException;
import ie.ralvolin.thepryzmanor.nd.message.NameDropperMessageMap;

public class Hint extends Message {
	/**
	 * Default guessID meaning the hint is tied to no guess; it stays -1 until setGuessID or
	 * deserialize replaces it.
	 */
	public static final int NO_GUESS_ASSOCIATION = -1;
	
	private String text;
	private int id;
	private int guessID = NO_GUESS_ASSOCIATION;

	public Hint() {
		super(NameDropperMessageMap.HINT.getAddress());
	}
	
	/**
	 * Copies all three fields from another Hint into a new message on the HINT address.
	 */
	public Hint(Hint h) {
		this();
		
		this.text = h.text;
		this.id = h.id;
		this.guessID = h.guessID;
	}
	
	@Override
	public void serialize(Parcel p) throws ParcelOverflowException {
		p.putInt(id);
		p.putInt(guessID);
	}
	
	@Override
	public void deserialize(Parcel p) throws ParcelUnderflowException, FieldTypeMismatchException {
		text = p.getString();
		id = p.getInt();
		guessID = p.getInt();
	}

	public int getID() {
		return id;
	}
	
	public String getText() {
		return text;
	}
	
	public void setGuessID(int guessID) {
		this.guessID = guessID;
	}
	
	public int getGuessID() {
		return guessID;
	}
}
