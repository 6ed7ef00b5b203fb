/*
 * A Message of type RESPONSE, always built with authentication set to false.
 */
package ie.ralvolin.game.networking.message;

import ie.ralvolin.game.networking.routing.Address;

public class Response extends Message {

    public Response(Address address) {
        super(address, false, Type.RESPONSE);
    }

}
