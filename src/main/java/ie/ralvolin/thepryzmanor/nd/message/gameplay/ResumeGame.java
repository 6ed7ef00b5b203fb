/*
 * Decodes a resume notice that carries one int time value.
 */
package ie.ralvolin.thepryzmanor.nd.message.gameplay;

import ie.ralvolin.game.networking.message.FieldTypeMismatchException;
import ie.ralvolin.game.networking.message.Message;
import ie.ralvolin.game.networking.message.Parcel;
import ie.ralvolin.game.networking.message.ParcelUnderflowException;
import ie.ralvolin.thepryzmanor.nd.message.NameDropperMessageMap;

public class ResumeGame extends Message {
	protected int time;
	
	public ResumeGame() {
		super(NameDropperMessageMap.RESUME_GAME.getAddress());
	}
	
	@Override
	public void deserialize(Parcel p) throws FieldTypeMismatchException, ParcelUnderflowException {
		// Base fields are read first, so the time int is expected after whatever the parent
		// Message consumes from the parcel.
		super.deserialize(p);
		
		time = p.getInt();
	}
	
	public int getTime() {
		return time;
	}
}
