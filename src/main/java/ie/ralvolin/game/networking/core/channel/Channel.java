package ie.ralvolin.game.networking.core.channel;

import ie.ralvolin.game.core.utilities.Publisher;
import ie.ralvolin.game.networking.message.Parcel;

import java.io.IOException;
import java.net.InetAddress;

/**
 * One connection to the server. A subclass does the transport and calls the protected
 * notifications below as its connection changes; each sets the state and then tells the
 * listeners (the Connector registers itself). ChannelFactory polls getState() while connecting.
 */
public abstract class Channel extends Publisher<Channel.Listener> {

	public enum State {
		CONNECTING,
		CONNECTED,
		DISCONNECTED
	}

	public interface Listener {
		void connected(Channel channel);

		void connectionFailed(Channel channel);

		void connectionLost(Channel channel);

		void willDisconnect(Channel channel);

		void disconnected(Channel channel);
	}

	private State state = State.DISCONNECTED;

	public Channel() {
		super();
	}

	/**
	 * Starts connecting; the subclass calls connected() or connectionFailed() once it knows,
	 * here or from finishConnecting().
	 */
	public abstract void connect(InetAddress address, int port) throws IOException;

	/**
	 * Polled by the ChannelFactory until the state leaves CONNECTING.
	 */
	public abstract void finishConnecting();

	public abstract void send(Parcel parcel);

	/**
	 * Returns the next whole parcel received, or null when there is none yet.
	 */
	public abstract Parcel receive();

	/**
	 * Returns an empty parcel to fill and hand to send().
	 */
	public abstract Parcel getParcel();

	public abstract boolean supportsHeartbeat();

	/**
	 * An orderly close: listeners hear willDisconnect while the connection can still send. The
	 * subclass then closes its transport and calls disconnected().
	 */
	public void disconnect() {
		for (Listener listener : listenerCopy()) {
			listener.willDisconnect(this);
		}
	}

	/**
	 * An abrupt close, as when the heartbeat times out: the subclass closes its transport first,
	 * and the loss is reported as connectionLost so the Connector reconnects.
	 */
	public void kill() {
		connectionLost();
	}

	public State getState() {
		return state;
	}

	public void setState(State state) {
		this.state = state;
	}

	protected void connected() {
		setState(State.CONNECTED);
		for (Listener listener : listenerCopy()) {
			listener.connected(this);
		}
	}

	/**
	 * Leaves the state DISCONNECTED, which is what the ChannelFactory looks for.
	 */
	protected void connectionFailed() {
		setState(State.DISCONNECTED);
		for (Listener listener : listenerCopy()) {
			listener.connectionFailed(this);
		}
	}

	/**
	 * Reported once: a channel already DISCONNECTED (lost, failed or closed) tells no one again.
	 */
	protected void connectionLost() {
		if (state == State.DISCONNECTED) {
			return;
		}
		setState(State.DISCONNECTED);
		for (Listener listener : listenerCopy()) {
			listener.connectionLost(this);
		}
	}

	protected void disconnected() {
		setState(State.DISCONNECTED);
		for (Listener listener : listenerCopy()) {
			listener.disconnected(this);
		}
	}
}
