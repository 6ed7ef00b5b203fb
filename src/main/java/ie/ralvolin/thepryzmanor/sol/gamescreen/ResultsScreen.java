/*
 * Shows the player's guessed split on a pie and animates between that guess and the round's actual
 * results. loadContent draws the guess from the round record and reapplies any powerup that was
 * used. Each revealResults call loads a PieRevealAnimation with the other set of values and flips
 * showingGuess. As the animation listener, the screen swaps the button labels when the animation
 * starts and ends. showPodium then opens either the new-player podium overlay or the regular one.
 */
package ie.ralvolin.thepryzmanor.sol.gamescreen;

import ie.ralvolin.game.Game;
import ie.ralvolin.game.audio.Sound;
import ie.ralvolin.game.core.logging.Logger;
import ie.ralvolin.game.graphics.animation.Animation;
import ie.ralvolin.game.graphics.animation.curves.QuadraticCurve;
import ie.ralvolin.game.graphics.view.View;
import ie.ralvolin.game.networking.message.MessageStream;
import ie.ralvolin.thepryzmanor.core.utilities.VersionedSettings;
import ie.ralvolin.thepryzmanor.sol.gamescreen.overlay.FirstPodiumOverlay;
import ie.ralvolin.thepryzmanor.sol.gamescreen.overlay.PodiumOverlay;
import ie.ralvolin.thepryzmanor.sol.model.Option;
import ie.ralvolin.thepryzmanor.sol.model.Pie;
import ie.ralvolin.thepryzmanor.sol.model.Round;

import java.util.ArrayList;
import java.util.List;

public class ResultsScreen extends BasePieScreen implements Animation.Listener {
  
  /**
   * Moves every pie slice from the percentage it shows at start to the values given to
   * setEndValues. Those values must be set before start and hold at least one value per slice.
   */
  protected class PieRevealAnimation extends Animation {
    protected int[] startValues;
    protected int[] endValues;
    protected Pie pie;
    
    public PieRevealAnimation(Pie pie, float duration) {
      super(ResultsScreen.this, new QuadraticCurve(), duration);
      this.pie = pie;
    }
    
    public void setEndValues(int[] values) {
      this.endValues = values;
    }
    
    @Override
    public void start() {
      super.start();
      // Captured at start rather than at construction, so each run begins from whatever the pie
      // shows at that moment.
      this.startValues = new int[pie.slices.length];
      for (int i=0; i<startValues.length; i++) {
        this.startValues[i] = pie.slices[i].getPercentage();
      }
    }
    
    @Override
    public boolean animate(double elapsedTime, double totalElapsed) {
      for (int i=0; i<pie.slices.length; i++) {
        // The eased value is truncated to an int; finish then snaps each slice to its exact end
        // value.
        int newPercentage = (int) getCurve().easeOut(totalElapsed, startValues[i], endValues[i]);
        pie.slices[i].setPercentage(newPercentage);
      }
      return true;
    }
    
    @Override
    public void finish() {
      for (int i=0; i<pie.slices.length; i++) {
        pie.slices[i].setPercentage(endValues[i]);
      }
      Sound.Play(ResultsScreen.this.getAssetContext(), DISPLAY_RESULTS_SOUND);
      super.finish();
    }
  };
  
  private static final String DISPLAY_RESULTS_SOUND = "DisplayResults";
  public static final float REVEAL_ANIMATION_DURATION = 3f;
  
  private static final String TAG = "SoL Previous Results Screen";
  
  /**
   * Field initializers run after the BasePieScreen constructor, so this picks up the pie field as
   * that constructor left it.
   */
  protected PieRevealAnimation animation = new PieRevealAnimation(pie, REVEAL_ANIMATION_DURATION);
  protected View revealButton;
  /**
   * True while the pie shows the guess. revealResults flips it before starting the animation, so
   * the listener callbacks see the state being animated to.
   */
  protected boolean showingGuess = true;
  protected Round nextRound;
  protected VersionedSettings playerSettings;
  
  public ResultsScreen(Game parent, Round round, MessageStream stream) {
    this(parent, round, null, stream);
  }
  
  public ResultsScreen(Game parent, Round round, Round nextRound, MessageStream stream) {
    super(parent, round, "previous_guess", stream);
    this.nextRound = nextRound;
    this.playerSettings = (VersionedSettings)parent.getSuite().getService("player_settings");
    animation.addListener(this);
  }

  @Override
  public void loadContent() {
    super.loadContent();
    revealButton = getLayoutManager().getViewById("check-results-button");
    getLayoutManager().getViewById("pie").setInteractive(false);
    int size = pie.slices.length;
    for (int i=0; i<size; i++) {
      // Slice i takes record split i, so the pie starts on the player's guess.
      pie.slices[i].setPercentage(round.getRecord().getSplits().get(i).getValue());
    }
    if (round.hasBeenPlayed() && round.getRecord().powerupUsed()) {
      activatePowerup(round.getRecord().getPowerup());
    }
  }

  public void revealResults(View sender) {
    Logger.activity(TAG, "Tapped Check Results");
    List<Option.Split> endSplits;
    int numOptions = round.getOptions().size();
    int[] animationEndValues = new int[numOptions];
    
    // The first tap animates to the results, the next one back to the guess, and so on
    // alternately.
    if (showingGuess) {
      endSplits = round.getResults();
    } else {
      endSplits = round.getRecord().getSplits();
    }
    // Fallback of equal splits, one per option, when none exist, so the animation still has end values.
    if (endSplits.size() == 0) {
      //Dummy value if no splits found
      endSplits = new ArrayList<Option.Split>();
      for (int i=0; i<numOptions; i++) {
        // Each option gets 10000 divided by the count, e.g. three options get 3333 each. With no
        // options, neither the loop nor the division runs.
        endSplits.add(new Option.Split(i, 10000 / numOptions));
      }
    }
    for (int i=0; i<numOptions; i++) {
      animationEndValues[i] = endSplits.get(i).getValue();
    }
    animation.setEndValues(animationEndValues);
    showingGuess = !showingGuess;
    animation.start();
  }
  
  public void showPodium(View sender) {
    Logger.activity(TAG, "Tapped Next Button");
    // A missing settings service falls back to the regular podium.
    if (playerSettings != null && playerSettings.shouldShowNewPlayerFlow()) {
      presentModalScreen(new FirstPodiumOverlay(getGame(), round, nextRound, getStream()));
    } else {
      presentModalScreen(new PodiumOverlay(getGame(), round, nextRound, getStream()));
    }
  }

  @Override
  public void animationDidBegin(Animation animation) {
    revealButton.setInteractive(false);
    revealButton.getViewById("check-results").setVisible(false);
    revealButton.getViewById("viewPrediction").setVisible(false);
    // showingGuess is already flipped here. False means the results are being revealed; true means
    // the guess is being shown again.
    revealButton.getViewById("revealing").setVisible(!showingGuess);
    revealButton.getViewById("comparing").setVisible(showingGuess);
  }

  @Override
  public void animationDidEnd(Animation animation) {
    getLayoutManager().getViewById("next").setVisible(true);
    revealButton.setInteractive(true);
    revealButton.getViewById("revealing").setVisible(false);
    revealButton.getViewById("comparing").setVisible(false);
    revealButton.getViewById("viewPrediction").setVisible(true);
    // "yourprediction" shows when the pie ends on the results, and "finalresults" when it ends on
    // the guess.
    revealButton.getViewById("yourprediction").setVisible(!showingGuess);
    revealButton.getViewById("finalresults").setVisible(showingGuess);
  }

}
