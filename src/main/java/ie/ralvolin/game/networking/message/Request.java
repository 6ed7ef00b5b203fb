/*
 * A Message of type REQUEST that carries a timeout. It defaults to DEFAULT_TIMEOUT, and the
 * authentication flag is true unless given.
 */
package ie.ralvolin.game.networking.message;

import ie.ralvolin.game.networking.routing.Address;

public class Request extends Message {

    public static final long DEFAULT_TIMEOUT = 10000;

    private long timeout;

    public Request(Address address) {
        this(address, true, DEFAULT_TIMEOUT);
    }

    public Request(Address address, boolean authentication) {
        this(address, authentication, DEFAULT_TIMEOUT);
    }

    public Request(Address address, boolean authentication, long timeout) {
        super(address, authentication, Type.REQUEST);
        this.timeout = timeout;
    }

    /**
     * Returns this so a timeout can be chained onto construction.
     */
    public Request setTimeout(long timeout) {
        this.timeout = timeout;
        return this;
    }

    public long getTimeout() {
        return timeout;
    }
}
