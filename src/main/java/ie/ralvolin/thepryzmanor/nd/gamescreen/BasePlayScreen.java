/*
 * Shared base for the networked play screens: it runs the round clock, manages the powerup button
 * and reacts to stream messages through its on-handlers. Before the round starts, resume shows a
 * get-ready message and sends READY after READY_PAUSE seconds. onGameStart then sets
 * isRoundStarted, starts the role's music and the clock, and calls startRound. Correct guess,
 * skip, time up and lost partner each disable the clock and go through roundEnd. Pause and
 * connection messages stop or restart the clock and put up or remove a ProcessingOverlay.
 */
package ie.ralvolin.thepryzmanor.nd.gamescreen;

import ie.ralvolin.game.Game;
import ie.ralvolin.game.audio.Sound;
import ie.ralvolin.game.component.WaitComponent;
import ie.ralvolin.game.gamescreen.GameScreen;
import ie.ralvolin.game.gamescreen.ViewController;
import ie.ralvolin.game.graphics.animation.Animation;
import ie.ralvolin.game.graphics.animation.BlinkAnimation;
import ie.ralvolin.game.graphics.layout.Layout;
import ie.ralvolin.game.graphics.layout.LayoutManager;
import ie.ralvolin.game.graphics.layout.Template;
import ie.ralvolin.game.graphics.view.Label;
import ie.ralvolin.game.graphics.view.LinearLayout;
import ie.ralvolin.game.graphics.view.View;
import ie.ralvolin.game.graphics.view.modifier.VerticalLayoutModifier;
import ie.ralvolin.game.networking.core.utilities.Decoder;
import ie.ralvolin.game.networking.message.MessageStream;
import ie.ralvolin.game.networking.utilities.NetworkedViewController;
import ie.ralvolin.thepryzmanor.core.controller.ClockController;
import ie.ralvolin.thepryzmanor.core.gamescreen.overlay.ConfirmationOverlay;
import ie.ralvolin.thepryzmanor.core.gamescreen.overlay.PowerupSelectionOverlay;
import ie.ralvolin.thepryzmanor.core.gamescreen.overlay.ProcessingOverlay;
import ie.ralvolin.thepryzmanor.core.gamescreen.view.Avatar;
import ie.ralvolin.thepryzmanor.core.model.Powerup;
import ie.ralvolin.thepryzmanor.core.model.SelectablePowerup;
import ie.ralvolin.thepryzmanor.core.model.TPMPlayer;
import ie.ralvolin.thepryzmanor.ecosystem.gamescreen.overlay.PowerupSelectionListener;
import ie.ralvolin.thepryzmanor.nd.NameDropper;
import ie.ralvolin.thepryzmanor.nd.gamescreen.overlay.PowerupOverlay;
import ie.ralvolin.thepryzmanor.nd.gamescreen.overlay.RoundResultOverlay;
import ie.ralvolin.thepryzmanor.nd.logic.BackgroundMusicSwitcher;
import ie.ralvolin.thepryzmanor.nd.logic.RoundPackageListener;
import ie.ralvolin.thepryzmanor.nd.message.NameDropperMessageMap;
import ie.ralvolin.thepryzmanor.nd.message.gameplay.Clue;
import ie.ralvolin.thepryzmanor.nd.message.gameplay.CorrectGuess;
import ie.ralvolin.thepryzmanor.nd.message.gameplay.Hint;
import ie.ralvolin.thepryzmanor.nd.message.gameplay.IncorrectGuess;
import ie.ralvolin.thepryzmanor.nd.message.gameplay.PauseGame;
import ie.ralvolin.thepryzmanor.nd.message.gameplay.PowerupActivated;
import ie.ralvolin.thepryzmanor.nd.message.gameplay.ResumeGame;
import ie.ralvolin.thepryzmanor.nd.message.gameplay.Skip;
import ie.ralvolin.thepryzmanor.nd.message.gameplay.UsePowerup;
import ie.ralvolin.thepryzmanor.nd.message.result.TimeUp;
import ie.ralvolin.thepryzmanor.nd.message.setup.GameStart;
import ie.ralvolin.thepryzmanor.nd.message.setup.LostPartner;
import ie.ralvolin.thepryzmanor.nd.message.setup.PartnerReady;
import ie.ralvolin.thepryzmanor.nd.model.PowerupType;
import ie.ralvolin.thepryzmanor.nd.model.Role;

import java.util.ArrayList;
import java.util.List;

