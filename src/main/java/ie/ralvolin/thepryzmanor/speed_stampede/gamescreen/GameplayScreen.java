/*
 * Runs the local player's side of the gameplay phase of a stamp-matching game. onLayoutConstructed
 * fills the progress bars, descriptor slots, timer and points controllers, and resume must come
 * after it because it uses them. resume registers the screen with the state machine and both phase
 * publishers, and pause unregisters it. When the screen is revealed, stamps are spread over the
 * boards and each one gets a StampController, kept in both controllers and cMap by stamp ID. Drops
 * come back through onSlotChosen and onStampBinned, which send guesses or removals to the state
 * machine. The results return through the guess, progress and powerup callbacks, which animate
 * points and count down free guesses.
 */
package ie.ralvolin.thepryzmanor.speed_stampede.gamescreen;

import android.graphics.Color;

import ie.ralvolin.game.Game;
import ie.ralvolin.game.audio.Music;
import ie.ralvolin.game.audio.Sound;
import ie.ralvolin.game.component.WaitComponent;
import ie.ralvolin.game.core.logging.Logger;
import ie.ralvolin.game.gamescreen.ViewController;
import ie.ralvolin.game.graphics.animation.Animation;
import ie.ralvolin.game.graphics.animation.BlinkAnimation;
import ie.ralvolin.game.graphics.animation.CrossfadeAnimation;
import ie.ralvolin.game.graphics.animation.FadeOutAnimation;
import ie.ralvolin.game.graphics.animation.OpacityAnimation;
import ie.ralvolin.game.graphics.animation.PathAnimation;
import ie.ralvolin.game.graphics.animation.RectangleScaleAnimation;
import ie.ralvolin.game.graphics.animation.ScaleAnimation;
import ie.ralvolin.game.graphics.animation.TranslateAnimation;
import ie.ralvolin.game.graphics.animation.WaitAnimation;
import ie.ralvolin.game.graphics.animation.curves.LinearCurve;
import ie.ralvolin.game.graphics.animation.curves.QuadraticCurve;
import ie.ralvolin.game.graphics.geometry.CubicBezierCurve;
import ie.ralvolin.game.graphics.geometry.Vector2;
import ie.ralvolin.game.graphics.layout.Layout;
import ie.ralvolin.game.graphics.layout.LayoutManager;
import ie.ralvolin.game.graphics.layout.Template;
import ie.ralvolin.game.graphics.view.Frame;
import ie.ralvolin.game.graphics.view.Label;
import ie.ralvolin.game.graphics.view.LinearLayout;
import ie.ralvolin.game.graphics.view.ScrollView;
import ie.ralvolin.game.graphics.view.SegmentSprite;
import ie.ralvolin.game.graphics.view.Solid;
import ie.ralvolin.game.graphics.view.Sprite;
import ie.ralvolin.game.graphics.view.View;
import ie.ralvolin.game.graphics.view.ViewUtilities;
import ie.ralvolin.thepryzmanor.core.controller.ClockController;
import ie.ralvolin.thepryzmanor.core.gamescreen.overlay.ConfirmationOverlay;
import ie.ralvolin.thepryzmanor.core.gamescreen.view.modifier.TemplateDistributionModifier;
import ie.ralvolin.thepryzmanor.core.utilities.VersionedSettings;
import ie.ralvolin.thepryzmanor.speed_stampede.controller.PointsController;
import ie.ralvolin.thepryzmanor.speed_stampede.controller.StampController;
import ie.ralvolin.thepryzmanor.speed_stampede.controller.StampDistributionControlller;
import ie.ralvolin.thepryzmanor.speed_stampede.gamescreen.overlays.GameEndOverlay;
import ie.ralvolin.thepryzmanor.speed_stampede.gamescreen.overlays.InvalidSelectionOverlay;
import ie.ralvolin.thepryzmanor.speed_stampede.gamescreen.overlays.LoadingOverlay;
import ie.ralvolin.thepryzmanor.speed_stampede.gamescreen.overlays.MatchesCompleteOverlay;
import ie.ralvolin.thepryzmanor.speed_stampede.gamescreen.overlays.PowerupActivatedOverlay;
import ie.ralvolin.thepryzmanor.speed_stampede.gamescreen.overlays.ResultsRevealOverlay;
import ie.ralvolin.thepryzmanor.speed_stampede.gamescreen.overlays.StampedeOverlay;
import ie.ralvolin.thepryzmanor.speed_stampede.gamescreen.overlays.TutorialOverlay;
import ie.ralvolin.thepryzmanor.speed_stampede.gamescreen.overlays.ZoomOverlay;
import ie.ralvolin.thepryzmanor.speed_stampede.logic.GameplayPhase;
import ie.ralvolin.thepryzmanor.speed_stampede.logic.Phase;
import ie.ralvolin.thepryzmanor.speed_stampede.logic.SpeedStampedePlayer;
import ie.ralvolin.thepryzmanor.speed_stampede.logic.StateMachine;
import ie.ralvolin.thepryzmanor.speed_stampede.message.setup.GameSettings;
import ie.ralvolin.thepryzmanor.speed_stampede.model.AllYouCanEat;
import ie.ralvolin.thepryzmanor.speed_stampede.model.Descriptor;
import ie.ralvolin.thepryzmanor.speed_stampede.model.NightVision;
import ie.ralvolin.thepryzmanor.speed_stampede.model.Pairing;
import ie.ralvolin.thepryzmanor.speed_stampede.view.DescriptorView;
import ie.ralvolin.thepryzmanor.speed_stampede.view.RevealStamp;
import ie.ralvolin.thepryzmanor.speed_stampede.view.Stamp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * display just the gameplay phase of the game
 */
