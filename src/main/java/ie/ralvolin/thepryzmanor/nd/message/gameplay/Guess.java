/*
 * Outgoing guess text sent on the GUESS address, written to the parcel as a single string.
 */
package ie.ralvolin.thepryzmanor.nd.message.gameplay;

import ie.ralvolin.game.networking.message.Message;
import ie.ralvolin.game.networking.message.Parcel;
import ie.ralvolin.game.networking.message.ParcelOverflowException;
import ie.ralvolin.thepryzmanor.nd.message.NameDropperMessageMap;

public class Guess extends Message {
	private String text;
	
	public Guess() {
		// Leaves text null, so a value must be supplied before serialize runs; serialize checks
		// this with an assert when assertions are enabled.
		this(null);
	}
	
	public Guess(String text) {
		super(NameDropperMessageMap.GUESS.getAddress());
		this.text = text;
	}
	
	@Override
	public void serialize(Parcel p) throws ParcelOverflowException {
		assert (text != null);
		
		p.putString(text);
	}
}
