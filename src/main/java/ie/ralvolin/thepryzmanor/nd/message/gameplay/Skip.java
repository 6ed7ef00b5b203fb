/*
 * Payload-free message that signals a skip only through the SKIP address.
 */
package ie.ralvolin.thepryzmanor.nd.message.gameplay;

import ie.ralvolin.game.networking.message.Message;
import ie.ralvolin.thepryzmanor.nd.message.NameDropperMessageMap;

public class Skip extends Message {
	public Skip() {
		super(NameDropperMessageMap.SKIP.getAddress());
	}
}
