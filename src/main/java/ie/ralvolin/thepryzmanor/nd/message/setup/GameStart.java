package ie.ralvolin.thepryzmanor.nd.message.setup;

import ie.ralvolin.game.networking.message.Message;
import ie.ralvolin.thepryzmanor.nd.message.NameDropperMessageMap;

/**
 * Notification informing the player that the round will start soon.
 * Sent: Once close to the beginning of each game.
 */
public class GameStart extends Message {
    /**
     * The message carries no payload; its address alone identifies it.
     */
    public GameStart() {
        super(NameDropperMessageMap.GAME_START.getAddress());
    }
}
