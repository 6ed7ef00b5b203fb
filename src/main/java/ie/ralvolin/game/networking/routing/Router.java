package ie.ralvolin.game.networking.routing;

import ie.ralvolin.game.networking.message.Message;
import ie.ralvolin.game.networking.message.MessageStream;

/**
 * Hands each received message to the stream it belongs to, and the connection events of the
 * Sloth to every stream. Streams register themselves when made (BasicMessageStream) and
 * unregister when their last copy is closed.
 */
public interface Router {

	void register(MessageStream stream);

	void unregister(MessageStream stream);

	void route(Message message);

	void onConnectionLost();

	void onDisconnect();

	void onConnectionIdle();

	void onConnectionResumed();
}
