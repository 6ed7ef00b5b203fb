/*
 * Plays a Name Dropper match to its results, moves on to the chat screen, and checks that a typed
 * message appears as the second row after the partner's opening line, with the chat still on top.
 */
package ie.ralvolin.thepryzmanor.nd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import ie.ralvolin.game.graphics.view.Label;
import ie.ralvolin.game.graphics.view.View;
import ie.ralvolin.thepryzmanor.nd.gamescreen.ChatScreen;

public class NameDropperChatTest extends NameDropperTestBase {

	@Test
	public void chatWithThePartnerAfterTheMatch() {
		playToResults();
		tap("next");
		ChatScreen chat = waitForScreen(ChatScreen.class, 10);
		View messages = chat.getViewById("messages");
		assertTrue("Margrave's line", device.waitFor(() -> messages.getChildren().size() == 1, 10));
		// typeOnKeyboard waits for the keyboard and retypes text lost while it slides in; enter
		// then sends the message.
		tap("inputBox");
		typeOnKeyboard("well played");
		tap("enter");
		assertTrue("the player's line", device.waitFor(() -> messages.getChildren().size() == 2, 10));
		assertEquals("well played", ((Label) messages.getChildren().get(1).getViewById("playerMessage")).getText());
		assertTrue("still chatting", device.getTopScreen() == chat);
	}
}