public abstract class BasePlayScreen extends NetworkedViewController implements Animation.Listener, PowerupSelectionListener
{
	/**
	 * Both pauses are in seconds and are passed to WaitComponent.
	 */
	public static final float ROUND_END_PAUSE = 3.0f;
	public static final float READY_PAUSE = 3.0f;
	
	public static final String TOPIC_GUESSED_SOUND = "TopicGuessed";
	public static final String SKIP_TOPIC_SOUND = "SkipTopic";
	public static final String NEW_TOPIC_SOUND = "NewTopic";
	public static final String INCORRECT_GUESS_SOUND = "IncorrectGuess";
	public static final String TUBE_CLUE_INJECT_SOUND = "TubeClueInject";
	public static final String TUBE_CLUE_EJECT_SOUND = "TubeClueEject";
	public static final String GET_READY_SOUND = "GetReady";
	public static final String SENT_CLUES_SCROLL = "ScrollSentClues";
	
	/**
	 * Settings key stored once the powerup button is clicked, which keeps the glow hidden on later
	 * layouts.
	 */
	private static final String DISPLAYED_GLOW_KEY = "NDDisplayedGlow";
	
	/*
	 * Variables
	 */
	protected ClockController clockController;
	protected Template templateClueCard;
	protected Template templateHintCard;
	protected Animation clockBlinkAnimation;
	protected int clockTextColour;
	protected View clockTextContainer;
	/**
	 * Built on a copy of the stream; roundEnd resets and then triggers it, and onDestroy stops it.
	 */
	protected RoundPackageListener roundPackageListener;
	
	protected int startSeconds;
	
	private Avatar avatar;
	private View powerupButton;
	
	private List<SelectablePowerup> powerups;
	protected List<Clue> playedClues;
	protected List<IncorrectGuess> incorrectGuesses;
	protected List<Hint> playedHints;
	protected Powerup activePowerup;
	/**
	 * Stays false until GameStart arrives; resume uses it to choose between the ready handshake
	 * and restarting music.
	 */
	protected boolean isRoundStarted;
	
	public BasePlayScreen(Game parent, int seconds, List<SelectablePowerup> powerupList, String cardLayout, MessageStream stream)
	{
		super(parent, false, cardLayout, stream);
		
		this.roundPackageListener = new RoundPackageListener(parent, stream.copy());
		this.startSeconds = seconds;
		this.playedClues = new ArrayList<Clue>();
		this.incorrectGuesses = new ArrayList<IncorrectGuess>();
		this.playedHints = new ArrayList<Hint>();
		this.activePowerup = null;
		this.isRoundStarted = false;
		
		this.powerups = powerupList;
	}
	
	@Override
	public void onLayoutConstructed(LayoutManager manager, Layout layout)
	{
		super.onLayoutConstructed(manager, layout);

		// Cache the clock label
		LayoutManager lm = this.getLayoutManager();
		
		this.templateClueCard = lm.getTemplate("clue-template");
		this.templateHintCard = lm.getTemplate("hint-template");
		
		this.clockTextContainer = lm.getViewById("clock-text");
		// The first label's colour is saved so animationDidEnd can restore it after a blink.
		this.clockTextColour = clockTextContainer.getViewsByType(Label.class).get(0).getColour();
		this.clockBlinkAnimation = new BlinkAnimation(this, this.clockTextContainer, 2.f, 2.f);
		this.clockBlinkAnimation.addListener(this);
		
		long timeLeft;
		
		// The first layout loads the clock with startSeconds in milliseconds (90 becomes 90000)
		// without starting it, since onGameStart starts it. A later layout instead stops the old
		// clock and starts a new one from the time it had left.
		if (this.clockController == null){
			this.clockController = new ClockController(this, null, (Label) this.clockTextContainer.getViewById("minutes-digits"), (Label) this.clockTextContainer.getViewById("seconds-digits"));
			this.clockController.init(this.startSeconds * 1000);
		}
		else{
			timeLeft = this.clockController == null ? this.startSeconds * 1000 : this.clockController.stop();
			this.clockController = new ClockController(this, null, (Label) this.clockTextContainer.getViewById("minutes-digits"), (Label) this.clockTextContainer.getViewById("seconds-digits"));
			this.clockController.start(timeLeft);
		}
		
		// Flashy Glow for first time players
		boolean enablePowerups = false;
		
		// Powerups count as usable if at least one is both enabled and owned; an empty list leaves
		// them disabled.
		for (SelectablePowerup p : this.powerups){
			enablePowerups |= p.isEnabled() && p.getOwnedCount() > 0;
		}
		
		// The glow shows only when powerups are usable and the glow key has not yet been stored.
		lm.getViewById("glow").setVisible(!enablePowerups || this.getGame().getSettings().getBoolean(DISPLAYED_GLOW_KEY, false) ? false : true);
		
		// Enable/disable powerup button
		this.powerupButton.setInteractive(enablePowerups);
	}
	
