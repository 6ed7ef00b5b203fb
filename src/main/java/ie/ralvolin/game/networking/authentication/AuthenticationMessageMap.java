/*
 * Maps each authentication message class to its wire Address, built from endpoint 1 and a
 * per-message command number. The message layer uses getAddress and getModel to link addresses and
 * classes.
 */
package ie.ralvolin.game.networking.authentication;

import ie.ralvolin.game.networking.authentication.message.AuthenticationFailure;
import ie.ralvolin.game.networking.authentication.message.AuthenticationRequest;
import ie.ralvolin.game.networking.authentication.message.AuthenticationSuccess;
import ie.ralvolin.game.networking.authentication.message.DeauthenticateRequest;
import ie.ralvolin.game.networking.authentication.message.ReauthenticationRequest;
import ie.ralvolin.game.networking.message.Message;
import ie.ralvolin.game.networking.message.MessageMap;
import ie.ralvolin.game.networking.routing.Address;

public enum AuthenticationMessageMap implements MessageMap.Entry{
    /**
     * Command numbers are reused: request and success share 0, and deauthenticate and failure
     * share 1, so an Address alone does not single out one entry.
     */
    AUTHENTICATION_REQUEST(0, AuthenticationRequest.class),
    REAUTHENTICATION_REQUEST(2, ReauthenticationRequest.class),
    AUTHENTICATION_SUCCESS(0, AuthenticationSuccess.class),
    DEAUTHENTICATE_REQUEST(1, DeauthenticateRequest.class),
    AUTHENTICATION_FAILURE(1, AuthenticationFailure.class);

    /**
     * Must equal the ID of AuthenticationManager.Endpoint.
     */
    public static final short ENDPOINT = 1;

    private Address address;
    private Class<? extends Message> model;

    private AuthenticationMessageMap(int command, Class<? extends Message> model){
        // For example, REAUTHENTICATION_REQUEST gets the Address of endpoint 1 with command 2.
        this.address = new Address(ENDPOINT, command);
        this.model = model;
    }

    @Override
    public Address getAddress() {
        return address;
    }

    @Override
    public Class<? extends Message> getModel() {
        return model;
    }
}
