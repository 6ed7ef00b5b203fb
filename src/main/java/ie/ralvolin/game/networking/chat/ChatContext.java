/*
 * Tracks one chat session over a message stream. The constructor registers a reflection adapter on
 * the stream and asks to join; the context then moves from JOINING to ACTIVE when a ContextJoined
 * arrives, and to CLOSED on leave, close or connection loss. setContext fills the participants and
 * message history, and the message, join and leave handlers keep them current, each passing the
 * change on to the optional Listener. Events that arrive outside ACTIVE are dropped and set a
 * sticky error flag that is logged on every later event.
 */
package ie.ralvolin.game.networking.chat;

import ie.ralvolin.game.core.logging.Logger;
import ie.ralvolin.game.networking.Sloth;
import ie.ralvolin.game.networking.authentication.model.Player;
import ie.ralvolin.game.networking.chat.message.ChatMessage;
import ie.ralvolin.game.networking.chat.message.ChatParticipant;
import ie.ralvolin.game.networking.chat.message.ContextClosed;
import ie.ralvolin.game.networking.chat.message.ContextJoined;
import ie.ralvolin.game.networking.chat.message.LeaveRequest;
import ie.ralvolin.game.networking.chat.message.ParticipantLeft;
import ie.ralvolin.game.networking.core.Endpoint;
import ie.ralvolin.game.networking.message.MessageStream;
import ie.ralvolin.game.networking.message.ReflectionAdapter;
import ie.ralvolin.game.networking.message.Request;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ChatContext implements ReflectionAdapter.Receiver
{

	public static final String TAG = "ChatContext";

	/**
	 * Reports ChatMessageMap.ENDPOINT as its ID, so streams created from it match the chat message
	 * addresses.
	 */
	public static final Endpoint ENDPOINT = new Endpoint()
	{
		@Override
		public short getID()
		{
			return ChatMessageMap.ENDPOINT;
		}
	};

	private MessageStream stream;
	/**
	 * Both collections stay null until setContext runs, so getMessages and getParticipants need a
	 * joined context.
	 */
	private List<ChatMessage> messages;
	private Map<Integer, ChatParticipant> participants;

	private ReflectionAdapter adapter;

	private Listener listener;

	/**
	 * Once set, this flag is never cleared, so every later event logs it again.
	 */
	private boolean stateError = false;

	protected State state = State.JOINING;

	public interface Listener
	{

		void onContextJoined(ChatContext context,
				List<ChatParticipant> participants, List<ChatMessage> messages);

		void onContextClosed(ChatContext context);

		void onMessageReceived(ChatContext context, ChatMessage message);

		void onParticipantJoined(ChatContext context,
				ChatParticipant participant);

		void onParticipantLeft(ChatContext context, ChatParticipant participant);

	}

	public ChatContext(Listener listener, MessageStream stream)
	{
		this.listener = listener;
		this.stream = stream;

		this.adapter = new ReflectionAdapter(this, stream);
		// The adapter is added before the join request is sent, so the reply already has a
		// receiver on the stream.
		stream.addReceiver(adapter);

		// ask the server to join the chat context
		stream.request(ChatMessageMap.CONTEXT_JOIN_REQUEST.getRequest());
	}

	public ChatContext(Listener listener)
	{
		this(listener, Sloth.getInstance().newStream(ENDPOINT));
	}

	public ChatContext(Listener listener, int streamID)
	{
		this(listener, Sloth.getInstance().newStream(ENDPOINT, streamID));
	}

	public MessageStream getStream()
	{
		return stream;
	}

	public List<ChatMessage> getMessages()
	{
		return messages;
	}

	public Collection<ChatParticipant> getParticipants()
	{
		return participants.values();
	}

	private void assignParticipant(ChatMessage message)
	{
		message.setParticipant(participants.get(message.getSenderID()));
	}

	public void leave()
	{
		if (stream != null)
		{
			// Sent before handleClose, because handleClose nulls the stream.
			stream.send(new LeaveRequest());
		}
		handleClose();
	}

	protected void handleClose()
	{
		// State is set before the listener is told, so onContextClosed sees CLOSED. Nulling the
		// stream makes later send and leave calls skip the stream.
		state = State.CLOSED;
		if (listener != null)
		{
			listener.onContextClosed(this);
		}
		if (stream != null)
		{
			stream.removeReceiver(adapter);
			stream.close();
			stream = null;
		}
	}

	public void forceClose()
	{
		this.handleClose();
	}

	public void send(String message)
	{
		if (message == null)
		{
			return;
		}

		if (state != State.ACTIVE)
		{
			return;
		}

		if (stream == null)
		{
			return;
		}

		// Trimming means input such as "  " becomes empty, and nothing is sent.
		String charsToSend = message.trim();

		if (charsToSend.length() > 0)
		{
			stream.send(new ChatMessage(charsToSend));
		}
	}

	public State getState()
	{
		return this.state;
	}

	public void setContext(List<ChatParticipant> participants,
			List<ChatMessage> messages)
	{
		// Keyed by player ID, so a later entry with the same ID replaces an earlier one.
		this.participants = new TreeMap<>();
		for (ChatParticipant participant : participants)
		{
			this.participants.put(participant.getPlayer().getID(), participant);
		}
		Player currentPlayer = Sloth.getInstance().getAuthenticationManager().getCurrentPlayer();
		// Added after the server's list, so the local player's entry, flagged true, wins over any
		// server entry with the same ID. The listener still receives the list as the server sent
		// it.
		this.participants.put(currentPlayer.getID(), new ChatParticipant(currentPlayer, true));
		for (ChatMessage m : messages)
		{
			// Each message gets the participant for its sender ID, or null when that ID is not in
			// the map.
			assignParticipant(m);
		}
		// The list is kept rather than copied, and later messages are appended to it, so it must
		// accept add.
		this.messages = messages;
		if (listener != null)
		{
			listener.onContextJoined(this, participants, messages);
		}
	}

	public void onContextJoined(MessageStream stream, Request request,
			ContextJoined message)
	{
		if (stateError)
		{
			Logger.wtf(TAG, "Chat context previously had state error "
					+ state.name());
		}
		// Set before setContext so the listener's onContextJoined already sees ACTIVE.
		state = State.ACTIVE;
		setContext(message.getParticipants(), message.getMessages());
	}

	public void onMessageReceived(MessageStream stream, ChatMessage message)
	{
		if (state != State.ACTIVE)
		{
			stateError = true;
			Logger.wtf(TAG, "Chat message received in incorrect state "
					+ state.name() + " " + message.getText());
			return;
		}
		if (stateError)
		{
			Logger.wtf(TAG, "Chat context previously had state error "
					+ state.name());
		}
		assignParticipant(message);
		messages.add(message);
		if (listener != null)
		{
			listener.onMessageReceived(this, message);
		}
	}

	public void onParticipantJoined(MessageStream stream,
			ChatParticipant participant)
	{
		if (state != State.ACTIVE)
		{
			stateError = true;
			Logger.wtf(TAG, "Participant joined in incorrect state "
					+ state.name() + " "
					+ participant.getPlayer().getUsername());
			return;
		}

		if (stateError)
		{
			Logger.wtf(TAG, "Chat context previously had state error "
					+ state.name());
		}

		// Replaces any participant already stored under the same player ID.
		participants.put(participant.getPlayer().getID(), participant);

		if (listener != null)
		{
			listener.onParticipantJoined(this, participant);
		}
	}

	public void onParticipantLeft(MessageStream stream,
			ParticipantLeft participant)
	{
		if (state != State.ACTIVE)
		{
			stateError = true;
			Logger.wtf(TAG, "Participant left in incorrect state "
					+ state.name() + " " + participant.getParticipantID());
			return;
		}

		if (stateError)
		{
			Logger.wtf(TAG, "Chat context previously had state error "
					+ state.name());
		}

		ChatParticipant p = this.participants.get(participant
				.getParticipantID());
		if (p != null)
		{
			// Marked LEFT instead of removed, so the participant stays in getParticipants and on
			// old messages. An unknown ID is ignored without a callback.
			p.setStatus(ChatParticipant.Status.LEFT);
			if (listener != null)
			{
				listener.onParticipantLeft(this, p);
			}
		}
	}

	public void onContextClosed(MessageStream stream, ContextClosed message)
	{
		if (stateError)
		{
			Logger.wtf(TAG, "Chat context previously had state error "
					+ state.name());
		}
		this.handleClose();
	}

	public void setListener(Listener listener)
	{
		this.listener = listener;
	}

	@Override
	public void onConnectionIdle(MessageStream stream)
	{
	}

	@Override
	public void onConnectionLost(MessageStream stream)
	{
		// Connection loss and disconnect both end the context; idle and resumed events change
		// nothing.
		this.handleClose();
	}

	@Override
	public void onConnectionResumed(MessageStream stream)
	{
	}

	@Override
	public void onDisconnect(MessageStream stream)
	{
		this.handleClose();
	}

	public enum State
	{
		JOINING,
		ACTIVE,
		CLOSED
	}

}
