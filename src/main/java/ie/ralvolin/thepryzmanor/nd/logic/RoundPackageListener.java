/*
 * Listens on a message stream for the next round's package and builds a giver, guesser or results
 * screen from the first one that arrives. The screen is pushed only once both a package has
 * arrived and trigger() has been called, in either order. After the push, the listener unregisters
 * and closes the stream. Packages arriving after the first are ignored until reset clears
 * gotPackage.
 */
package ie.ralvolin.thepryzmanor.nd.logic;

import ie.ralvolin.game.Game;
import ie.ralvolin.game.gamescreen.GameScreen;
import ie.ralvolin.game.networking.message.MessageStream;
import ie.ralvolin.game.networking.message.ReflectionAdapter;
import ie.ralvolin.thepryzmanor.nd.gamescreen.GiverScreen;
import ie.ralvolin.thepryzmanor.nd.gamescreen.GuesserScreen;
import ie.ralvolin.thepryzmanor.nd.gamescreen.ResultsScreen;
import ie.ralvolin.thepryzmanor.nd.message.result.SessionResults;
import ie.ralvolin.thepryzmanor.nd.message.setup.ArticleGuesserPackage;
import ie.ralvolin.thepryzmanor.nd.message.setup.ClueGiverPackage;

/**
 * Responsible for listening to the Sloth connection for round
 * package message and triggering the appropriate round screen
 * when one is received.
 */
public class RoundPackageListener
implements ReflectionAdapter.Receiver {

	/////////////////////////////////////////////////////////////////////////
	// Instantiation
	/////////////////////////////////////////////////////////////////////////

	public RoundPackageListener(Game game, MessageStream stream) {
		this.game = game;
		this.stream = stream;
		// The adapter dispatches incoming messages to the received*Package methods of this object.
		adapter = new ReflectionAdapter(this, stream);
		gotPackage = false;
		shouldTrigger = false;
		// Registration comes after all fields are initialised, so a message delivered immediately
		// finds consistent state.
		adapter.register();
	}

	/////////////////////////////////////////////////////////////////////////
	// Properties
	/////////////////////////////////////////////////////////////////////////

	protected Game game;
	protected MessageStream stream;
	protected ReflectionAdapter adapter;
	protected GameScreen triggerScreen;
	protected boolean gotPackage;
	protected boolean shouldTrigger;

	/////////////////////////////////////////////////////////////////////////
	// Public Methods
	/////////////////////////////////////////////////////////////////////////

	public void reset() {
		// Clears any pending package, but keeps shouldTrigger as it is.
		gotPackage = false;
		triggerScreen = null;
		// After stop has nulled the stream, a reset is treated as an error.
		if (stream == null) {
			throw new RuntimeException("RoundPackageListener reset with no stream.");
		}
	}

	public void stop() {
		shouldTrigger = false;
		if (stream != null) {
			// Unregisters before closing, so the adapter's dispatch to this object is undone
			// before the stream is closed.
			adapter.unregister();
			stream.close();
		}
		stream = null;
	}

	/**
	 * Without a package, this only records the request, and receivedPackage calls trigger again
	 * when one arrives.
	 */
	public void trigger() {
		if (!gotPackage) {
			shouldTrigger = true;
		}
		else {
			game.pushScreen(triggerScreen);
			gotPackage = false;
			triggerScreen = null;
			// Pushes the screen at most once, because stop clears shouldTrigger and releases the
			// stream.
			stop();
		}
	}

	protected void receivedPackage() {
		// Setting this first blocks the other package handlers from replacing triggerScreen.
		gotPackage = true;
		if (shouldTrigger) {
			trigger();
		}
	}

	/////////////////////////////////////////////////////////////////////////
	// ReflectionAdapter Receiver Implementation
	/////////////////////////////////////////////////////////////////////////

	public void receivedGuesserPackage(MessageStream stream, ArticleGuesserPackage message) {
		// Only the first package is kept; a later guesser, giver or results package is dropped
		// until reset.
		if (!gotPackage) {
			triggerScreen = new GuesserScreen(game, message, stream);
			receivedPackage();
		}
	}

	public void receivedGiverPackage(MessageStream stream, ClueGiverPackage message) {
		if (!gotPackage) {
			triggerScreen = new GiverScreen(game, message, stream);
			receivedPackage();
		}
	}

	public void receivedResultsPackage(MessageStream stream, SessionResults message) {
		if (!gotPackage) {
			triggerScreen = new ResultsScreen(game, message, stream);
			receivedPackage();
		}
	}

	/**
	 * Connection events are not acted on; a lost stream simply leaves the trigger waiting.
	 */
	@Override
	public void onConnectionLost(MessageStream stream) {

	}

	@Override
	public void onDisconnect(MessageStream stream) {

	}

	@Override
	public void onConnectionIdle(MessageStream stream) {

	}

	@Override
	public void onConnectionResumed(MessageStream stream) {

	}
}
