package ie.ralvolin.thepryzmanor.vault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

import ie.ralvolin.game.graphics.view.Label;
import ie.ralvolin.game.graphics.view.View;
import ie.ralvolin.thepryzmanor.AppTestBase;
import ie.ralvolin.thepryzmanor.core.gamescreen.overlay.ErrorOverlay;
import ie.ralvolin.thepryzmanor.ecosystem.gamescreen.VaultScreen;
import ie.ralvolin.thepryzmanor.ecosystem.gamescreen.overlay.ConfirmEmailOverlay;
import ie.ralvolin.thepryzmanor.ecosystem.gamescreen.overlay.InviteSendOverlay;
import ie.ralvolin.thepryzmanor.ecosystem.gamescreen.overlay.PrizePurchaseOverlay;
import stubs.server.State;
import stubs.server.VaultEndpoint;

/** The vault's jobs, each from a returning player's lit hub. */
public class VaultTest extends AppTestBase {

	/** A player with this balance whose hub shows no notice. */
	private State.Account player(int bloons) {
		State.Account account = newAccount();
		// The email is built from the username so the confirm-email overlay has a known address to
		// compare against.
		account.email = account.username + "@example.com";
		account.bloons = bloons;
		// These two settings keep any notice off the hub. The last test sets only the first, so
		// that the hub's take-me-there shows.
		servers.state().putSetting(account.id, "showMailroomOverlay", "2");
		servers.state().putSetting(account.id, "ShowPrizesOverlay", "false");
		return account;
	}

	private void openShop(State.Account account, String shop) {
		launchLoggedIn(account);
		tap("vault");
		tap(shop);
		// An empty label in either field means the shop has not yet shown its first item or the
		// balance.
		assertTrue(device.waitFor(() -> text("itemName").length() > 0 && text("bloonCount").length() > 0, 10));
	}

	private String text(String id) {
		Label label = device.findView(id);
		// A missing label or null text reads as an empty string, so polling conditions never fail
		// on null before the view exists.
		return label == null || label.getText() == null ? "" : label.getText();
	}

	private boolean shows(String id) {
		View view = device.findView(id);
		return view != null && view.isVisible();
	}

	private void typeInto(String input, String text) {
		tap(input);
		device.type(text);
		tap("enter");
	}

	@Test
	public void theVaultShowsTheBalance() {
		launchLoggedIn(player(12345));
		tap("vault");
		waitForScreen(VaultScreen.class, 10);
		// The balance is shown with thousands separators: 12345 appears as 12,345.
		assertTrue(device.waitFor(() -> text("bloons").equals("12,345"), 10));
	}

	@Test
	public void aGiftCardIsBoughtAndTheEmailConfirmed() {
		State.Account account = player(800);
		openShop(account, "prizes");
		assertEquals("$5 Gift Card", text("itemName"));
		tap("buy");
		waitForScreen(ConfirmEmailOverlay.class, 10);
		assertTrue(device.waitFor(() -> text("email").equals(account.email), 10));
		tap("confirm");
		waitForScreen(PrizePurchaseOverlay.class, 5);
		// 800 less the 500 this card cost leaves 300 on the server, and the shop's label must
		// match.
		assertEquals(300, servers.state().bloons(account.id));
		assertTrue(device.waitFor(() -> text("bloonCount").equals("300"), 5));
	}

	@Test
	public void aTShirtIsBoughtInTheChosenGenderAndSize() {
		State.Account account = player(2000);
		openShop(account, "prizes");
		// One step left from the first gift card reaches the T-shirt.
		tap("left");
		assertTrue(device.waitFor(() -> text("itemName").equals("Manor T-Shirt"), 5));
		tap("gender-female");
		tap("size-l");
		tap("chart");
		assertTrue(shows("femaleChart") && !shows("maleChart"));
		tap("close-chart");
		assertFalse(shows("sizeChart"));
		tap("buy");
		tap("confirm-purchase");
		assertTrue(device.waitFor(() -> servers.state().transactions(account.id).size() == 1, 10));
		State.Transaction bought = servers.state().transactions(account.id).get(0);
		VaultEndpoint.Item shirt = VaultEndpoint.item(bought.itemId);
		// Size l is stored as 4 in the endpoint's item table, alongside the FEMALE gender.
		assertTrue(shirt.gender == VaultEndpoint.FEMALE && shirt.size == 4);
		// 2000 less the 1500 the shirt cost leaves 500.
		assertEquals(500, servers.state().bloons(account.id));
		assertFalse(shows("confirmationDialog"));
		assertTrue(device.waitFor(() -> shadowOf(device.getSuite()).peekNextStartedActivity() != null, 5));
		// The purchase starts an activity whose data is the delivery URL built from the account id
		// and the transaction id.
		assertEquals(servers.apiBaseUrl() + "prize/deliver/" + account.id + "/" + bought.id,
				shadowOf(device.getSuite()).getNextStartedActivity().getData().toString());
	}

