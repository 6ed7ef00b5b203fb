/*
 * Shows a loading screen while a new game starts, then moves on to descriptor selection. Once the
 * state machine reaches CHOOSING_DESCRIPTORS, it asks the game to load its image block, revealing
 * one progress element at a time as the load advances. This can happen on resume if the state
 * machine is already in that state, or later through onPhaseReady. On success it tells the state
 * machine the images are downloaded, moves the book and pushes ChooseDescriptorScreen when the
 * animation ends. On failure an error overlay returns to the main menu. The triggered flag keeps
 * the load from starting more than once.
 */
package ie.ralvolin.thepryzmanor.speed_stampede.gamescreen;

import ie.ralvolin.game.Game;
import ie.ralvolin.game.asset.resource.ResourceLoadMonitor;
import ie.ralvolin.game.core.task.Task;
import ie.ralvolin.game.gamescreen.ViewController;
import ie.ralvolin.game.graphics.animation.Animation;
import ie.ralvolin.game.graphics.animation.LoadingAnimation;
import ie.ralvolin.game.graphics.animation.MoveAnimation;
import ie.ralvolin.game.graphics.animation.curves.ExponentialDecayCurve;
import ie.ralvolin.game.graphics.layout.Layout;
import ie.ralvolin.game.graphics.layout.LayoutManager;
import ie.ralvolin.game.graphics.layout.Template;
import ie.ralvolin.game.graphics.view.Sprite;
import ie.ralvolin.game.graphics.view.View;
import ie.ralvolin.thepryzmanor.core.gamescreen.overlay.ErrorOverlay;
import ie.ralvolin.thepryzmanor.core.gamescreen.view.modifier.TemplateDistributionModifier;
import ie.ralvolin.thepryzmanor.core.model.Powerup;
import ie.ralvolin.thepryzmanor.speed_stampede.SpeedStampede;
import ie.ralvolin.thepryzmanor.speed_stampede.logic.DescriptorPhase;
import ie.ralvolin.thepryzmanor.speed_stampede.logic.Phase;
import ie.ralvolin.thepryzmanor.speed_stampede.logic.SpeedStampedePlayer;
import ie.ralvolin.thepryzmanor.speed_stampede.logic.StateMachine;

import java.util.List;

/**
 * This screen is shown while a new game is being started. Once the descriptor phase is ready, it
 * loads the game's images in the background, then animates the book and pushes the descriptor
 * selection screen.
 */
public class LoadingSetupScreen extends ViewController
    implements StateMachine.Listener, ResourceLoadMonitor.Listener {
  /**
   * Duration passed to the book's MoveAnimation; the next screen is pushed only when that
   * animation ends.
   */
  public static final float ANIMATION_DURATION = 2.0f;
  public static final float GRASS_TUFT_RATIO = 0.2f;

  protected View grassBackground;
  protected List<Template> grassTufts;
  protected List<View> whiteDots;
  protected List<View> blackDots;
  protected List<View> elements;
  protected Sprite book;
  protected long sheetRead, imageRead;
  private StateMachine state;
  protected boolean triggered;
  protected float progress;

  public LoadingSetupScreen(Game parent, StateMachine stateMachine) {
    super(parent, false, "game_start");
    this.state = stateMachine;
    triggered = false;
    progress = 0;
  }

  @Override
  public void onLayoutConstructed(LayoutManager manager, Layout layout) {
    super.onLayoutConstructed(manager, layout);

    // The grass background gets tufts spread over it from the templates, using GRASS_TUFT_RATIO.
    grassBackground.addModifier(new TemplateDistributionModifier(grassTufts, GRASS_TUFT_RATIO));
    // Each row of dots gets its own loading animation, started as soon as the layout exists.
    new LoadingAnimation(
        this,
        whiteDots,
        3,
        true
    ).start();

    new LoadingAnimation(
        this,
        blackDots,
        3,
        true
    ).start();
  }

  @Override
  public void resume() {
    super.resume();
    state.registerListener(this);

    // Every element starts hidden on each resume, so onProgressUpdated reveals them from the
    // start.
    View.setVisibility(elements, false);

    // Covers the case where the state machine already reached this state before this screen
    // registered as a listener.
    if (state.getState() == StateMachine.State.CHOOSING_DESCRIPTORS) {
      onDescriptorDataReady();
    }
  }

  /**
   * Called when the state machine has the descriptor phase ready. This starts loading the game's
   * images in the background.
   */
  protected void onDescriptorDataReady() {
    // Both resume and onPhaseReady can call this, so the flag stops a second load from starting.
    if (triggered) {
      return;
    }
    triggered = true;
    triggerSpriteLoad();
  }

  /**
   * Called when the game's images have been loaded. The animation moves the book to its final
   * position, and then pushes the next screen.
   */
  protected void animateBook() {
    // The book keeps its current x; the 433 is a fixed target taken as given.
    Animation animation = new MoveAnimation(this, new ExponentialDecayCurve(), ANIMATION_DURATION,
        book, book.x, 433);
    animation.addListener(new Animation.Listener() {
      @Override
      public void animationDidBegin(Animation animation) {

      }

      @Override
      public void animationDidEnd(Animation animation) {
        pushNextScreen();
      }
    });

    animation.start();
  }

  /**
   * This method is called when the book animation has finished, and pushes the descriptor
   * selection screen.
   */
  protected void pushNextScreen() {
    getGame().pushScreen(
        new ChooseDescriptorScreen(getGame(), state, state.getDescriptorPhase()));
  }

  @Override
  public void pause() {
    super.pause();
    // Pairs with the registration in resume, so phase callbacks reach this screen only while it is
    // active.
    state.unregisterListener(this);
  }

  protected void triggerSpriteLoad() {
    Task onComplete = new Task(this) {
      @Override
      protected void run() {
        // The state machine is told the images are in before the book animation begins.
        state.finishedDownloadingImages();
        animateBook();
      }
    };

    Task onFailure = new Task(this) {
      @Override
      public void run() {
        presentModalScreen(
            new ErrorOverlay(getGame(), "error", "Oops!",
                "An error occurred while starting your game, please try again later!") {
              @Override
              public void onDismiss() {
                getGame().popToScreen(MainMenu.class);
              }
            });
      }
    };

    // The read counters restart at zero for each load attempt.
    sheetRead = 0;
    imageRead = 0;

    ((SpeedStampede) getGame()).loadBigBlock(state, onComplete, onFailure, this);
  }

  @Override
  public void onBackPressed() {
    // Disable the back button
  }

  @Override
  public void onProgressUpdated(ResourceLoadMonitor monitor, double progress) {
    // Maps progress onto an element index. For example, with 5 elements and progress 0.45,
    // floor(2.25) = 2 reveals element 2. Progress 1.0 gives index 5, which fails the bounds check
    // and shows nothing.
    int index = (int) Math.floor(elements.size() * progress);

    if (index < elements.size() && !elements.get(index).isVisible()) {
      elements.get(index).setVisible(true);
    }
  }

  @Override
  public void onKicked(StateMachine machine) {

  }

  @Override
  public void onStateChanged(StateMachine machine, StateMachine.State state) {

  }

  @Override
  public void onPhaseReady(StateMachine machine, StateMachine.State state, Phase phase) {
    // Both the state and the phase type must match before loading starts, so other phase
    // notifications are ignored.
    if (state == StateMachine.State.CHOOSING_DESCRIPTORS && phase instanceof DescriptorPhase) {
      onDescriptorDataReady();
    }
  }

  @Override
  public void onPowerupActivated(StateMachine machine, Powerup powerup, SpeedStampedePlayer player) {

  }
}
