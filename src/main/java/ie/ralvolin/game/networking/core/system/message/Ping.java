/*
 * Payload-free ping, addressed to the PING command of the system endpoint.
 */
package ie.ralvolin.game.networking.core.system.message;

import ie.ralvolin.game.networking.core.system.SystemMessageMap;
import ie.ralvolin.game.networking.message.Message;

public class Ping extends Message {
    public Ping() {
        super(SystemMessageMap.PING.getAddress());
    }
}
