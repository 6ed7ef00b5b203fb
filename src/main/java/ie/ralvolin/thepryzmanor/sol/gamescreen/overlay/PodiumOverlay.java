/*
 * Shows the results of a finished round. On load it reports the round as viewed, picks title, bird
 * art and sound from the player's result, and credits fresh slices and bloons once per player and
 * session. It then chooses the action buttons, builds one option controller per option and fills
 * up to three podium avatars from the winners. setDisplayedPlayer redraws the splits, mean error,
 * powerup and prize area for either the current player's own record (index 0) or winner 1 to 3,
 * and the click handlers choose that index. populateOptions must run before any display call,
 * because populateResultsForPlayer searches the controllers it builds.
 */
package ie.ralvolin.thepryzmanor.sol.gamescreen.overlay;

import ie.ralvolin.game.Game;
import ie.ralvolin.game.audio.Sound;
import ie.ralvolin.game.core.utilities.UnitConverter;
import ie.ralvolin.game.graphics.layout.LayoutManager;
import ie.ralvolin.game.graphics.layout.Template;
import ie.ralvolin.game.graphics.view.Label;
import ie.ralvolin.game.graphics.view.Sprite;
import ie.ralvolin.game.graphics.view.View;
import ie.ralvolin.game.networking.Sloth;
import ie.ralvolin.game.networking.authentication.model.Player;
import ie.ralvolin.game.networking.message.MessageStream;
import ie.ralvolin.game.networking.utilities.NetworkedViewController;
import ie.ralvolin.thepryzmanor.core.gamescreen.overlay.ErrorOverlay;
import ie.ralvolin.thepryzmanor.core.gamescreen.view.Avatar;
import ie.ralvolin.thepryzmanor.core.model.TPMPlayer;
import ie.ralvolin.thepryzmanor.core.utilities.VersionedSettings;
import ie.ralvolin.thepryzmanor.sol.controller.OptionController;
import ie.ralvolin.thepryzmanor.sol.gamescreen.DiscussionScreen;
import ie.ralvolin.thepryzmanor.sol.gamescreen.MenuScreen;
import ie.ralvolin.thepryzmanor.sol.gamescreen.PastGamesScreen;
import ie.ralvolin.thepryzmanor.sol.gamescreen.PickOptionScreen;
import ie.ralvolin.thepryzmanor.sol.message.gameplay.ViewedResults;
import ie.ralvolin.thepryzmanor.sol.model.ImageData;
import ie.ralvolin.thepryzmanor.sol.model.Option;
import ie.ralvolin.thepryzmanor.sol.model.Round;
import ie.ralvolin.thepryzmanor.sol.model.RoundRecord;
import ie.ralvolin.thepryzmanor.sol.model.RoundWinner;
import ie.ralvolin.thepryzmanor.sol.powerup.PowerupType;
import ie.ralvolin.thepryzmanor.vault.VaultManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PodiumOverlay extends NetworkedViewController
{
	private static final String RESULTS_CLOSE_SOUND = "ResultsClose";
	private static final String RESULTS_WAY_OFF_SOUND = "ResultsWayOff";
	private static final String RESULTS_WIN_SOUND = "ResultsWin";

	/**
	 * Keys of the form playerID:sessionID already credited; being static, the set is shared by
	 * every instance, so reopening the same round's podium does not credit again.
	 */
	private static final Set<String> creditedSessions = new HashSet<String>();

	protected Round round;
	
	protected View bigSlice;
	protected View preciseSlice;
	protected View doubleDip;
	protected View bothPrizes;
	protected View powerupUsed;
	
	protected View playerRibbon1;
	protected View playerRibbon2;
	protected View playerRibbon3;

	/**
	 * One controller per option, in the order of round.getOptions(); rebuilt by populateOptions
	 * and searched by populateResultsForPlayer.
	 */
	protected List<OptionController> controllers;
	protected StringBuilder stringBuilder;
	/**
	 * When null, loadContent shows the old-game buttons instead of the play buttons.
	 */
	protected Round nextRound;

	public PodiumOverlay(Game parent, Round round, Round nextRound, MessageStream stream) {
		super(parent,
		false,
		"podium",
		 stream);
		this.round = round;
		controllers = new ArrayList<OptionController>();
		stringBuilder = new StringBuilder();
		this.nextRound = nextRound;
	}
	
	@Override
	public void loadContent()
	{
		super.loadContent();
		
		// Sent on every load, unlike the crediting below, which happens once per player and
		// session.
		send(new ViewedResults(round.getSessionID()));
		
		LayoutManager layoutManager = getLayoutManager();
		View title = layoutManager.getViewById("title");
		View bird = layoutManager.getViewById("blackbird");
		
		VersionedSettings settings = (VersionedSettings)getGame().getSuite().getService("player_settings");
		
		// WON, CLOSE and VERY_CLOSE each add a fresh slice the first time the round is shown. Any
		// other result shows the "off" state and adds nothing.
		final boolean firstView = creditedSessions.add(Sloth.getInstance().getAuthenticationManager().getCurrentPlayer().getID() + ":" + round.getSessionID());
		switch(round.getRecord().getResult())
		{
			case WON:
				title.getViewById("won").setVisible(true);
				bird.getViewById("blackbird-won").setVisible(true);
				if(firstView) TPMPlayer.incrementFreshSlices(settings);
				Sound.Play(getAssetContext(), RESULTS_WIN_SOUND);
				break;
			case CLOSE:
				title.getViewById("close").setVisible(true);
				bird.getViewById("blackbird-ok").setVisible(true);
				if(firstView) TPMPlayer.incrementFreshSlices(settings);
				Sound.Play(getAssetContext(), RESULTS_CLOSE_SOUND);
				break;
			case VERY_CLOSE:
				title.getViewById("veryClose").setVisible(true);
				bird.getViewById("blackbird-ok").setVisible(true);
				if(firstView) TPMPlayer.incrementFreshSlices(settings);
				Sound.Play(getAssetContext(), RESULTS_CLOSE_SOUND);
				break;
			default:
				title.getViewById("off").setVisible(true);
				bird.getViewById("blackbird-lost").setVisible(true);
				Sound.Play(getAssetContext(), RESULTS_WAY_OFF_SOUND);
				break;
		}
		
		// Bloons are credited under the same once-only key, separately from the result switch
		// above.
		if(firstView && round.getRecord().getBloonsWon() > 0)
		{
			TPMPlayer.wonBloons(round.getRecord().getBloonsWon(), settings);
		}
		
		// A record played after the close time, or no next round, shows only the old-game buttons;
		// otherwise a win adds the claim button beside its play button.
		if(round.getRecord().getPlayTime().after(round.getCloseTime()) || nextRound == null)
		{
			layoutManager.getViewById("old-game-buttons").setVisible(true);
		}
		else
		{
			if(round.getRecord().getResult() == RoundRecord.Result.WON)
			{
				layoutManager.getViewById("playWin").setVisible(true);
				layoutManager.getViewById("claimPrize").setVisible(true);
			}
			else
			{
				layoutManager.getViewById("playRegular").setVisible(true);
			}
		}
		
		populateOptions();
		
		for(int i=0; i<3; ++i) {
			// i + 1 is added as ints before the concatenation, so i = 0 looks up "1_player"; slots
			// beyond the winner count are hidden.
			Avatar podiumPosition = (Avatar)layoutManager.getViewById(i + 1 + "_player");
			if (i < round.getWinners().size()) {
				TPMPlayer player = round.getWinners().get(i).getPlayer();
				podiumPosition.setPlayer(player);
				((Label)podiumPosition.getViewById("name")).setText(player.getUsername());
			} else {
				podiumPosition.setVisible(false);
			}
		}
		
		// Selects the current player's entry at start-up; onBirdClicked never reads its sender, so
		// null is accepted.
		onBirdClicked(null);
	}

	/**
	 * Attaches the template named after the option count (for example 3 options attach
	 * "3_options") and pairs container child i with option i, so the template must supply at least
	 * as many children as there are options.
	 */
	protected void populateOptions() {
		View container = getLayoutManager().getViewById("option_container");
		container.clearChildren();

		controllers.clear();

		Template template = getLayoutManager().getTemplate(round.getOptions().size() + "_options");
		//TODO: A better means of error handling needed here.
		assert template != null;

		container.attach(template);

		List<Option> options = round.getOptions();
		
		OptionController controller;
		for(int i=0; i<round.getOptions().size(); ++i) {
			controller = new OptionController(options.get(i), container.getChildren().get(i), ImageData.CroppingContext.GUESS_SPLIT, null);
			controllers.add(controller);
			controller.bind();
		}
	}

	/**
	 * Index 0 shows the current player's own record, and 1 to 3 show winner index - 1. Arrows 0 to
	 * 3 and ribbons 1 to 3 are visible only for the matching index.
	 */
	protected void setDisplayedPlayer(int index) {
		final LayoutManager layoutManager = getLayoutManager();
		// Set the right arrow
		View arrows = layoutManager.getViewById("arrows");
		for(int i=0; i<4; ++i) {
			arrows.getViewById(i + "_arrow").setVisible(index == i);
		}
		// And the ribbon
		playerRibbon1.setVisible(index == 1);
		playerRibbon2.setVisible(index == 2);
		playerRibbon3.setVisible(index == 3);

		// NB- index 0 will pass null here to guard against array-out-of-bounds. 
		final RoundWinner winner = (index == 0) ? null : round.getWinners().get(index - 1);
		final RoundRecord resultsToDisplay = (index == 0) ? round.getRecord() : winner.getRecord();
		populateResultsForPlayer(resultsToDisplay);

		final Player currentPlayer = Sloth.getInstance().getAuthenticationManager().getCurrentPlayer();

		// If this isn't our round, hide the prize glow and content
		final boolean isCurrentPlayer = index == 0 || (winner.getPlayer().compareTo(currentPlayer) == 0);
		// Late play only counts for the current player; it suppresses the glow and later swaps the
		// nothing-won views for playOngoingLabel.
		final boolean playedLate = isCurrentPlayer && resultsToDisplay.getPlayTime().after(round.getCloseTime());
		// The glow needs WON, VERY_CLOSE or CLOSE on the current player's timely record, the same
		// results that earn a fresh slice in loadContent.
		boolean showPrizeGlow = (isCurrentPlayer && !playedLate && (resultsToDisplay.getResult() == RoundRecord.Result.WON || resultsToDisplay.getResult() == RoundRecord.Result.VERY_CLOSE || resultsToDisplay.getResult() == RoundRecord.Result.CLOSE));
		layoutManager.getViewById("glow").setVisible(showPrizeGlow);
		layoutManager.getViewById("youWon").setVisible(showPrizeGlow);
		layoutManager.getViewById("playerWon").setVisible(!isCurrentPlayer);
		if (!isCurrentPlayer) {
			((Label)layoutManager.getViewById("playerWonLabel")).setText("" + winner.getPlayer().getUsername() + " won");
		}

		PowerupType powerup = resultsToDisplay.getPowerup();
		// The individual powerup icons are updated only when a powerup was used; otherwise only
		// the parent view is hidden.
		this.powerupUsed.setVisible(resultsToDisplay.powerupUsed());
		if (resultsToDisplay.powerupUsed()) {
			preciseSlice.setVisible(powerup == PowerupType.PRECISE_SLICE);
			bigSlice.setVisible(powerup == PowerupType.BIG_SLICE);
			doubleDip.setVisible(powerup == PowerupType.DOUBLE_DIP);
		}
		Sprite prizeImage = (Sprite)getLayoutManager().getViewById("rewardItem");
		View bloons = getLayoutManager().getViewById("rewardBloons");
		View noPrize = getLayoutManager().getViewById("rewards-off");
		// Every reward view is hidden first so that switching players never leaves an earlier
		// prize showing; each branch below then reveals exactly one.
		prizeImage.setVisible(false);
		bloons.setVisible(false);
		noPrize.setVisible(false);	
		bothPrizes.setVisible(false);

		// Priority order: any prize beats bloons, and bloons beat the no-prize panel.
		if (resultsToDisplay.getPrizes().size() != 0) {
			// Double Dip shows the round's first two options rather than the chosen one; the i <
			// options.size() bound covers a round with fewer than two options.
			if (powerup == PowerupType.DOUBLE_DIP) {
				List<Option> options = round.getOptions();
				List<Sprite> prizeImages = Arrays.asList(
										(Sprite)this.bothPrizes.getViewById("rewardItem1"),
										(Sprite)this.bothPrizes.getViewById("rewardItem2"));
				for(int i=0; i<2 && i<options.size(); ++i) {
					prizeImages.get(i).setTextureURI(options.get(i).getURL());
					//TODO: Does this still serve a purpose?
					options.get(i).getCroppingDimensions(ImageData.CroppingContext.GUESS_SPLIT);
				}
				bothPrizes.setVisible(true);
			} else {
				Option option = resultsToDisplay.getChosenOption();
				prizeImage.setTextureURI(option.getURL());
				//TODO: Can this be rendered obsolete to a cleaner method?
				option.getCroppingDimensions(ImageData.CroppingContext.GUESS_SPLIT);
				prizeImage.setVisible(true);
			}
		} else if (resultsToDisplay.getBloonsWon() > 0) {
			((Label)bloons.getViewById("bloon-count")).setText(VaultManager.bloonFormat(resultsToDisplay.getBloonsWon()));
			bloons.setVisible(true);
		} else {
			noPrize.getViewById("playOngoingLabel").setVisible(playedLate);
			noPrize.getViewById("nothingWonLabel").setVisible(! playedLate);
			noPrize.getViewById("nothingWonPie").setVisible(! playedLate);
			noPrize.setVisible(true);
		}
	}

	/**
	 * Shows this record's split and selection on each option controller, plus the mean absolute
	 * gap between the record's splits and the round's results.
	 */
	protected void populateResultsForPlayer(RoundRecord playerResults) {
		int totalError = 0;
		int numOptions = playerResults.getSplits().size();
		for (int i=0; i<numOptions; ++i) {
			Option.Split split = playerResults.getSplits().get(i);
			Option option = split.getOption();
			OptionController controller = null;
			// Controllers are matched by object identity, so the splits must hold the same Option
			// instances that round.getOptions() returned.
			for (int j=0; j<numOptions; ++j) {
				controller = controllers.get(j);
				if (option == controller.getOption()) {
					break;
				}
			}
			// Marks only the option this record chose, which also clears the previous player's
			// selection.
			option.setSelected((option == playerResults.getChosenOption()));

			controller.setPercentage(split.getValue(), round.getDecimalPlaces());
			controller.bind();

			// Split i is paired with result i by position, so both lists must share one order. For
			// example, splits 40 and 60 against results 50 and 50 add 10 + 10 = 20.
			totalError += Math.abs(split.getValue() - round.getResults().get(i).getValue());
		}

		Label percentageDifference = (Label) getLayoutManager().getViewById("percentageDifference");
		// Both operands are int, so the mean truncates: 20 over 2 options gives 10, and 25 over 2
		// gives 12.
		percentageDifference.setText(UnitConverter.getPercentageString(stringBuilder, totalError/numOptions, round.getDecimalPlaces()));
	}
	
	public void onPlayerClicked(View sender) {
		// Subtracting '0' turns the first character into its digit, so an identifier starting with
		// '2' selects the second winner; the digit must be from 0 up to the winner count.
		int index = sender.identifier.charAt(0)- '0';
		setDisplayedPlayer(index);
	}
	
	public void onBirdClicked(View sender) {
		// Stays 0 when the current player is not among the winners, which shows their own record;
		// otherwise it is their 1-based podium position.
		int index = 0;
		Player currentPlayer = Sloth.getInstance().getAuthenticationManager().getCurrentPlayer();
		for(int i=0; i<round.getWinners().size(); ++i) {
			if (round.getWinners().get(i).getPlayer().compareTo(currentPlayer) == 0) {
				index = i+1;
				break;
			}
		}
		setDisplayedPlayer(index);
	}
	
	public void onPlayClicked(View sender)
	{
		game.branchFromScreen(
			MenuScreen.class,
			new PickOptionScreen(
				getGame(),
				nextRound,
				getStream())
			);
	}
	
	public void onClaimClicked(View sender)
	{
		presentModalScreen(new ErrorOverlay(getGame(), "error", "Prize Vault", "Check Your Email!"));
	}
	
	public void onDiscussClicked(View sender)
	{
		DiscussionScreen screen = new DiscussionScreen(getGame(),
								round,
								 getStream());
		
		// The screen is only constructed here; requestChatContext receives this overlay and the
		// session ID to continue from there.
		screen.requestChatContext(this, round.getSessionID());
	}
	
	public void onPastGamesClicked(View sender)
	{
		// Returns to an existing PastGamesScreen on the stack rather than building a second one.
		if(getGame().screenInStack(PastGamesScreen.class))
		{
			getGame().popToScreen(PastGamesScreen.class);
		}
		else
		{
			PastGamesScreen screen = new PastGamesScreen(
							getGame(), getStream());
			
			//The rest is handled from here...
			screen.requestPastGames(this);
		}
	}
}
