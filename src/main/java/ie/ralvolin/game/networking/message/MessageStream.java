/*
 * Defines the contract for a message stream tied to an endpoint: it buffers received messages for
 * polling, sends messages and requests, and passes connection events, messages, responses and
 * request failures to its registered receivers. The nested RefCount keeps a simple reference count
 * for a shared object.
 */
package ie.ralvolin.game.networking.message;

import ie.ralvolin.game.core.logging.Logger;
import ie.ralvolin.game.networking.core.Endpoint;
import ie.ralvolin.game.networking.utilities.ResponseHandler;

import java.util.List;

public interface MessageStream {

    public abstract int getStreamID();

    public abstract Message getMessage();

    public abstract Message peekMessage();

    public abstract int messageCount();

    public abstract void buffer(Message message);

    public abstract void clear();

    public abstract void flush();

    public abstract void request(Request request);

    public abstract void send(Message message);

    public abstract void request(Request request, ResponseHandler handler);

    void addReceiver(Receiver receiver);

    public abstract void clearReceivers();

    void removeReceiver(Receiver receiver);

    public interface Receiver {

        public abstract void onConnectionLost(MessageStream stream);

        public abstract void onConnectionIdle(MessageStream stream);

        public abstract void onDisconnect(MessageStream stream);

        public abstract void onConnectionResumed(MessageStream stream);

        /**
         * In ReflectionAdapter, true means a handler method was found for the message's address
         * and invoked.
         */
        public abstract boolean onMessageReceived(MessageStream stream, Message message);

        /**
         * In ReflectionAdapter, true means a handler was found for the response's address, even if
         * that handler then threw.
         */
        public abstract boolean onResponseReceived(MessageStream stream, Request request, Response response);

        public abstract void onRequestFailure(MessageStream stream, Request request, RequestError error);

    }

    public abstract void clearRequests();

    void receive(Message message);

    public abstract void onConnectionLost();

    public abstract void onDisconnect();

    public abstract void close();

    public abstract Endpoint getEndpoint();

    public abstract List<Receiver> getReceivers();

    public abstract void onConnectionIdle();

    public abstract void onConnectionResumed();

    public MessageStream copy();


    /**
     * The count starts at 1, so the creator holds the first reference. Decrementing below zero is
     * only logged, not prevented, and hasReferences reports false from 0 downward.
     */
    class RefCount {

        private int count = 1;

        public void increment() {
            count++;
        }

        public void decrement() {
            count--;
            if (count < 0) {
                Logger.wtf("RefCount", "Number of references is " + count);
            }
        }

        boolean hasReferences() {
            return count > 0;
        }
    }
}