	@Test
	public void aPurchaseWithTooFewBloonsIsRefusedAndTheBalanceStays() {
		State.Account account = player(600);
		openShop(account, "prizes");
		tap("right");
		assertTrue(device.waitFor(() -> text("itemName").equals("$20 Gift Card"), 5));
		// 600 bloons is below this card's price, so Buy takes no taps and the red price and
		// not-enough label show in place of the plain price.
		assertFalse(device.findView("buy").isInteractive());
		assertTrue(shows("notenoughLabel") && shows("itemPriceRed") && !shows("itemPrice"));
		tap("left");
		// Spent elsewhere since the shop showed the balance: the server's answer decides.
		servers.state().addBloons(account.id, -500);
		// The client still shows 600 bloons, but the server now holds 100 and refuses the
		// purchase.
		tap("buy");
		waitForScreen(ErrorOverlay.class, 10);
		assertEquals("You do not have enough 'Bloons to purchase this item", text("error-message"));
		// 600 less the 500 spent elsewhere is 100, untouched by the refused purchase, and no
		// transaction is stored.
		assertEquals(100, servers.state().bloons(account.id));
		assertTrue(servers.state().transactions(account.id).isEmpty());
	}

	@Test
	public void aPowerUpIsBoughtAndShownOwned() {
		State.Account account = player(500);
		openShop(account, "powerups");
		assertEquals("Tip-Off", text("itemName"));
		assertEquals("For: Name Dropper", text("gameLabel"));
		tap("buy");
		// The owned count is the first child label of activeNumber, shown as x1.
		assertTrue(device.waitFor(() -> shows("activeNumber") && ((Label) device.findView("activeNumber").getChild(0)).getText().equals("x1"), 10));
		assertEquals(1, servers.state().powerupsOwned(account.id, VaultEndpoint.ND, 0));
		// 500 less the 150 the power-up cost leaves 350.
		assertEquals(350, servers.state().bloons(account.id));
	}

	@Test
	public void anInviteIsBoughtAndSentWithAMessage() {
		State.Account account = player(300);
		openShop(account, "invites");
		tap("buy");
		waitForScreen(InviteSendOverlay.class, 10);
		typeInto("email-input", "pal@example.org");
		typeInto("message-input", "Come and play");
		tap("send");
		assertTrue(device.waitFor(() -> shows("info-overlay"), 10));
		assertEquals("pal@example.org", text("inviteeEmail"));
		// invites holds the reports the server received, and this test sends only one.
		State.Report invite = servers.state().invites.get(0);
		assertEquals("pal@example.org", invite.fields.get("email"));
		assertEquals("Come and play", invite.fields.get("message"));
		tap("done");
		device.idle(1);
		// A second of idling after Done lets any later balance change land. The 100 spent stays
		// spent, unlike the cancel test where it is refunded.
		assertEquals(200, servers.state().bloons(account.id));
	}

	@Test
	public void anInviteLeftUnsentIsRefunded() {
		State.Account account = player(300);
		openShop(account, "invites");
		tap("buy");
		waitForScreen(InviteSendOverlay.class, 10);
		// The price is taken as soon as Buy opens the send overlay, before any address is typed.
		assertEquals(200, servers.state().bloons(account.id));
		tap("cancel");
		assertTrue(device.waitFor(() -> servers.state().bloons(account.id) == 300, 10));
		// Cancelling marks the first transaction as refunded as well as restoring the 300.
		assertTrue(servers.state().transactions(account.id).get(0).refunded);
	}

	@Test
	public void thePrizesCallFromTheHubReachesThePrizeShop() {
		State.Account account = newAccount();
		account.bloons = 600;
		// Only the mailroom notice is suppressed here, so the hub shows the prize call that
		// take-me-there answers.
		servers.state().putSetting(account.id, "showMailroomOverlay", "2");
		launchLoggedIn(account);
		tap("take-me-there");
		waitForScreen(PrizePurchaseOverlay.class, 10);
		assertTrue(device.waitFor(() -> text("itemName").equals("$5 Gift Card"), 10));
	}
}