	@Override
	public void resume()
	{
		super.resume();
		
		if (!this.isRoundStarted){
			showGetReadyMessage();
	
			// READY is sent only after the get-ready message has been shown for READY_PAUSE
			// seconds.
			new WaitComponent(this, READY_PAUSE){
				@Override
				public void trigger() {
					BasePlayScreen.this.send(NameDropperMessageMap.READY.getMessage());
				}
			}
			.start();
		}
		else{
			// Resuming mid-round restarts the role's music, which NameDropper.pause stopped.
			BackgroundMusicSwitcher music = ((NameDropper) this.getGame()).getGameMusic();
			music.setMusic(getRole());
			music.playMusic();
		}
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		this.roundPackageListener.stop();
	}
	
	protected static View generateCardView(Template cardTemplate, View container, String text, String identifier)
	{
		View card = container.attach(cardTemplate);
		card.identifier = identifier;
		Label cardText = (Label) card.getViewById("card-text");
		cardText.setText(text);
		// Centers the text vertically inside its parent before the card is laid out and centered
		// in the container.
		cardText.getParent().addModifier(new VerticalLayoutModifier(LinearLayout.Gravity.CENTER.Mask, false));
		card.layout();
		card.centerIn(container);
		
		return card;
	}
	
	@Override
	public void onPowerupSelected(ViewController overlay, Powerup powerup)
	{
		// Only sends the request; the button is disabled and the overlay shown when
		// PowerupActivated comes back.
		this.send(new UsePowerup(powerup));
	}
	
	protected void spendTime(int seconds)
	{
		if (seconds > 0 && this.clockController.isEnabled()){
			// Example: with 45000 ms left, spending 10 seconds restarts the clock at 35000 ms, and
			// the blink recolours the clock labels through the animation listener.
			long diff = this.clockController.stop() - (seconds * 1000);
			this.clockController.start(diff);
			this.clockBlinkAnimation.start();
		}
	}
	
	protected void roundEnd(GameScreen overlay)
	{
		this.presentModalScreen(overlay);
		// The listener is reset right away but only triggered after ROUND_END_PAUSE, while the
		// result overlay is showing.
		this.roundPackageListener.reset();
		
		new WaitComponent(this, ROUND_END_PAUSE){
			@Override
			public void trigger() {
				BasePlayScreen.this.roundPackageListener.trigger();
			}
		}
		.start();
	}
	
	protected void connectionProblem(boolean partnerCaused)
	{
		this.presentModalScreen(new ProcessingOverlay(this.getGame(), "processing", partnerCaused ? "Partner Connection Problem" : "Connection Problem", false, false));
	}
	
	/**
	 * Called when the game starts
	 */
	protected abstract void startRound();
	
	/**
	 * Show "get ready" message
	 */
	protected abstract void showGetReadyMessage();
	
	protected abstract TPMPlayer getPartner();
	
	protected abstract Role getRole();
	
	/**
	 * When the powerup button is clicked, this method opens up a new window displaying the player's
	 * powerups
	 * @param sender the clicked view
	 */
	public void onPowerupClicked(View sender)
	{
		// Remove the glow from the powerup button if it is visible
		this.getGame().getSettings().setBoolean(DISPLAYED_GLOW_KEY, true);
		this.getLayoutManager().getViewById("glow").setVisible(false);
		
		// Display the powerup selection overlay
		this.presentModalScreen(new PowerupSelectionOverlay(this.getGame(), "powerup-selection", this, powerups));
	}
	
	public void onPartnerReady(MessageStream stream, PartnerReady message)
	{
	}
	
	public void onGameStart(MessageStream stream, GameStart message)
	{
		// Removes the current modal screen before play begins.
		this.popModalScreen();
		
		this.isRoundStarted = true;
		
		BackgroundMusicSwitcher music = ((NameDropper) this.getGame()).getGameMusic();
		music.setMusic(getRole());
		music.playMusic();
		this.register(music);
		
		this.clockController.start();
		this.startRound();
	}
	
