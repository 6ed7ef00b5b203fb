/*
 * Reply naming the day's winner. deserialize reads the whole body as one TPMPlayer object, and
 * hasWinner reports whether that read produced a player.
 */
package ie.ralvolin.thepryzmanor.salon.message.question;

import ie.ralvolin.game.networking.message.FieldTypeMismatchException;
import ie.ralvolin.game.networking.message.Parcel;
import ie.ralvolin.game.networking.message.ParcelUnderflowException;
import ie.ralvolin.game.networking.message.Response;
import ie.ralvolin.thepryzmanor.core.model.TPMPlayer;
import ie.ralvolin.thepryzmanor.salon.message.SalonMessageMap;

public class TodaysWinnerResponse extends Response {
	private TPMPlayer player;
	
	public TodaysWinnerResponse() {
		super(SalonMessageMap.WINNER_RESPONSE.getAddress());
	}
	
	@Override
	public void deserialize(Parcel parcel) throws ParcelUnderflowException, FieldTypeMismatchException {
		player = parcel.getObject(TPMPlayer.class);
	}
	
	/**
	 * False before deserialize and whenever the parcel yielded no player object.
	 */
	public boolean hasWinner() {
		return player != null; 
	}
	
	public TPMPlayer getWinner() {
		return player;
	}
}
