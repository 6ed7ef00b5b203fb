/*
 * Lists the chat commands, each giving an address under the chat endpoint plus the message class
 * used for that command. getRequest builds a fresh Request for an entry's address on each call.
 */
package ie.ralvolin.game.networking.chat;

import ie.ralvolin.game.networking.chat.message.ChatMessage;
import ie.ralvolin.game.networking.chat.message.ChatParticipant;
import ie.ralvolin.game.networking.chat.message.ContextClosed;
import ie.ralvolin.game.networking.chat.message.ContextJoined;
import ie.ralvolin.game.networking.chat.message.LeaveRequest;
import ie.ralvolin.game.networking.chat.message.ParticipantLeft;
import ie.ralvolin.game.networking.message.Message;
import ie.ralvolin.game.networking.message.MessageMap;
import ie.ralvolin.game.networking.message.Request;
import ie.ralvolin.game.networking.routing.Address;

public enum ChatMessageMap implements MessageMap.Entry
{

	/**
	 * Has no model, so getModel returns null for this entry.
	 */
	CONTEXT_JOIN_REQUEST(0),
	CONTEXT_JOIN_RESPONSE(1, ContextJoined.class),
	LEAVE_REQUEST(2, LeaveRequest.class),
	NEW_MESSAGE(3, ChatMessage.class),
	NEW_PARTICIPANT(4, ChatParticipant.class),
	PARTICIPANT_LEFT(5, ParticipantLeft.class),
	CONTEXT_CLOSED(6, ContextClosed.class);

	/**
	 * A compile-time constant, which lets the enum constructors read it. For example, NEW_MESSAGE
	 * gets the address with endpoint 0x0080 and command 3.
	 */
	public static final short ENDPOINT = 0x0080;

	private Address address;
	private Class<? extends Message> model;

	private ChatMessageMap(int command, Class<? extends Message> model)
	{
		this.address = new Address(ENDPOINT, command);
		this.model = model;
	}

	private ChatMessageMap(int command)
	{
		this.address = new Address(ENDPOINT, command);
	}

	public Request getRequest()
	{
		return new Request(address);
	}

	@Override
	public Address getAddress()
	{
		return address;
	}

	@Override
	public Class<? extends Message> getModel()
	{
		return model;
	}

}