public class GameplayScreen extends SpeedStampedeScreen<GameplayPhase>
implements StateMachine.Listener, GameplayPhase.GameplayListener, GameplayPhase.PowerupListener, StampController.Listener {

    /**
     * Number of wrong guesses allowed before a stampede; decrementGuesses counts down from it and
     * resetGuesses restores it.
     */
    protected static final int FREE_GUESS_COUNT = 5;
    /**
     * Density handed to each board's TemplateDistributionModifier together with the grass tuft
     * templates in arrangeStamps.
     */
    protected static final float GRASS_TUFT_RATIO = 0.08f;
    /**
     * Key looked up in the "global_settings" service for the overlap scale given to every
     * StampController.
     */
    protected static final String OVERLAP_SCALE_KEY = "SSStampOverlapScale";
    /**
     * Passed to getFloat as the fallback value for OVERLAP_SCALE_KEY.
     */
    protected static final float DEFAULT_OVERLAP_SCALE = 0.7f;
    /**
     * Seconds showResults waits after presenting GameEndOverlay before it presents
     * ResultsRevealOverlay.
     */
    protected static final float GAME_END_OVERLAY_WAIT = 7.5f;

    /**
     * Loading overlay shown while waiting to play; it is revealed when the state turns PLAYING, or
     * on resume if it is still the current modal screen.
     */
    private LoadingOverlay overlay;

    /**
     * Drop targets for guesses; slot i-1 holds opponent i's Descriptor as data, which onSlotChosen
     * turns into a Pairing.
     */
    private List<View> slots;
    /**
     * Index 0 shows the local player's descriptor and index i shows opponent i's, so it needs one
     * more entry than there are opponents.
     */
    private List<DescriptorView> slotDescriptors;

    private View topper;
    private View boardContainer;
    private List<View> boards;
    private View playerSlot;
    private View arrow;
    private ScrollView scrollView;
    private RevealStamp playerStamp;
    private View tapToZoom;
    private View correctGuessOverlay;
    private View stampFoundOverlay;
    private View bin;
    /**
     * Created in onLayoutConstructed and initialised in resume for GET_READY; it only starts
     * counting when the state changes to PLAYING.
     */
    private ClockController timer;
    private PointsController pointsController;
    private View grassBackground;
    private Label minutesDigits;
    private Label secondsDigits;
    private SegmentSprite pointsSegment;
    /**
     * PointsController writes here normally; night vision points it at currentPointsLabelInverted
     * until the effect ends.
     */
    private Label currentPointsLabel;
    private Label currentPointsLabelInverted;
    /**
     * Templates attached at run time: the stamp for distribution, tufts for board decoration,
     * decoy marks, the glow, and the two powerup overlays.
     */
    private Template stamp;
    private List<Template> grassTufts;
    private Template decoyChosen;
    private Template otherDecoy;
    private Template glow;
    private Template nightVision;
    /**
     * Solids faded in to 0.4 opacity while night vision is on and faded back to 0 when it ends.
     */
    private List<Solid> progressNightVision;
    private Template allYouCanEat;

    /**
     * Both are filled together when stamp distribution finishes; lookups by stamp ID in the
     * callbacks return null for unknown IDs, and every caller checks for that.
     */
    private List<StampController> controllers;
    private Map<Integer, StampController> cMap;

    private List<LinearLayout> stampRows;

    /**
     * revealBin starts all of these together and hangs the bin reveal on the end of the first one.
     */
    private List<Animation> moveSlots;
    /**
     * Replayed after the STAGE3_INTRO tutorial is confirmed, to point at the scroll arrow.
     */
    private Animation arrowAnimation;

    private List<View> progressBars;
    private List<Label> playerNames;

    /**
     * One sprite per free guess; decrementGuesses hides the children of spent ones from the front
     * of the list.
     */
    private List<Sprite> freeGuesses;
    private int freeGuessesRemaining;

    /**
     * Counts the local player's correct guesses; reaching slots.size() means every opponent's
     * descriptor is matched.
     */
    private int stampsGuessed;

    /**
     * While true, decrementGuesses plays its sound but costs no free guess.
     */
    private boolean allYouCanEatActive;
    /**
     * Set only when another player's night vision reaches this screen; it blocks a second overlay
     * and drives the zoom overlay's night vision view.
     */
    private boolean nightVisionActive;

    /**
     * Makes the free-guess tutorial appear at most once per screen instance.
     */
    private boolean showedFreeGuessInstructions;
    /**
     * Cleared by onZoomClicked so the delayed tap-to-zoom hint is not shown once the player has
     * zoomed.
     */
    private boolean shouldShowZoomOverlay;

    /**
     * Shows bloonCount; the text only changes when the flying points label lands on it.
     */
    private Label bloons;
    private int bloonCount;

    /**
     * Starts with full free guesses and no powerups active; the view lists start empty and must
     * hold entries by the time onLayoutConstructed indexes them.
     */
    public GameplayScreen(Game parent, StateMachine state, GameplayPhase phase, LoadingOverlay overlay) {
        super(parent, "gameplay", state, phase);
        this.slots = new ArrayList<>();
        this.slotDescriptors = new ArrayList<>();
        this.boards = new ArrayList<>();
        this.controllers = new ArrayList<>();
        this.cMap = new TreeMap<>();
        this.stampRows = new ArrayList<>();
        this.progressBars = new ArrayList<>();
        this.playerNames = new ArrayList<>();
        this.freeGuesses = new ArrayList<>();
        this.freeGuessesRemaining = FREE_GUESS_COUNT;
        this.stampsGuessed = 0;
        this.allYouCanEatActive = false;
        this.nightVisionActive = false;
        this.showedFreeGuessInstructions = false;
        this.shouldShowZoomOverlay = false;
        this.overlay = overlay;
    }

    @Override
    public void onLayoutConstructed(LayoutManager manager, Layout layout) {
        super.onLayoutConstructed(manager, layout);
        // The local player always takes bar 0; its data is set to the player ID so
        // onProgressUpdated can match bars to players, and width 0 shows no progress yet.
        progressBars.get(0).setData(getStateMachine().getLocalPlayer().getID()).setWidth(0);
        progressBars.get(0).getParent().setNeedsLayout();

        // Opponent i-1 maps to bar and name i, and the loop stops at whichever list runs out
        // first. For example, 4 opponents with 3 bars fill bars 1 and 2 only.
        for(int i = 1; i < getStateMachine().getOpponents().size() + 1 && i < progressBars.size() && i < playerNames.size(); i++){
            progressBars.get(i).setData(getStateMachine().getOpponents().get(i - 1).getID()).setWidth(0);
            playerNames.get(i).setText(getStateMachine().getOpponents().get(i - 1).getUsername());
        }

        // Starts at 1 because descriptor slot 0 belongs to the local player; unlike the loop above
        // this one is unbounded, so slots must hold at least as many entries as there are
        // opponents.
        int i = 1;
        slotDescriptors.get(0).setDescriptor(getStateMachine().getLocalPlayer().getDescriptor());
        playerStamp.setStampID(getStateMachine().getLocalPlayer().getStampID());
        for(SpeedStampedePlayer player : getStateMachine().getOpponents()) {
            slots.get(i - 1).setData(player.getDescriptor());
            slotDescriptors.get(i++).setDescriptor(player.getDescriptor());
        }
        // Built here rather than in the constructor because they need the laid-out digit and
        // points views.
        timer = new ClockController(this, null, minutesDigits, secondsDigits);
        pointsController = new PointsController(this, pointsSegment, currentPointsLabel);
        // Restores the free-guess count to FREE_GUESS_COUNT and shows the first child of each
        // free-guess sprite.
        resetGuesses();
        controllers.clear();

    }

    @Override
    public void resume() {
        super.resume();
        // Each of these three registrations is undone in pause, so no callbacks reach the screen
        // while it is paused.
        getStateMachine().registerListener(this);
        getPhase().getGameplayPublisher().registerListener(this);
        getPhase().getPowerupPublisher().registerListener(this);
        switch (getStateMachine().getState()) {
            // Signals readiness, then sets the timer in milliseconds; for example, a gameplay time
            // of 90 seconds gives 90000. Timing itself begins on the PLAYING state change.
            case GET_READY:
                getStateMachine().sendReady();
                GameSettings settings = getStateMachine().getSettings();
                timer.init(settings.getGameplayTime() * 1000);
                pointsController.init(settings.getMaxPoints(), settings.getMinPoints(),
                        settings.getPointsDecrement(), settings.getPointsTimeDelta());
                break;
            case PLAYING:
                // Resuming mid-game restarts the music and, if the loading overlay is still the
                // modal screen, uncovers the board.
                startMusic();
                if(isPresentingModalScreen() && modalScreen() == overlay) {
                    overlay.revealParentScreen();
                }
                break;
            case RESULTS:
                showResults();
                break;
        }
        // Redraws every bar from the players' current progress, so widths are correct after
        // returning to the screen.
        onProgressUpdated(getPhase(),getStateMachine().getAllPlayers());
    }

    /**
     * If the setup track is still playing it is crossfaded over 2 seconds into the gameplay track,
     * then stopped and set back to volume 1. Otherwise the gameplay track is simply played.
     */
    private void startMusic() {
        Music music = getAssetContext().load("speed-stampede-setup-phase", Music.class);
        if(music != null && music.isPlaying()) {
            CrossfadeAnimation crossfade = new CrossfadeAnimation(this, new LinearCurve(), 2.0f);
            crossfade.setTracks(music, getAssetContext().load("speed-stampede-gameplay-phase", Music.class));

            crossfade.addListener(new Animation.Listener() {

                @Override
                public void animationDidBegin(Animation animation) {}

                @Override
                public void animationDidEnd(Animation animation) {
                    music.stop();
                    music.setVolume(1);
                }

            });
            crossfade.start();
        } else {
            Music.Play(getAssetContext(), "speed-stampede-gameplay-phase");
        }
    }

    @Override
    public void pause() {
        super.pause();
        getStateMachine().unregisterListener(this);
        getPhase().getGameplayPublisher().unregisterListener(this);
        getPhase().getPowerupPublisher().unregisterListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The fade is created on the game rather than on this screen, and it only runs if the
        // gameplay track is still playing.
        Music music = getAssetContext().load("speed-stampede-gameplay-phase", Music.class);
        if(music != null && music.isPlaying()) {
            new FadeOutAnimation(getGame(), music, 2.0f).start();
        }
    }

    /**
     * Each call clears the rows and deals the stamps again, building a new set of controllers.
     */
    public void revealed() {
        arrangeStamps();
    }

    protected void clearBoard() {
        for(int i = 0; i < stampRows.size(); i++) {
            stampRows.get(i).clearChildren();
        }
    }

    /**
     * The tuft modifier is added to a board only if it has none, so repeated calls do not stack
     * decorations. Controllers are created only when the last distribution animation ends, so
     * stamps stay non-interactive while they are being dealt.
     */
    protected void arrangeStamps() {
        clearBoard();
        if(grassTufts == null) {
            Logger.error("Gameplay Screen", "Grass Tuft Templates Unattached");
        } else {
            for(int i = 0; i < boards.size(); i++) {
                if(!boards.get(i).hasModifier(TemplateDistributionModifier.class)) {
                    boards.get(i).addModifier(new TemplateDistributionModifier(grassTufts, GRASS_TUFT_RATIO));
                }
            }
        }
        StampDistributionControlller distributor = new StampDistributionControlller(this, stamp, boards, getPhase().getStamps());

        Animation last = distributor.distribute();

        last.addListener(new Animation.Listener() {
            @Override
            public void animationDidBegin(Animation animation) {}

            @Override
            public void animationDidEnd(Animation animation) {
                // Gathers the stamps board by board and zeroes the right margin of each board's
                // last stamp so rows end flush.
                List<Stamp> stamps = new ArrayList<>();
                int i;
                for(i = 0; i < boards.size(); i++) {
                    List<Stamp> boardStamps =  boards.get(i).getViewsByType(Stamp.class);
                    stamps.addAll(boardStamps);
                    if(boardStamps.size() > 0) {
                        boardStamps.get(boardStamps.size() - 1).marginRight = 0;
                    }
                }

                float overlapScale = ((VersionedSettings)getGame().getSuite().getService("global_settings")).getFloat(OVERLAP_SCALE_KEY, DEFAULT_OVERLAP_SCALE);
                StampController controller;
                // A stamp whose ID is already in cMap replaces the old map entry, but both
                // controllers stay in the controllers list.
                for(i = 0; i < stamps.size(); i++) {
                    Stamp s = stamps.get(i);
                    s.setInteractive(true);
                    controller = new StampController(GameplayScreen.this, s, slots, topper, overlapScale);
                    controller.bind();
                    controller.registerListener(GameplayScreen.this);
                    cMap.put(s.getStampID(), controller);
                    controllers.add(controller);
                }
                // On confirm the arrow animation plays once, and its end listener restarts it
                // while repeat is above 0. Repeat counts 3, 2, 1, 0, so it plays four times in all
                // before the arrow is hidden.
                if(getStateMachine().shouldShowInstructions(TutorialOverlay.Section.STAGE3_INTRO)) {
                    presentModalScreen(new TutorialOverlay(getGame(), TutorialOverlay.Section.STAGE3_INTRO, timer, getStateMachine()) {

                        @Override
                        public void onConfirm() {
                            super.onConfirm();
                            arrow.setVisible(true);
                            arrowAnimation.last().addListener(new Animation.Listener() {
                                private int repeat = 3;

                                @Override
                                public void animationDidBegin(Animation animation) {}

                                @Override
                                public void animationDidEnd(Animation animation) {
                                    if(repeat > 0) {
                                        arrowAnimation.start();
                                    } else {
                                        arrow.setVisible(false);
                                    }

                                    repeat--;
                                }
                            });
                            arrowAnimation.start();
                        }
                    }, true);
                    // Thirty seconds after the intro, the tap-to-zoom hint shows for 3 seconds,
                    // unless onZoomClicked has cleared the flag in the meantime.
                    shouldShowZoomOverlay = true;
                    new WaitComponent(GameplayScreen.this, 30.0f){
                        @Override
                        public void trigger() {
                            if(shouldShowZoomOverlay) {
                                tapToZoom.setVisible(true);
                                new WaitComponent(GameplayScreen.this, 3.0f){
                                    @Override
                                    public void trigger() {
                                        tapToZoom.setVisible(false);
                                    }
                                }.start();
                            }
                        }
                    }.start();
                }
            }
        });
    }

    /**
     * The overlay's freeGuesses is its own field and not the screen's list. One second after
     * resume, the trigger shows the first hidden sprite and restarts itself, revealing one more
     * each second until none are hidden.
     */
    protected void showFreeGuessesInstructions(){
        if(!showedFreeGuessInstructions){
            presentModalScreen(new TutorialOverlay(getGame(), TutorialOverlay.Section.STAGE3_FREE_GUESSES, timer){
                private List<Sprite> freeGuesses;

                @Override
                public void resume(){
                    super.resume();
                    new WaitComponent(this, 1){

                        @Override
                        public void trigger(){
                            for(int i = 0; i < freeGuesses.size(); i++){

                                if (!freeGuesses.get(i).isVisible()){
                                    freeGuesses.get(i).setVisible(true);
                                    this.start();
                                    break;
                                }
                            }
                        }
                    }.start();
                }

            }, true);
            showedFreeGuessInstructions = true;
        }
    }

    /**
     * Both transforms are reset so the fly starts from the labels' rest positions. The curve runs
     * from the label to the bloons label, with both control points 150 units along negative y. For
     * example, a label at (100,500) and bloons at (400,50) give an end point of (300,-450) and a
     * second control point of (300,-150).
     */
    private void incrementBloonCount(int increment) {
        bloonCount += increment;
        currentPointsLabel.localTransform.reset();
        currentPointsLabelInverted.localTransform.reset();
        Vector2 cp = currentPointsLabel.positionInWindow();
        Vector2 bl = bloons.positionInWindow();
        Vector2 p0 = new Vector2();
        Vector2 p1 = new Vector2(0, -150);
        Vector2 p3 = new Vector2(bl.x - cp.x, bl.y - cp.y);
        Vector2 p2 = new Vector2(bl.x - cp.x, -150);
        CubicBezierCurve curve = new CubicBezierCurve(p0, p1, p2, p3);
        PathAnimation path = new PathAnimation(currentPointsLabel.localTransform, curve, this, new LinearCurve(), 0.6f, false);

        path.addListener(new Animation.Listener() {
            @Override
            public void animationDidBegin(Animation animation) {}

            @Override
            public void animationDidEnd(Animation animation) {
                // The count is shown only when the regular label lands, then bloons grows from 1
                // to 1.5 and back, 0.3 seconds each way.
                bloons.setText(String.valueOf(bloonCount));
                currentPointsLabel.localTransform.reset();
            }
        });

        // The inverted label flies the same curve over the same 0.6 seconds so it stays aligned
        // with the regular one.
        CubicBezierCurve invertedCurve = new CubicBezierCurve(p0, p1, p2, p3);
        PathAnimation inverted = new PathAnimation(currentPointsLabelInverted.localTransform, invertedCurve, this, new LinearCurve(), 0.6f, false);

        ScaleAnimation expand = new ScaleAnimation(bloons.localTransform, 1, 1.5f, this, 0.3f);
        ScaleAnimation shrink = new ScaleAnimation(bloons.localTransform, 1.5f, 1, this, 0.3f);
        path.chain(expand).chain(shrink);

        inverted.addListener(new Animation.Listener() {
            @Override
            public void animationDidBegin(Animation animation) {}

            @Override
            public void animationDidEnd(Animation animation) {
                currentPointsLabelInverted.localTransform.reset();
            }
        });



        path.start();
        inverted.start();
    }


    private void incrementStampPoints(Stamp stamp, int points) {
        stamp.setValue(stamp.getValue() + points);
    }

    /**
     * Does nothing when no controller is registered for stampID.
     */
    private void incrementStampPoints(int stampID, int points) {
        StampController controller = cMap.get(stampID);
        if(controller != null) {
            incrementStampPoints(controller.getStamp(), points);
        }
    }

    /**
     * When the first slot animation ends the bin appears and every controller switches to bin
     * mode, so stamps can be dropped into it from then on.
     */
    public void revealBin() {
        moveSlots.get(0).addListener(new Animation.Listener() {
            @Override
            public void animationDidBegin(Animation animation) {}

            @Override
            public void animationDidEnd(Animation animation) {
                bin.setVisible(true);
                for(StampController controller : controllers) {
                    controller.switchToBinMode(bin);
                }
            }
        });
        Animation.start(moveSlots);
    }

    /**
     * Only stamps with a child sprite are affected. Interaction is switched off, the stamp and
     * sprite fade to 0.7, and a green solid fades from 0 to 0.7, all over 0.21 seconds. Then the
     * otherDecoy overlay is attached.
     */
    protected void applyDecoyEffect(final Stamp stamp) {
        if(stamp.getChildSprite() != null) {
            stamp.setInteractive(false);

            final Solid solid = new Solid(this, stamp.getChildSprite(), Frame.fill(stamp.getChildSprite()), Color.parseColor("#6cae4e"));
            solid.loadContent();

            OpacityAnimation baseOA = new OpacityAnimation(this, new LinearCurve(), 0.21f, stamp, 1.0f, 0.7f);
            OpacityAnimation spriteOA = new OpacityAnimation(this, new LinearCurve(), 0.21f, stamp.getChildSprite(), 1.0f, 0.7f);
            OpacityAnimation solidOA = new OpacityAnimation(this, new LinearCurve(), 0.21f, solid, 0.0f, 0.7f);

            baseOA.addListener(new Animation.Listener() {
                @Override
                public void animationDidBegin(Animation animation) {}

                @Override
                public void animationDidEnd(Animation animation) {
                    final View overlay = stamp.attach(otherDecoy);
                    // Counter-rotates the overlay by the stamp's rotation so the mark sits upright
                    // on a tilted stamp.
                    overlay.localTransform.resetRotation().rotate(-stamp.localTransform.getRotation());
                    RectangleScaleAnimation initial = new RectangleScaleAnimation(GameplayScreen.this, new LinearCurve(), 0.21f, overlay, 185, 185);
                    RectangleScaleAnimation first = new RectangleScaleAnimation(GameplayScreen.this, new LinearCurve(), 0.09f, overlay, 254, 254);
                    RectangleScaleAnimation second = new RectangleScaleAnimation(GameplayScreen.this, new LinearCurve(), 0.13f, overlay, 198, 198);
                    // The overlay pops from 185 to 254 and settles at 198 over 0.43 seconds in
                    // total.
                    initial.chain(first).chain(second).start();
                }
            });

            baseOA.start();
            spriteOA.start();
            solidOA.start();
        }
    }

    /**
     * Reached from resume and from onStateChanged. It bumps the stored play count, freezes the
     * timer and points, and queues the results reveal GAME_END_OVERLAY_WAIT seconds after the end
     * overlay.
     */
    private void showResults() {
        VersionedSettings settings = (VersionedSettings)getGame().getSuite().getService("player_settings");
        settings.addToValue("ss_play_count");
        timer.stop();
        pointsController.stop();
        presentModalScreen(new GameEndOverlay(getGame(), getStateMachine()));
        new WaitComponent(getGame(), GAME_END_OVERLAY_WAIT) {
            @Override
            public void trigger() {
                presentModalScreen(new ResultsRevealOverlay(getGame(), getStateMachine()));
            }
        }.start();
    }

    /**
     * The sender must be a Stamp, or the cast throws. The zoom overlay's night vision view follows
     * nightVisionActive at load time.
     */
    public void onZoomClicked(View sender) {
        shouldShowZoomOverlay = false;
        tapToZoom.setVisible(false);
        presentModalScreen(new ZoomOverlay(getGame(), ((Stamp)sender).getStampID()) {
            public View nightVision;

            @Override
            public void loadContent() {
                super.loadContent();
                nightVision.setVisible(nightVisionActive);
            }
        }, true);
    }

    @Override
    public void onStateChanged(StateMachine machine, StateMachine.State state) {
        switch (state){
            case PLAYING:
                // Uncovers the board, then starts the clock, the points countdown and the gameplay
                // music together.
                overlay.revealParentScreen();
                timer.start();
                pointsController.start();
                startMusic();
                break;
            case RESULTS:
                showResults();
                break;
            case KICKED:
                getGame().popToScreen(MainMenu.class);
                break;
        }
    }

    /**
     * Dropping your own stamp, or one of your own decoys, is rejected locally: no guess is sent
     * and the stamp goes back. For a decoy the overlay also shows the descriptor paired with it.
     * Anything else becomes a Pairing of the slot's descriptor and the stamp, and the result
     * arrives later through the guess callbacks.
     */
    @Override
    public void onSlotChosen(StampController controller, View slot) {
        Stamp selectedStamp = controller.getStamp();
        Sound.Play(getAssetContext(), "DropDescriptorIntoTarget");

        if(selectedStamp.getStampID() != getStateMachine().getLocalPlayer().getStampID()) {
            for(Pairing decoy : getStateMachine().getLocalPlayer().getDecoys()) {
                if(selectedStamp.getStampID() == decoy.getStamp()) {
                    presentModalScreen(new InvalidSelectionOverlay(getGame(), selectedStamp.getStampTexture(), getStateMachine().getDescriptorByID(decoy.getDescriptorID())), true);
                    controller.returnStampToBoard();
                    return;
                }
            }
            getStateMachine().submitGuess(new Pairing((Descriptor)slot.getData(), selectedStamp.getStampID()));
        } else {
            presentModalScreen(new InvalidSelectionOverlay(getGame(), selectedStamp.getStampTexture()), true);
            controller.returnStampToBoard();
        }
    }

    /**
     * The local player's own stamp cannot be binned. Any other stamp shrinks to scale 0.2 over 0.5
     * seconds, is hidden and removed through the state machine, and the bin is shown closed again.
     */
    @Override
    public void onStampBinned(StampController controller) {
        final Stamp stamp = controller.getStamp();
        if(stamp.getStampID() == getStateMachine().getLocalPlayer().getStampID()){
            presentModalScreen(new InvalidSelectionOverlay(getGame(), stamp.getStampTexture()), true);
            controller.returnStampToBoard();
        } else {
            ScaleAnimation scaleAnimation = new ScaleAnimation(stamp.localTransform, stamp.localTransform.getScaleX(), 0.2f, this, 0.5f);
            scaleAnimation.addListener(new Animation.Listener() {
                @Override
                public void animationDidBegin(Animation animation) {}

                @Override
                public void animationDidEnd(Animation animation) {
                    stamp.setVisible(false);
                    getStateMachine().removeStamp(stamp.getStampID());
                    bin.getViewById("closed").setVisible(true);
                    bin.getViewById("open").setVisible(false);
                }
            });
            scaleAnimation.start();
        }
    }

    /**
     * The sound plays for every correct guess by anyone. When the local player guessed, points fly
     * to bloons, the stamp is locked into its active slot and the slot's stamp gets the points.
     */
    @Override
    public void onCorrectGuess(GameplayPhase phase, SpeedStampedePlayer guesser, SpeedStampedePlayer descriptorOwner, Descriptor descriptor, int stamp, int points) {
        Sound.Play(getAssetContext(), "CorrectGuess");
        if (guesser != null && guesser.isLocal()) {
            incrementBloonCount(points);
            StampController controller = cMap.get(stamp);
            View slot = null;
            if(controller != null) {
                slot = controller.getActiveSlot();
                Stamp slotStamp = (Stamp)controller.getActiveSlot().getViewById("sprite");
                controller.assignToSlot();
                incrementStampPoints(slotStamp, points);
                correctGuessOverlay.setVisible(true);
                new WaitComponent(GameplayScreen.this, 1.0f){
                    @Override
                    public void trigger() {
                        correctGuessOverlay.setVisible(false);
                    }
                }.start();
            }
            // Counted even when no controller matched. Once every slot is filled while the
            // player's own stamp is not fully revealed, the matches-complete overlay shows and
            // powerups are switched off.
            stampsGuessed++;
            if(stampsGuessed == slots.size() && playerStamp.getRevealState() != RevealStamp.RevealState.FULLY_REVEALED){
                presentModalScreen(new MatchesCompleteOverlay(getGame(), getStateMachine().getLocalPlayer(), getStateMachine()), true);
                setPowerupButtonState(false);
            }
            // Removes the filled slot from every controller's drop targets so no other stamp can
            // be dropped onto it.
            if(slot != null) {
                for(StampController c : controllers) {
                    c.getDragDropController().getDropTargets().remove(slot);
                }
            }
        } else if(descriptorOwner != null && descriptorOwner.isLocal()) {
            // Someone found the local player's stamp: its value rises, and the glow rays stay 1.3
            // seconds then fade over 1 second before they and the found overlay are hidden, while
            // the stamp is revealed.
            incrementBloonCount(points);
            incrementStampPoints(playerStamp, points);
            final View glowRays = playerSlot.getViewById("glow-rays");
            stampFoundOverlay.setVisible(true);
            glowRays.setVisible(true);
            glowRays.setOpacity(1);
            WaitAnimation wait = new WaitAnimation(this, 1.3f);
            OpacityAnimation fade = new OpacityAnimation(this, new QuadraticCurve(), 1, glowRays, 1, 0) {
                @Override
                public void finish() {
                    stampFoundOverlay.setVisible(false);
                    glowRays.setVisible(false);
                    super.finish();
                }
            };
            wait.chain(fade);
            wait.start();

            playerStamp.reveal();
        }
    }

    /**
     * If the local player guessed a decoy, the stamp returns to the board, gets the decoy effect
     * once that return animation ends, and costs one free guess. If the local player owns the
     * decoy, they earn the points instead.
     */
    @Override
    public void onDecoyGuessed(GameplayPhase phase, SpeedStampedePlayer guesser, SpeedStampedePlayer decoyOwner, Descriptor descriptor, final int stampID, final int points) {
        Logger.debug("Gameplay Screen", "Decoy Guessed");
        if (guesser != null && guesser.isLocal()) {
            final StampController controller = cMap.get(stampID);
            if(controller != null) {
                controller.returnStampToBoard().addListener(new Animation.Listener() {
                    @Override
                    public void animationDidBegin(Animation animation) {}

                    @Override
                    public void animationDidEnd(Animation animation) {
                        applyDecoyEffect(controller.getStamp());
                    }
                });
            }
            decrementGuesses();
        } else if(decoyOwner != null && decoyOwner.isLocal()) {
            Sound.Play(getAssetContext(), "CorrectGuess");
            incrementBloonCount(points);
            incrementStampPoints(stampID, points);
            Stamp view = getStampByID(stampID);
            // Skipped when the stamp already holds a view with id miniOverlayDecoy. Otherwise the
            // decoyChosen mark is moved into the grass background, glows for 3 seconds and is
            // removed after 3 seconds.
            if(view != null && view.getViewById("miniOverlayDecoy") == null) {
                final View overlay = view.attach(decoyChosen);
                grassBackground.addChild(overlay, true);
                applyGlowEffect(view, 3.0f);
                new WaitComponent(GameplayScreen.this, 3.0f){
                    @Override
                    public void trigger() {
                        overlay.getParent().removeChild(overlay, true);
                    }
                }.start();

            }
            // The STAGE3_DECOY tutorial shows the stamp that was guessed and the points it earned.
            if(getStateMachine().shouldShowInstructions(TutorialOverlay.Section.STAGE3_DECOY)) {
                presentModalScreen(new TutorialOverlay(getGame(), TutorialOverlay.Section.STAGE3_DECOY) {
                    @Override
                    public void resume() {
                        super.resume();
                        getSectionStamp().setStampID(stampID);
                        getSectionStamp().setValue(points);
                    }
                }, true);
            }
        }
    }

    /**
     * Linear search of every Stamp under the board container; it returns the first match, or null
     * when no stamp has that ID.
     */
    public Stamp getStampByID(int id) {
        List<Stamp> stamps = boardContainer.getViewsByType(Stamp.class);
        for(int i = 0; i < stamps.size(); i++) {
            if(stamps.get(i).getStampID() == id) {
                return stamps.get(i);
            }
        }
        return null;
    }

    /**
     * Places the glow at the stamp's position in grass background coordinates, offset by its left
     * and bottom margins, and removes it after `remove` seconds.
     */
    private void applyGlowEffect(Stamp stamp, float remove) {
        Vector2 position = stamp.positionInView(grassBackground);
        final View attached = grassBackground.attach(glow, 0, false);
        attached.x = position.x + stamp.marginLeft;
        attached.y = position.y + stamp.marginBottom;
        new WaitComponent(GameplayScreen.this, remove) {
            @Override
            public void trigger() {
                attached.getParent().removeChild(attached);
            }
        }.start();
    }

    /**
     * A distractor guess by the local player sends the stamp back and costs one free guess, with
     * no decoy effect.
     */
    @Override
    public void onDistractorGuessed(GameplayPhase phase, SpeedStampedePlayer guesser, Descriptor descriptor, int stamp) {
        if(guesser.isLocal()) {
            StampController controller = cMap.get(stamp);
            if(controller != null) {
                controller.returnStampToBoard();
            }
            decrementGuesses();
        }
    }

    @Override
    public void onStampRemoved(GameplayPhase phase, int stamp) {
        removeStamp(stamp);
    }

    /**
     * The trash sound plays even when the ID is unknown; a known stamp is only hidden, and its
     * controller stays in controllers and cMap.
     */
    protected void removeStamp(int stamp) {
        StampController controller = cMap.get(stamp);
        Sound.Play(getAssetContext(), "TrashStamp");
        if(controller != null) {
            controller.getStamp().setVisible(false);
        }
    }

    /**
     * After a wrong guess, the first (FREE_GUESS_COUNT - remaining) sprites have their children
     * hidden; for example, 3 remaining hides sprites 0 and 1. At 1 remaining the free-guess
     * tutorial may appear. At 0 a stampede is reported, its overlay is shown and the count returns
     * to 5.
     */
    protected void decrementGuesses() {
        Sound.Play(getAssetContext(), "IncorrectGuess");
        if(!allYouCanEatActive) {
            freeGuessesRemaining = freeGuessesRemaining - 1;

            for(int i = 0; i < freeGuesses.size() - freeGuessesRemaining; i++) {
                View.setVisibility(freeGuesses.get(i).children, false);
            }

            if(freeGuessesRemaining == 1 && getStateMachine().shouldShowInstructions(TutorialOverlay.Section.STAGE3_FREE_GUESSES)){
                showFreeGuessesInstructions();
            }

            if (freeGuessesRemaining == 0) {
                getStateMachine().stampedeOccurred();
                presentModalScreen(new StampedeOverlay(getGame(), getPhase().getStampedeTime()), true);
                resetGuesses();
            }
        }
    }

    protected void resetGuesses() {
        freeGuessesRemaining = FREE_GUESS_COUNT;
        for(int i = 0; i < freeGuesses.size(); i++) {
            freeGuesses.get(i).getChild(0).setVisible(true);
        }
    }

    /**
     * Matches players to bars by the Integer ID stored in each bar's data, then sets the bar's
     * width to progress times the track width. For example, 0.25 progress on a 400-wide track
     * gives 100.
     */
    @Override
    public void onProgressUpdated(GameplayPhase phase, List<SpeedStampedePlayer> players) {
        for(int i = 0; i < players.size(); i++) {
            for(int j = 0; j < progressBars.size() && j < playerNames.size(); j++){
                if(((Integer)progressBars.get(j).getData()).intValue() == players.get(i).getID()){
                    View view = progressBars.get(j);
                    float width = progressBars.get(j).getParent().getWidth();
                    view.setWidth(players.get(i).getProgress() * width);
                    progressBars.get(j).getParent().setNeedsLayout();

                }
            }
        }
    }

    @Override
    public void onPhaseReady(StateMachine machine, StateMachine.State state, Phase phase){}

    /**
     * Also reached through the KICKED case of onStateChanged; both paths return to the main menu.
     */
    @Override
    public void onKicked(StateMachine machine){
        getGame().popToScreen(MainMenu.class);
    }

    @Override
    public void onBackPressed() {
        // The game is left only if the player confirms; dismissing the overlay keeps the match
        // running.
        presentModalScreen(new ConfirmationOverlay(getGame(), "exit") {
            @Override
            public void onConfirm() {
                getStateMachine().leaveGame();
                getGame().popToScreen(MainMenu.class);
            }
        }, true);
    }


    /**
     * Ignored while night vision is already on. The activating player only sees the activation
     * overlay, and the effect applies on every other player's screen. There the points switch to
     * the inverted labels and a dark overlay slides in from the left.
     */
    @Override
    public void onNightVisionActivated(GameplayPhase phase, NightVision powerup, SpeedStampedePlayer player) {
        if(!nightVisionActive) {
            if(player.isLocal()) {
                presentModalScreen(new PowerupActivatedOverlay(getGame(), powerup, player, null), true);
            } else {
                getViewById("regularLabels").setVisible(false);
                getViewById("invertedLabels").setVisible(true);
                pointsController.setPointsDisplay(currentPointsLabelInverted);
                nightVisionActive = true;
                final View overlay = grassBackground.attach(nightVision);

                // The overlay starts one full width to the left of its resting place so the
                // translate to (0,0) slides it in over 0.5 seconds.
                overlay.localTransform.resetTranslation().translate(-overlay.width, 0);

                float duration = powerup.getDuration();
                TranslateAnimation translate = new TranslateAnimation(overlay.localTransform, this, new LinearCurve(), 0.5f);
                WaitAnimation removeWait = new WaitAnimation(this, duration);

                final Solid solid = overlay.getViewsByType(Solid.class).get(0);

                final OpacityAnimation fade = new OpacityAnimation(this, new LinearCurve(), 0.3f, solid, 1, 0);
                WaitAnimation blinkWait = new WaitAnimation(this, duration - 2);

                translate.addListener(new Animation.Listener() {
                    @Override
                    public void animationDidBegin(Animation animation) {

                    }

                    @Override
                    public void animationDidEnd(Animation animation) {
                        // Controllers enter night vision only once the overlay has fully slid in.
                        for(StampController controller : controllers) {
                            controller.setNightVisionEnabled(true);
                        }
                    }
                });
                for(int i = 0; i < progressNightVision.size(); i++) {
                    Solid progress = progressNightVision.get(i);
                    progress.setOpacity(0);
                    progress.setVisible(true);
                    ViewUtilities.FadeIn(progress, 0, 0.4f, 0.5f);
                }

                fade.addListener(new Animation.Listener() {
                    @Override
                    public void animationDidBegin(Animation animation) {}

                    @Override
                    public void animationDidEnd(Animation animation) {
                        // Undoes everything the effect changed: removes the overlay, clears the
                        // flag, fades the progress solids out, restores the regular labels, hides
                        // any modal's night vision overlay and takes controllers out of night
                        // vision.
                        overlay.parent.removeChild(overlay);

                        nightVisionActive = false;
                        for(int i = 0; i < progressNightVision.size(); i++) {
                            Solid progress = progressNightVision.get(i);
                            progress.setOpacity(0.4f);
                            ViewUtilities.FadeOut(progress, 0.4f, 0, 0.5f);
                            getViewById("regularLabels").setVisible(true);
                            getViewById("invertedLabels").setVisible(false);
                            pointsController.setPointsDisplay(currentPointsLabel);
                        }
                        if(isPresentingModalScreen() && modalScreen() instanceof ViewController) {
                            View nv = ((ViewController)modalScreen()).getViewById("nightVisionOverlay");
                            if(nv != null) {
                                nv.setVisible(false);
                            }
                        }
                        for(StampController controller : controllers) {
                            controller.setNightVisionEnabled(false);
                        }

                    }
                });
                translate.setTranslation(0, 0);
                translate.chain(removeWait).chain(fade);
                // The blinkWait is handed to the activation overlay, and its start starts the
                // slide-in chain. It ends 2 seconds before the effect's wait does, so the timer
                // blinks through the last 2 seconds. With a duration of 10, the blink runs from 8
                // to 10 and the overlay is gone at about 10.8.
                blinkWait.addListener(new Animation.Listener() {
                    @Override
                    public void animationDidBegin(Animation animation) {
                        translate.start();
                    }

                    @Override
                    public void animationDidEnd(Animation animation) {
                        timer.blink(2.0f);
                    }
                });
                presentModalScreen(new PowerupActivatedOverlay(getGame(), powerup, player, blinkWait), true);
            }
        }
    }

    /**
     * Only the local player's own activation counts, and not while one is already running. Tufts
     * are hidden and a table cloth slides in from the left. While allYouCanEatActive is set, wrong
     * guesses cost nothing.
     */
    @Override
    public void onAllYouCanEatActivated(GameplayPhase phase, AllYouCanEat powerup, SpeedStampedePlayer player) {
        if(player.isLocal()) {
            if(!allYouCanEatActive) {
                allYouCanEatActive = true;
                float duration = powerup.getDuration();
                final List<Sprite> tufts = grassBackground.getViewsByGroup("tuft");
                View.setVisibility(tufts, false);

                final View tableCloth = grassBackground.attach(allYouCanEat, 0, false);

                tableCloth.localTransform.resetTranslation().translate(-tableCloth.width, 0);

                TranslateAnimation translate = new TranslateAnimation(tableCloth.localTransform, this, new LinearCurve(), 0.5f);
                WaitAnimation wait = new WaitAnimation(this, duration - 1);
                BlinkAnimation blink = new BlinkAnimation(this, tableCloth, 1.0f, 2.0f);
                OpacityAnimation fade = new OpacityAnimation(this, new LinearCurve(), 0.3f, tableCloth, 1.0f, 0);
                WaitAnimation blinkWait = new WaitAnimation(this, duration - 2);
                fade.addListener(new Animation.Listener() {
                    @Override
                    public void animationDidBegin(Animation animation) { }

                    @Override
                    public void animationDidEnd(Animation animation) {
                        tableCloth.parent.removeChild(tableCloth);
                        allYouCanEatActive = false;
                        View.setVisibility(tufts, true);
                    }
                });
                // The chain is a 0.5 second slide-in, a wait of duration minus 1, a blink, then a
                // 0.3 second fade. The fade's end removes the cloth, clears the flag and shows the
                // tufts again.
                translate.chain(wait).chain(blink).chain(fade);
                // As with night vision, the overlay's blinkWait starts the chain and, ending 2
                // seconds short of the duration, blinks the timer.
                blinkWait.addListener(new Animation.Listener() {
                    @Override
                    public void animationDidBegin(Animation animation) {
                        translate.start();
                    }

                    @Override
                    public void animationDidEnd(Animation animation) {
                        timer.blink(2.0f);
                    }
                });
                presentModalScreen(new PowerupActivatedOverlay(getGame(), powerup, player, blinkWait), true);
            }
        }
    }

    /**
     * Scrolls the board fully right over 1.5 seconds and hides the arrow, even if it is part way
     * through its repeats.
     */
    public void onArrowClicked(View sender) {
        scrollView.scrollToRight(true, 1.5f);
        arrow.setVisible(false);
    }

}
