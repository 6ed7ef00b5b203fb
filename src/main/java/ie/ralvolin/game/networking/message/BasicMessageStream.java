/*
 * Implements a message stream tied to one endpoint and registered with the Sloth router when
 * constructed. Incoming messages arrive at receive, which sorts them by type. One-way messages go
 * to the receivers in order, and land in a small bounded buffer if none of them handles the
 * message. Responses and errors are matched by sequence number to the requests held in the pending
 * map; request fills that map, and a shared timer clears an entry when its request times out. copy
 * and close keep a reference count that decides when the stream leaves the router.
 */
package ie.ralvolin.game.networking.message;

import ie.ralvolin.game.core.logging.Logger;
import ie.ralvolin.game.networking.Sloth;
import ie.ralvolin.game.networking.core.Endpoint;
import ie.ralvolin.game.networking.utilities.ResponseHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

public class BasicMessageStream implements MessageStream, Comparable<BasicMessageStream> {

	/**
	 * Cap on unhandled one-way messages kept; once full, the oldest is dropped.
	 */
	private static final int BUFFER_SIZE = 20;
	private static final String TAG = "Basic Message Stream";
	/**
	 * Daemon timer shared by all streams, so pending timeouts do not keep the JVM alive.
	 */
	private static Timer timer = new Timer(true);

	// Protected Variables
	protected int id;
	protected Endpoint endpoint;

	// Private Variables
	private MessageStream.RefCount refCount = new MessageStream.RefCount();
	/**
	 * Synchronized because timeout tasks remove entries from the timer thread while receive and
	 * request touch the map elsewhere.
	 */
	private Map<Integer, RequestPackage> pending = Collections.synchronizedMap(new TreeMap<Integer, RequestPackage>());
	/**
	 * Next sequence number for this stream, counting up from zero as requests are sent.
	 */
	private int sequenceNumber = 0;

	// Incoming Messages
	private List<Receiver> receivers = new ArrayList<Receiver>();
	private Queue<Message> buffer = new LinkedList<Message>();

	public BasicMessageStream() {}

	public BasicMessageStream(int id, Endpoint endpoint) {
		this.id = id;
		this.endpoint = endpoint;
		// Registers with the router so incoming messages for this stream are routed to receive.
		Sloth.getInstance().getRouter().register(this);
	}

	@Override
	public void flush() {
		// Replays each buffered message through receive. A message still unhandled is already in
		// the buffer, so buffer() skips it and the iteration is not disturbed; the final clear
		// then drops it.
		Iterator<Message> i = buffer.iterator();
		while (i.hasNext()) {
			receive(i.next());
		}
		buffer.clear();
	}

	@Override
	public void buffer(Message message) {
		// Equal messages are stored once. At 20 stored, a 21st evicts the head before being
		// appended.
		if (!buffer.contains(message)) {
			while (buffer.size() >= BUFFER_SIZE) {
				buffer.poll();
			}
			buffer.add(message);
		}
	}

	@Override
	public void clear() {
		buffer.clear();
	}

	@Override
	public void receive(Message message) {

		// Messages addressed to another endpoint are logged and dropped.
		if (message.getAddress().getEndpoint() != endpoint.getID()) {
			Logger.error(TAG, "Received Message with Incorrect Endpoint ID: " + message.getAddress());

		} else if (message.getType() == Message.Type.ONE_WAY) {

			boolean handled = false;

			// Receivers are asked in order, and the first one returning true stops the loop.
			for (int i = 0; i < receivers.size() && !handled; handled = receivers
					.get(i).onMessageReceived(this, message), i++)
				;

			if (!handled) {
				buffer(message);
			}

		} else if (message.getType() == Message.Type.RESPONSE) {
			try {
				Response response = (Response) message;

				// Cancel Timer and Notify Handler
				RequestPackage p = pending.remove(response.getSequenceNumber());
				if (p != null) {
					p.succeed(response);
				}

			} catch (ClassCastException e) {
				Logger.error(TAG, "Received Message with Response Type but with non-Response Class: " + e.getMessage());
			}

		} else if (message.getType() == Message.Type.ERROR) {
			try {
				RequestError error = (RequestError) message;

				// Cancel Timer and Notify Handler
				RequestPackage p = pending.remove(error.getSequenceNumber());
				if (p != null) {
					p.fail(error);
				}

			} catch (ClassCastException e) {
				Logger.error(TAG,
						"Received Message with Response Type but with non-Request Error Class: " + e.getMessage());
			}
		}
	}

