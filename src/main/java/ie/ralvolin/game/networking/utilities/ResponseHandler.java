package ie.ralvolin.game.networking.utilities;

import ie.ralvolin.game.core.logging.Logger;
import ie.ralvolin.game.core.task.GameLoopTaskExecutor;
import ie.ralvolin.game.core.task.Task;
import ie.ralvolin.game.core.task.TaskExecutor;
import ie.ralvolin.game.networking.message.MessageStream;
import ie.ralvolin.game.networking.message.Request;
import ie.ralvolin.game.networking.message.RequestError;
import ie.ralvolin.game.networking.message.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives the outcome of one request. The stream fills in the stream, the request and either
 * the response or the error, then starts the handler, which runs on its executor: onSuccess for a
 * response, onFailure for an error (a timeout included).
 *
 * By default both hand the outcome on to the stream's receivers, so a ReflectionAdapter on the
 * stream gets it; override them to handle it here instead. The no-argument form runs on the game
 * loop, which drops tasks until the GameSuite is set.
 */
public class ResponseHandler extends Task {

	private static final String TAG = "Response Handler";

	private MessageStream stream;
	private Request request;
	private Response response;
	private RequestError error;

	public ResponseHandler() {
		this(GameLoopTaskExecutor.getInstance());
	}

	public ResponseHandler(TaskExecutor executor) {
		super(executor);
	}

	@Override
	protected void run() {
		if (error != null) {
			onFailure(stream, request, error);
		} else {
			onSuccess(stream, request, response);
		}
	}

	/**
	 * Offers the response to the stream's receivers in order until one handles it, as the stream
	 * does with one-way messages.
	 */
	public void onSuccess(MessageStream stream, Request request, Response response) {
		// A copy, since a receiver may remove itself from the stream while handling the response.
		List<MessageStream.Receiver> receivers = new ArrayList<MessageStream.Receiver>(stream.getReceivers());
		for (MessageStream.Receiver receiver : receivers) {
			if (receiver.onResponseReceived(stream, request, response)) {
				return;
			}
		}
		Logger.debug(TAG, "Unhandled Response " + response.getClass().getSimpleName() + " S" + stream.getStreamID() + " " + response.getAddress());
	}

	/**
	 * Tells every receiver of the stream.
	 */
	public void onFailure(MessageStream stream, Request request, RequestError error) {
		List<MessageStream.Receiver> receivers = new ArrayList<MessageStream.Receiver>(stream.getReceivers());
		for (MessageStream.Receiver receiver : receivers) {
			receiver.onRequestFailure(stream, request, error);
		}
	}

	public void setStream(MessageStream stream) {
		this.stream = stream;
	}

	public void setRequest(Request request) {
		this.request = request;
	}

	public void setResponse(Response response) {
		this.response = response;
	}

	public void setError(RequestError error) {
		this.error = error;
	}
}
