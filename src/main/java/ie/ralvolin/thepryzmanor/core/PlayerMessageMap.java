/*
 * Lists the message types of the player endpoint. Each entry joins the endpoint's ID with a
 * command number to form its routing Address. An entry either names the Message subclass used as
 * its model or carries an authentication flag. getMessage and getRequest build bare messages from
 * the address and that flag.
 */
package ie.ralvolin.thepryzmanor.core;

import ie.ralvolin.game.networking.message.Message;
import ie.ralvolin.game.networking.message.MessageMap;
import ie.ralvolin.game.networking.message.Request;
import ie.ralvolin.game.networking.routing.Address;
import ie.ralvolin.thepryzmanor.core.message.AvatarListResponse;
import ie.ralvolin.thepryzmanor.core.message.AvatarSelectRequest;
import ie.ralvolin.thepryzmanor.core.message.EndpointStatusResponse;
import ie.ralvolin.thepryzmanor.core.message.GameEndpoint;
import ie.ralvolin.thepryzmanor.core.message.PlayerEmailResponse;
import ie.ralvolin.thepryzmanor.core.message.PlayerListRequest;
import ie.ralvolin.thepryzmanor.core.message.PlayerListResponse;
import ie.ralvolin.thepryzmanor.core.message.TermsAcceptRequired;
import ie.ralvolin.thepryzmanor.core.message.TermsAccepted;

public enum PlayerMessageMap implements MessageMap.Entry
{
	/**
	 * Command numbers run from 0 to 10 with no gaps, and the number is the only part of the
	 * Address that differs between entries, so each number must stay distinct.
	 */
	ENDPOINT_STATUS_REQUEST(0, false),
	ENDPOINT_STATUS_RESPONSE(1, EndpointStatusResponse.class),
	TERMS_ACCEPT_REQUIRED(2, TermsAcceptRequired.class),
	TERMS_ACCEPTED(3, TermsAccepted.class),
	AVATAR_LIST_REQUEST(4, false),
	AVATAR_LIST_RESPONSE(5, AvatarListResponse.class),
	AVATAR_SELECT_REQUEST(6, AvatarSelectRequest.class),
	PLAYER_LIST_REQUEST(7, PlayerListRequest.class),
	PLAYER_LIST_RESPONSE(8, PlayerListResponse.class),
	PLAYER_EMAIL_REQUEST(9),
	PLAYER_EMAIL_RESPONSE(10, PlayerEmailResponse.class);

	private Address address;
	private Class<? extends Message> model;
	private boolean authenticated;

	/**
	 * Entries built here never set authenticated, so it keeps the boolean default of false, and
	 * getMessage and getRequest make unauthenticated messages for them.
	 */
	PlayerMessageMap(int command, Class<? extends Message> model)
	{
		this.address = new Address(GameEndpoint.PLAYER.getID(), command);
		this.model = model;
	}
	
	/**
	 * Only PLAYER_EMAIL_REQUEST uses this form: an authenticated entry with no model.
	 */
	PlayerMessageMap(int command)
	{
		this(command, true);
	}
	
	/**
	 * This leaves model null, so getModel returns null for ENDPOINT_STATUS_REQUEST,
	 * AVATAR_LIST_REQUEST and PLAYER_EMAIL_REQUEST.
	 */
	PlayerMessageMap(int command, boolean authenticated) {
		this.address = new Address(GameEndpoint.PLAYER.getID(), command);
		this.authenticated = authenticated;
	}

	@Override
	public Address getAddress() 
	{
		return this.address;
	}

	@Override
	public Class<? extends Message> getModel() 
	{
		return this.model;
	}
	
	public Message getMessage()
	{
		return new Message(this.address, this.authenticated);
	}
	
	public Request getRequest()
	{
		return new Request(this.address, this.authenticated);
	}
}
