package ie.ralvolin.thepryzmanor.speed_stampede;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import ie.ralvolin.game.graphics.geometry.Vector2;
import ie.ralvolin.game.graphics.texturing.TextureRegion;
import ie.ralvolin.game.graphics.view.Sprite;
import ie.ralvolin.game.graphics.view.View;
import ie.ralvolin.thepryzmanor.speed_stampede.gamescreen.ChooseDecoysScreen;
import ie.ralvolin.thepryzmanor.speed_stampede.gamescreen.ChooseDescriptorScreen;
import ie.ralvolin.thepryzmanor.speed_stampede.gamescreen.GameplayScreen;
import ie.ralvolin.thepryzmanor.speed_stampede.gamescreen.MainMenu;
import ie.ralvolin.thepryzmanor.speed_stampede.logic.StateMachine;
import ie.ralvolin.thepryzmanor.speed_stampede.view.Stamp;
import stubs.server.SpeedStampedeEndpoint;
import stubs.server.State;

/**
 * Speed Stampede played online, past the two tutorial plays (the synced ss_play_count is 2),
 * against the stand-ins' SpeedStampedeEndpoint and its three bots.
 */
public abstract class SpeedStampedeOnlineTestBase extends SpeedStampedeTestBase {

	protected State.Account player;
	protected GameplayScreen gameplay;

	protected SpeedStampedeEndpoint ss() {
		return (SpeedStampedeEndpoint) servers.game().handler(SpeedStampedeEndpoint.ENDPOINT);
	}

	/** A returning player who has played both tutorial stages opens the mail room. */
	protected MainMenu openSpeedStampede() {
		player = newAccount();
		servers.state().putSetting(player.id, "ss_play_count", "2");
		return openGame(player);
	}

	/** Play: matched with the bots, picks the first word, hides a decoy on each bot's word, waits for the board. */
	protected GameplayScreen playToBoard() {
		tapShown("play");
		waitForScreen(ChooseDescriptorScreen.class, 40);
		pickWordAndDecoys();
		return waitForBoard();
	}

	/** On the word screen: the first word, Next; then a decoy dragged onto each bot's word, Next. */
	protected void pickWordAndDecoys() {
		chooseFirstWord();
		ChooseDecoysScreen decoys = waitForScreen(ChooseDecoysScreen.class, 30);
		Stamp dragStamp = decoys.getViewById("dragStamp");
		Set<Integer> placed = new HashSet<>();
		for (int i = 1; i <= 3; i++) {
			View container = decoys.getViewById("decoyContainer" + i);
			Stamp stamp = container.getViewById("stamp");
			for (int skip = 0; skip < 6 && placed.contains(dragStamp.getStampID()); skip++) {
				tapShown("nextDecoy");
			}
			dragOnto(dragStamp, container);
			assertTrue("a decoy on word " + i, device.waitFor(stamp::isVisible, 5));
			placed.add(stamp.getStampID());
		}
		tapShown("nextButton");
	}

	/** Waits for the game to start and the stamps to be dealt onto the board. */
	protected GameplayScreen waitForBoard() {
		gameplay = waitForGameScreen(GameplayScreen.class, 40);
		StateMachine machine = gameplay.getStateMachine();
		assertTrue("playing", device.waitFor(() -> machine.getState() == StateMachine.State.PLAYING, 20));
		int last = machine.getGameplayPhase().getStamps().get(machine.getGameplayPhase().getStamps().size() - 1);
		assertTrue("stamps dealt", device.waitFor(() -> device.getTopScreen() == gameplay && gameplay.getStampByID(last) != null
				&& gameplay.getStampByID(last).isInteractive(), 20));
		return gameplay;
	}

	/** The account id of the opponent whose word is in slot i (0-based). */
	protected int opponent(int slot) {
		return gameplay.getStateMachine().getOpponents().get(slot).getID();
	}

	/**
	 * Drags a board stamp onto an opponent's slot (0-based), which submits the guess, and waits
	 * until it shows as judged; a drag that never reached the server is made again.
	 */
	protected void guess(int stampId, int slot, BooleanSupplier judged) {
		Stamp stamp = gameplay.getStampByID(stampId);
		assertNotNull("stamp " + stampId + " on the board", stamp);
		int sent = ss().guesses(player.id);
		String from = "from " + stamp.positionInWindow().x + "," + stamp.positionInWindow().y + " idx " + stamp.getParent().getViewsByType(Stamp.class).indexOf(stamp);
		for (int tries = 0; tries < 3 && ss().guesses(player.id) == sent; tries++) {
			assertTrue("stamp " + stampId + " can be picked up (" + from + ")", device.waitFor(() -> device.getTopScreen() == gameplay && stamp.isInteractive(), 10));
			// A stamp mid-row is picked up only by a move towards the slots' top corners, so the
			// finger heads for the middle slot first, then onto the slot.
			Vector2 at = stamp.positionInWindow(), via = gameplay.getViewById("slot2").positionInWindow(),
					to = gameplay.getViewById("slot" + (slot + 1)).positionInWindow();
			float upX = (via.x - at.x) / 4, upY = (via.y - at.y) / 4;
			device.dragAlong(stamp, upX, upY, to.x - at.x - upX, to.y - at.y - upY);
			device.idle(0.5);
			device.waitFor(() -> ss().guesses(player.id) > sent, 3);
		}
		assertTrue("stamp " + stampId + " on slot " + slot + " judged (" + from + ", sent " + (ss().guesses(player.id) - sent)
				+ ", top " + device.getTopScreen().getClass().getSimpleName() + ")", device.waitFor(judged, 10));
	}

	/** How many free guess icons show (the lit ones, in the free-guess texture). */
	protected int freeGuesses() {
		TextureRegion lit = gameplay.getAssetContext().load("ss-free-guess", TextureRegion.class);
		int count = 0;
		for (Sprite icon : gameplay.getViewById("root").getViewsByType(Sprite.class)) {
			count += icon.getTexture() == lit && icon.isVisible() ? 1 : 0;
		}
		return count;
	}
}
