package ie.ralvolin.game.networking.utilities;

import ie.ralvolin.game.Game;
import ie.ralvolin.game.gamescreen.ViewController;
import ie.ralvolin.game.networking.Sloth;
import ie.ralvolin.game.networking.core.Endpoint;
import ie.ralvolin.game.networking.message.Message;
import ie.ralvolin.game.networking.message.MessageStream;
import ie.ralvolin.game.networking.message.ReflectionAdapter;
import ie.ralvolin.game.networking.message.Request;

/**
 * A ViewController that talks to one endpoint through its own stream. A ReflectionAdapter is
 * registered on the stream from construction until the screen is destroyed, so public methods of
 * a subclass such as onXReceived(MessageStream, X) or onXResponse(MessageStream, Request, X) get
 * their messages and replies even while the screen is paused. The connection callbacks do nothing
 * unless overridden.
 */
public class NetworkedViewController extends ViewController implements ReflectionAdapter.Receiver {

	private MessageStream stream;
	private ReflectionAdapter adapter;

	/**
	 * Opens a new stream on the endpoint; onDestroy closes it.
	 */
	public NetworkedViewController(Game parent, boolean shouldStack, String layout, Endpoint endpoint) {
		super(parent, shouldStack, layout);
		attach(Sloth.getInstance().newStream(endpoint));
	}

	/**
	 * Uses a stream lent by another screen. This screen holds its own copy of it, so its close in
	 * onDestroy leaves the stream open for the lender.
	 */
	public NetworkedViewController(Game parent, boolean shouldStack, String layout, MessageStream stream) {
		super(parent, shouldStack, layout);
		attach(stream.copy());
	}

	private void attach(MessageStream stream) {
		this.stream = stream;
		this.adapter = new ReflectionAdapter(this, stream);
		this.adapter.register();
	}

	public MessageStream getStream() {
		return stream;
	}

	public void send(Message message) {
		stream.send(message);
	}

	/**
	 * The reply reaches this screen's handler methods through the adapter.
	 */
	public void request(Request request) {
		stream.request(request);
	}

	public void request(Request request, ResponseHandler handler) {
		stream.request(request, handler);
	}

	/**
	 * Removes the adapter and closes this screen's stream, once even if called again.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		if (adapter != null) {
			adapter.unregister();
			adapter = null;
			stream.close();
		}
	}

	@Override
	public void onConnectionIdle(MessageStream stream) {
	}

	@Override
	public void onConnectionLost(MessageStream stream) {
	}

	@Override
	public void onConnectionResumed(MessageStream stream) {
	}

	@Override
	public void onDisconnect(MessageStream stream) {
	}
}
