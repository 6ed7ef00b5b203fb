package ie.ralvolin.game.networking.message;

import ie.ralvolin.game.core.logging.Logger;
import ie.ralvolin.game.networking.core.Endpoint;
import ie.ralvolin.game.networking.utilities.ResponseHandler;

/**
 * A stream that only logs sends, requests and closes instead of transmitting anything.
 *
 */
public class MockMessageStream extends BasicMessageStream {

    private static final String TAG = "Mock Message Stream";

    /**
     * Standard constructor for streams
     * @param endpoint  The endpoint that this stream belongs to
     */
    public MockMessageStream(Endpoint endpoint) {
        super();
        // Every mock stream gets the same id of 1.
        id = 1;
        this.endpoint = endpoint;
    }

    @Override
    public void send(Message message) {
        // The address parts are cast to int so they log as numbers. Nothing is transmitted.
        Logger.info(TAG, "Mock Send Message ( " + (int) message.getAddress().getEndpoint() + ", " + (int) message.getAddress().getCommand() + " )");
    }

    @Override
    public void request(Request request) {
        Logger.info(TAG, "Mock Request ( " + (int) request.getAddress().getEndpoint() + ", " + (int) request.getAddress().getCommand() + " )");
    }

    @Override
    public void request(Request request, ResponseHandler handler) {
        // The handler is never called back.
        request(request);
    }

    @Override
    public void close() {
        // Does not call super.close(); it only logs.
        Logger.info(TAG, "Mock Stream Close");
    }
}
