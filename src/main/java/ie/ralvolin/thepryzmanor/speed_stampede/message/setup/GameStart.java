/*
 * A message with no payload; its address from the message map is all it carries.
 */
package ie.ralvolin.thepryzmanor.speed_stampede.message.setup;

import ie.ralvolin.game.networking.message.Message;
import ie.ralvolin.thepryzmanor.speed_stampede.message.SpeedStampedeMessageMap;

public class GameStart extends Message {

    public GameStart() {
        super(SpeedStampedeMessageMap.GAME_START.getAddress());
    }

}
