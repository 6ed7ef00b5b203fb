/*
 * Payload-free message; only the PAUSE_GAME address identifies it.
 */
package ie.ralvolin.thepryzmanor.nd.message.gameplay;

import ie.ralvolin.game.networking.message.Message;
import ie.ralvolin.thepryzmanor.nd.message.NameDropperMessageMap;

public class PauseGame extends Message {
	public PauseGame() {
		super(NameDropperMessageMap.PAUSE_GAME.getAddress());
	}
}
