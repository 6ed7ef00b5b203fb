/*
 * Drives the Salon message board from the hub. It checks the thread order, that a locked thread
 * answers with an error, and that a comment typed into a thread shows both on screen and in the
 * server's stored chat, then backs out to the hub. The helpers search a screen's view tree for
 * labels by id, because rows repeat the same ids.
 */
package ie.ralvolin.thepryzmanor.salon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import ie.ralvolin.game.gamescreen.ViewController;
import ie.ralvolin.game.graphics.view.Label;
import ie.ralvolin.game.graphics.view.View;
import ie.ralvolin.thepryzmanor.AppTestBase;
import ie.ralvolin.thepryzmanor.core.gamescreen.overlay.ErrorOverlay;
import ie.ralvolin.thepryzmanor.salon.gamescreen.ForumScreen;
import ie.ralvolin.thepryzmanor.salon.gamescreen.MenuScreen;
import ie.ralvolin.thepryzmanor.salon.gamescreen.ThreadScreen;
import stubs.server.SalonEndpoint;

/** The message board: threads, a locked one, a comment posted in another; back to the hub. */
public class SalonBoardTest extends AppTestBase {

	@Test
	public void postsACommentThatAppears() {
		// The endpoint is kept so the stored comment can be read back after it is sent.
		SalonEndpoint salon = (SalonEndpoint) servers.game().handler(SalonEndpoint.ENDPOINT);
		launchLoggedIn(newAccount());
		tap("salon");
		waitForScreen(MenuScreen.class, 20);
		tap("messageBoard");
		ForumScreen board = waitForScreen(ForumScreen.class, 10);
		// The pinned thread first, then the newest first.
		assertEquals(List.of("Welcome to the Salon: house rules", "Today's question", "Favourite rooms of the manor",
				"Last season (locked)"), texts(board, "topicName"));

		// Tapped through its label, since every row shares the topicName id; the locked thread
		// opens an error overlay rather than the thread.
		device.tap(label(board, "topicName", "Last season (locked)"));
		waitForScreen(ErrorOverlay.class, 10);
		tap("ok");
		waitForScreen(ForumScreen.class, 10);

		device.tap(label(board, "topicName", "Favourite rooms of the manor"));
		ThreadScreen thread = waitForScreen(ThreadScreen.class, 10);
		tap("comment");
		// Gives the keyboard time to appear before typing.
		device.idle(0.6);
		device.type("The library, of course");
		tap("enter");
		// Polled for up to 10 seconds, because the comment shows only once the send completes; the
		// list must hold exactly that one line.
		assertTrue(device.waitFor(() -> texts(thread, "message").equals(List.of("The library, of course")), 10));
		// The server's chat for thread 2 must hold the same single text, so the comment was stored
		// as well as drawn.
		assertEquals(List.of("The library, of course"), salon.threadChat(2).texts());

		// Each back steps one screen, thread to forum and forum to the Salon menu; home then
		// returns to the hub's menu.
		device.back();
		waitForScreen(ForumScreen.class, 10);
		device.back();
		waitForScreen(MenuScreen.class, 10);
		tap("home");
		waitForScreen(ie.ralvolin.thepryzmanor.ecosystem.gamescreen.MenuScreen.class, 10);
	}

	/**
	 * Collects the texts of all labels with this id, in depth-first order, parent before children.
	 * The thread-order assertion relies on that order.
	 */
	private static List<String> texts(ViewController screen, String id) {
		List<String> texts = new ArrayList<>();
		for (Label label : labels(screen.getLayoutManager().getSceneRoot(), id, new ArrayList<>())) {
			texts.add(label.getText());
		}
		return texts;
	}

	/**
	 * Throws NoSuchElementException when no label with this id shows the text, which fails the
	 * test; among duplicates, the first in depth-first order is returned.
	 */
	private static Label label(ViewController screen, String id, String text) {
		return labels(screen.getLayoutManager().getSceneRoot(), id, new ArrayList<>()).stream()
				.filter(label -> label.getText().equals(text)).findFirst().orElseThrow();
	}

	/**
	 * Walks the tree depth-first, adding to and returning the one list passed in, so each caller
	 * passes a fresh list. A view counts only when its identifier matches and it is a Label.
	 */
	private static List<Label> labels(View view, String id, List<Label> found) {
		if (id.equals(view.identifier) && view instanceof Label) {
			found.add((Label) view);
		}
		for (View child : view.getChildren()) {
			labels(child, id, found);
		}
		return found;
	}
}