	@Override
	public void send(Message message) {
		message.setStreamID(id);
		Sloth.getInstance().send(message);
	}

	@Override
	public void request(Request request) {
		request(request, new ResponseHandler());
	}

	@Override
	public void request(Request request, ResponseHandler handler) {

		// Set Request Fields Correctly
		request.setSequenceNumber(sequenceNumber);
		request.setStreamID(id);

		// Prepare Handler
		handler.setStream(this);
		handler.setRequest(request);

		// Register Timer
		TimeoutTask task = new TimeoutTask(sequenceNumber, this);
		// The package is stored before the timer is scheduled and the request sent, so a quick
		// timeout or reply can find it; the post-increment gives the next request a fresh number.
		pending.put(sequenceNumber++, new RequestPackage(task, handler));
		timer.schedule(task, request.getTimeout());

		// Send Request
		Sloth.getInstance().send(request);
	}

	@Override
	public void clearRequests() {
		pending.clear();
	}

	/**
	 * Runs on the timer thread through TimeoutTask and fails the request with a TIMEOUT error if
	 * it is still pending.
	 */
	public void onTimeout(int sequenceNumber) {

		// Set Error and Start Handler
		RequestPackage p = pending.remove(sequenceNumber);
		if (p != null) {
			p.fail(new RequestError(RequestError.Reason.TIMEOUT));
		}
	}

	@Override
	public void close() {
		// Each copy() adds a reference; the stream is unregistered only when the last holder
		// closes it.
		refCount.decrement();
		if (!refCount.hasReferences()) {
			Sloth.getInstance().getRouter().unregister(this);
		}
	}

	@Override
	public int messageCount() {
		return buffer.size();
	}

	@Override
	public Message getMessage() {
		return buffer.poll();
	}

	@Override
	public Message peekMessage() {
		return buffer.peek();
	}

	@Override
	public void addReceiver(Receiver receiver) {
		// Removing first keeps each receiver listed once and moves a re-added receiver to the end
		// of the order.
		removeReceiver(receiver);
		receivers.add(receiver);
	}

	@Override
	public void removeReceiver(Receiver receiver) {
		receivers.remove(receiver);
	}

	@Override
	public void clearReceivers() {
		receivers.clear();
	}

	@Override
	public List<Receiver> getReceivers() {
		return receivers;
	}

	@Override
	public int getStreamID() {
		return id;
	}

	@Override
	public void onConnectionLost() {
		for (Receiver receiver : receivers) {
			receiver.onConnectionLost(this);
		}
	}

	@Override
	public void onDisconnect() {
		// A copy, since a receiver (a ChatContext) removes itself from the stream when told.
		for (Receiver receiver : new ArrayList<Receiver>(receivers)) {
			receiver.onDisconnect(this);
		}
	}

	@Override
	public void onConnectionIdle() {
		for (Receiver receiver : receivers) {
			receiver.onConnectionIdle(this);
		}
	}

	@Override
	public void onConnectionResumed() {
		for (Receiver receiver : receivers) {
			receiver.onConnectionResumed(this);
		}
	}

	@Override
	public MessageStream copy() {
		refCount.increment();
		return this;
	}

	@Override
	public Endpoint getEndpoint() {
		return endpoint;
	}

	@Override
	public int compareTo(BasicMessageStream o) {
		return getStreamID() - o.getStreamID();
	}

	// ---- NESTED CLASSES ---- //

	protected static class TimeoutTask extends TimerTask {

		private int sequenceNumber;
		private BasicMessageStream stream;

		public TimeoutTask(int sequenceNumber, BasicMessageStream stream) {
			this.sequenceNumber = sequenceNumber;
			this.stream = stream;
		}

		@Override
		public void run() {
			stream.onTimeout(sequenceNumber);
		}

	}

	/**
	 * Pairs a request's timeout task with its handler; cancelling the task before starting the
	 * handler stops a later timeout from firing for an already answered request.
	 */
	protected static class RequestPackage {

		private TimerTask timer;
		private ResponseHandler handler;

		public RequestPackage(TimerTask timer, ResponseHandler handler) {
			this.timer = timer;
			this.handler = handler;
		}

		public void buffer() {
			timer.cancel();
		}

		public void succeed(Response response) {
			timer.cancel();
			if (handler != null) {
				handler.setResponse(response);
				handler.start();
			}
		}

		public void fail(RequestError error) {
			timer.cancel();
			if (handler != null) {
				handler.setError(error);
				handler.start();
			}
		}
	}

}
