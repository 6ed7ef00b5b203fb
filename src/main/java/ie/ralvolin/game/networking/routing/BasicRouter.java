package ie.ralvolin.game.networking.routing;

import ie.ralvolin.game.core.logging.Logger;
import ie.ralvolin.game.networking.message.Message;
import ie.ralvolin.game.networking.message.MessageStream;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Keeps the registered streams by stream ID and routes each message by the stream ID it carries.
 * The stream itself checks the endpoint. Messages for an ID with no stream are logged and dropped.
 */
public class BasicRouter implements Router {

	private static final String TAG = "Basic Router";

	private final Map<Integer, MessageStream> streams = new TreeMap<Integer, MessageStream>();

	/**
	 * A second stream registered under an ID already in use replaces the first one, which then
	 * receives nothing more.
	 */
	@Override
	public synchronized void register(MessageStream stream) {
		MessageStream previous = streams.put(stream.getStreamID(), stream);
		if (previous != null && previous != stream) {
			Logger.warning(TAG, "Stream ID " + stream.getStreamID() + " registered twice, the newer stream replaces the older");
		}
	}

	/**
	 * Only removes the stream if it is the one registered under its ID, so closing a replaced
	 * stream leaves its replacement in place.
	 */
	@Override
	public synchronized void unregister(MessageStream stream) {
		if (streams.get(stream.getStreamID()) == stream) {
			streams.remove(stream.getStreamID());
		}
	}

	@Override
	public void route(Message message) {
		MessageStream stream;
		synchronized (this) {
			stream = streams.get(message.getStreamID());
		}

		if (stream == null) {
			Logger.error(TAG, "Received Message for Unknown Stream S" + message.getStreamID() + " " + message.getAddress());
		} else {
			stream.receive(message);
		}
	}

	@Override
	public void onConnectionLost() {
		for (MessageStream stream : snapshot()) {
			stream.onConnectionLost();
		}
	}

	@Override
	public void onDisconnect() {
		for (MessageStream stream : snapshot()) {
			stream.onDisconnect();
		}
	}

	@Override
	public void onConnectionIdle() {
		for (MessageStream stream : snapshot()) {
			stream.onConnectionIdle();
		}
	}

	@Override
	public void onConnectionResumed() {
		for (MessageStream stream : snapshot()) {
			stream.onConnectionResumed();
		}
	}

	/**
	 * Receivers may close streams while an event is handed out, so events go over a copy.
	 */
	private synchronized List<MessageStream> snapshot() {
		return new ArrayList<MessageStream>(streams.values());
	}
}
