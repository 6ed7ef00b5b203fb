/*
 * Enumerates the commands of the system endpoint. Each constant holds an Address made from
 * endpoint 0 and its command number, plus the Message class used as its model where one exists.
 * getMessage and getRequest build plain messages that carry that address and the authentication
 * flag, and the Endpoint object exposes the same id 0 so that Hummingbird can open its stream on
 * it.
 */
package ie.ralvolin.game.networking.core.system;

import ie.ralvolin.game.networking.core.Endpoint;
import ie.ralvolin.game.networking.core.system.message.Ping;
import ie.ralvolin.game.networking.core.system.message.Pong;
import ie.ralvolin.game.networking.core.system.message.TimeoutConfig;
import ie.ralvolin.game.networking.message.Message;
import ie.ralvolin.game.networking.message.MessageMap;
import ie.ralvolin.game.networking.message.Request;
import ie.ralvolin.game.networking.routing.Address;

public enum SystemMessageMap implements MessageMap.Entry {
    /**
     * STREAM_CLOSE has no model class, so getModel returns null for it; every constant here ends
     * up with authenticated false, the typed ones through the field default.
     */
    STREAM_CLOSE(0, false),
    PING(1, Ping.class),
    PONG(2, Pong.class),
    TIMEOUT_CONFIG(3, TimeoutConfig.class);

    public static final short ENDPOINT = 0;
    public static Endpoint Endpoint = new Endpoint() {
        @Override
        public short getID() {
            return ENDPOINT;
        }
    };

    private Class<? extends Message> model;
    private boolean authenticated;
    private Address address;

    SystemMessageMap(int command, Class<? extends Message> model) {
        this.address = new Address(ENDPOINT, command);
        this.model = model;
    }

    SystemMessageMap(int command) {
        this(command, true);
    }

    SystemMessageMap(int command, boolean authenticated) {
        this.address = new Address(ENDPOINT, command);
        this.authenticated = authenticated;
    }

    @Override
    public Address getAddress() {
        return address;
    }

    /**
     * Each call builds a new Message rather than reusing one.
     */
    public Message getMessage() {
        return new Message(this.address, this.authenticated);
    }

    public Request getRequest() {
        return new Request(this.address, this.authenticated);
    }

    @Override
    public Class<? extends Message> getModel() {
        return model;
    }
}
