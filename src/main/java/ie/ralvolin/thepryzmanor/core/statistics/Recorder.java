/*
 * Gathers statistics events for one session and sends them out in two ways. timer and counter
 * create measurement objects bound to this recorder, and their record calls come back through add.
 * There each event is filed by name and streamed at once as an EventSubmission message. submit
 * later posts every stored event in one API request with the session string.
 */
package ie.ralvolin.thepryzmanor.core.statistics;

import ie.ralvolin.game.networking.Sloth;
import ie.ralvolin.game.networking.core.Endpoint;
import ie.ralvolin.game.networking.message.Message;
import ie.ralvolin.game.networking.message.MessageStream;
import ie.ralvolin.game.networking.message.Parcel;
import ie.ralvolin.game.networking.message.ParcelOverflowException;
import ie.ralvolin.game.networking.routing.Address;
import ie.ralvolin.thepryzmanor.core.network.api.APIInteractionProcess;
import ie.ralvolin.thepryzmanor.core.statistics.api.EventSubmissionRequest;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

public class Recorder {
	/**
	 * 129 identifies this endpoint both for the stream and in the address of each EventSubmission
	 * message.
	 */
	public static final short ENDPOINT = 129;

	public static Endpoint Endpoint = new Endpoint() {
		@Override
		public short getID() {
			return ENDPOINT;
		}
	};

	private String session;
	private MessageStream stream;
	/**
	 * Events are grouped by name, and the TreeMap keeps the names in sorted order for submission.
	 */
	private Map<String, ArrayList<Event>> events;

	public Recorder(String session) {
		this.session = session;
		this.events = new TreeMap<String, ArrayList<Event>>();
		// One stream is opened per recorder and reused for every event.
		this.stream = Sloth.getInstance().newStream(Endpoint);
	}

	public Timer timer(String name) {
		return new Timer(this, name);
	}

	public Counter counter(String name) {
		return new Counter(this, name);
	}

	protected void add(Event event) {
		if(!events.containsKey(event.getName()))
			events.put(event.getName(), new ArrayList<Event>());

		// Besides being stored for submit, each event is sent over the stream right away, so both
		// paths see it.
		events.get(event.getName()).add(event);
		stream.send(new EventSubmission(event));
	}

	/**
	 * The stored events are not cleared here, so calling submit again sends the earlier events as
	 * well.
	 */
	public void submit() {
		// If nothing has been recorded, no request is started.
		if(events.size() > 0)
			new APIInteractionProcess(new EventSubmissionRequest(session, events), null).start();
	}

	public static class EventSubmission extends Message {
		private static final int COMMAND = 0;

		private Event event;

		public EventSubmission(Event event) {
			super(new Address(ENDPOINT, COMMAND));
			this.event = event;
		}

		@Override
		public void serialize(Parcel parcel) throws ParcelOverflowException {
			super.serialize(parcel);
			parcel.putString(event.getName());
			parcel.putCode(event.getType());
			// The value is narrowed to int, so a long outside the int range wraps when it is sent.
			parcel.putInt((int)event.getValue());
		}
	}
}