	public void onGamePause(MessageStream stream, PauseGame message)
	{
		this.clockController.stop();
		this.connectionProblem(true);
	}
	
	public void onGameResume(MessageStream stream, ResumeGame message)
	{
		if (this.modalScreen() instanceof ProcessingOverlay){
			this.popModalScreen();
		}
		
		// The resume message carries seconds, converted here to milliseconds.
		this.clockController.start(message.getTime() * 1000);
	}
	
	public void onPowerupActivated(MessageStream stream, PowerupActivated message)
	{
		this.powerupButton.setInteractive(false);
		this.activePowerup = message.getPowerup();

		ViewController overlay = new PowerupOverlay(this.getGame(), activePowerup, message.getPlayer(), getRole(), this.getPartner());
		
		// Special case 
		// Free skip
		PowerupType effect = Decoder.decode(PowerupType.values(), activePowerup.getID(), PowerupType.INVALID);
		
		// A free skip ends the round, with the powerup overlay as its result screen. Any other
		// powerup pauses the clock for message.getPause() and then removes the overlay and
		// restarts the clock.
		if (effect == PowerupType.FREE_SKIP){
			this.clockController.setEnabled(false);
			this.roundEnd(overlay);
		}
		else{
			this.presentModalScreen(overlay);
			this.clockController.stop();
			new WaitComponent(this.game, message.getPause()){

				@Override
				public void trigger() {
					BasePlayScreen.this.popModalScreen();
					BasePlayScreen.this.clockController.start();
				}
			}.start();
		}
	}
	
	public void onIncorrectGuess(MessageStream stream, IncorrectGuess message)
	{
		// Only recorded here, for subclasses to read.
		this.incorrectGuesses.add(message);
	}
	
	public void onCorrectGuess(MessageStream stream, CorrectGuess message)
	{
		this.clockController.setEnabled(false);
		Sound.Play(this.getAssetContext(), TOPIC_GUESSED_SOUND);
		this.roundEnd(RoundResultOverlay.roundSuccessOverlay(this.getGame(), message.getArticle(), message.getReward()));
	}
	
	public void onSkipRound(MessageStream stream, Skip message)
	{
		this.clockController.setEnabled(false);
		Sound.Play(this.getAssetContext(), SKIP_TOPIC_SOUND);
		this.roundEnd(RoundResultOverlay.roundSkippedOverlay(this.getGame()));
	}
	
	public void onTimeUp(MessageStream stream, TimeUp message)
	{
		this.clockController.setEnabled(false);
		this.roundEnd(RoundResultOverlay.roundTimeoutOverlay(this.getGame()));
	}
	
	public void onLostPartner(MessageStream stream, LostPartner message)
	{
		this.clockController.setEnabled(false);
		this.roundEnd(new ViewController(this.getGame(), false, "player-left"));
	}
	
	/*
	 * Connection Listeners
	 */
	@Override
	public void onConnectionIdle(MessageStream stream)
	{
		// The ProcessingOverlay shown here is removed by onConnectionResumed.
		this.connectionProblem(false);
	}
	
	@Override
	public void onConnectionResumed(MessageStream stream)
	{
		// The type check keeps a result, powerup or confirmation overlay from being removed.
		if (this.modalScreen() instanceof ProcessingOverlay){
			this.popModalScreen();
		}
	}
	
	@Override
	public void onBackPressed()
	{
		this.presentModalScreen(new ConfirmationOverlay(this.getGame(), "exit") {
			@Override
			public void onConfirm() {
				// Leave game
				BasePlayScreen.this.send(NameDropperMessageMap.LEAVE_GAME.getMessage());
				// Pops the confirmation first, then the play screen itself from the game.
				BasePlayScreen.this.popModalScreen();
				this.game.popScreen();
			}
		});
		
	}
	
	/*
	 * Animation Listeners
	 */
	@Override
	public void animationDidBegin(Animation animation) {
		for (Label l : this.clockTextContainer.getViewsByType(Label.class)){
			// Every clock label takes the blink colour while the animation runs.
			l.setColour(0xFFFF0000);
		}
	}

	@Override
	public void animationDidEnd(Animation animation) {
		for (Label l : this.clockTextContainer.getViewsByType(Label.class)){
			l.setColour(this.clockTextColour);
		}
	}
	
	/**
	 * Gets the {@link Avatar} for the player that owns this screen
	 * @return the {@link Avatar} for the player that owns this screen
	 */
	public Avatar getAvatar()
	{
		return this.avatar;
	}
}
