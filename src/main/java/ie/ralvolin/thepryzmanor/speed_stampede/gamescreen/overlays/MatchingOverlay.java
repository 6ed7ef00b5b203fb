/*
 * Runs matchmaking for a Speed Stampede game, or a scripted tutorial on the player's first two
 * plays. On resume, the play count picks the path. The tutorial adds bots from a script on a timed
 * chain. The normal path sends a match request and fills slots from server responses, updates and
 * the final result. The avatars, usernames and spinners lists are parallel by index, and a hidden
 * spinner marks an occupied slot. Both paths end in startGame, which builds the StateMachine,
 * stores it on the game and pushes the setup loading screen after a delay; a pause before that
 * sends a leave message.
 */
package ie.ralvolin.thepryzmanor.speed_stampede.gamescreen.overlays;

import ie.ralvolin.game.Game;
import ie.ralvolin.game.audio.Sound;
import ie.ralvolin.game.component.WaitComponent;
import ie.ralvolin.game.core.io.Resource;
import ie.ralvolin.game.core.logging.Logger;
import ie.ralvolin.game.graphics.animation.Animation;
import ie.ralvolin.game.graphics.animation.WaitAnimation;
import ie.ralvolin.game.graphics.texturing.TextureRegion;
import ie.ralvolin.game.graphics.view.Label;
import ie.ralvolin.game.graphics.view.Spinner;
import ie.ralvolin.game.graphics.view.View;
import ie.ralvolin.game.networking.Sloth;
import ie.ralvolin.game.networking.message.MessageStream;
import ie.ralvolin.game.networking.message.Request;
import ie.ralvolin.game.networking.utilities.NetworkedViewController;
import ie.ralvolin.thepryzmanor.core.controller.ClockController;
import ie.ralvolin.thepryzmanor.core.gamescreen.view.Avatar;
import ie.ralvolin.thepryzmanor.core.message.GameEndpoint;
import ie.ralvolin.thepryzmanor.core.model.TPMPlayer;
import ie.ralvolin.thepryzmanor.core.utilities.VersionedSettings;
import ie.ralvolin.thepryzmanor.speed_stampede.SpeedStampede;
import ie.ralvolin.thepryzmanor.speed_stampede.gamescreen.LoadingSetupScreen;
import ie.ralvolin.thepryzmanor.speed_stampede.logic.SpeedStampedePlayer;
import ie.ralvolin.thepryzmanor.speed_stampede.logic.StateMachine;
import ie.ralvolin.thepryzmanor.speed_stampede.logic.StateMachine.Instructions;
import ie.ralvolin.thepryzmanor.speed_stampede.logic.TutorialData;
import ie.ralvolin.thepryzmanor.speed_stampede.logic.TutorialStream;
import ie.ralvolin.thepryzmanor.speed_stampede.message.SpeedStampedeMessageMap;
import ie.ralvolin.thepryzmanor.speed_stampede.message.matching.MatchResponse;
import ie.ralvolin.thepryzmanor.speed_stampede.message.matching.MatchResult;
import ie.ralvolin.thepryzmanor.speed_stampede.message.matching.MatchUpdate;
import ie.ralvolin.thepryzmanor.speed_stampede.model.Descriptor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class MatchingOverlay extends NetworkedViewController {
    
    /**
     * Seconds between showing "found" and starting the game: the network path passes it to
     * startGame, while the tutorial waits this long itself and then calls startGame with 0.
     */
    private static final float START_DELAY = 2.0f;
    public static final String TIMER_SOUND = "SearchingTimer";
    
    private List<Avatar> avatars;
    private List<Label> usernames;
    private List<Spinner> spinners;
    private View matchTimer;
    private Avatar playerAvatar;
    private Label waitMinutes;
    private Label waitSeconds;
    private ClockController timer;
    private Label searching;
    private Label found;
    
    /**
     * Read by startGame when it builds the StateMachine, so every path sets it before reaching
     * startGame.
     */
    private Instructions instructions;
    
    /**
     * Set by startGame; while it is false, pause sends LEAVE.
     */
    private boolean matched = false;
    
    public MatchingOverlay(Game parent) {
        super(parent, false, "matching", GameEndpoint.SPEED_STAMPEDE);
    }

    @Override
    public void loadContent() {
        super.loadContent();

        this.playerAvatar.setPlayer((TPMPlayer) Sloth.getInstance().getAuthenticationManager().getCurrentPlayer());
        
        // The clock writes into the minute and second labels, and it only starts once
        // updateWaitTime receives a server estimate.
        timer = new ClockController(this, null, waitMinutes, waitSeconds);
        
        // Stopped in pause, and also once a match result arrives or the tutorial bots have all
        // joined.
        Sound.Play(getAssetContext(), TIMER_SOUND, true);
    }

    @Override
    public void resume() {
        super.resume();

        // A play count of 0, which is also what a missing setting reads as, runs tutorial stage 1,
        // 1 runs stage 2, and any other value, including a negative one, sends a real match
        // request.
        int count = ((VersionedSettings) getGame().getSuite().getService("player_settings")).getInt("ss_play_count", 0);
        
        if (count == 0) {
            instructions = Instructions.STAGE1;
            startTutorial(getGame().getFileIO().getAsset("speed_stampede/tutorial/tutorial_s1.json"), Instructions.STAGE1);
        } else if (count == 1) {
            instructions = Instructions.STAGE2;
            startTutorial(getGame().getFileIO().getAsset("speed_stampede/tutorial/tutorial_s2.json"), Instructions.STAGE2);
        } else {
            instructions = Instructions.NONE;
            this.request(SpeedStampedeMessageMap.MATCH_REQUEST.getRequest());    
        }
    }
    
    @Override
    public void pause() {
        super.pause();
        
        Sound.Stop(getAssetContext(), TIMER_SOUND);
        
        // Skipped once startGame has run.
        if (!matched) {
            this.send(SpeedStampedeMessageMap.LEAVE.getMessage());
        }
    }
    
    /**
     * Parses the script and plays the bots' arrival before starting a local game on a
     * TutorialStream. A read or parse failure falls back to the real match request and resets
     * instructions to NONE, so the StateMachine receives no tutorial stage.
     */
    protected void startTutorial(Resource tutorialScript, Instructions instructions) {
        try {
            SpeedStampedePlayer localPlayer = new SpeedStampedePlayer((TPMPlayer) Sloth.getInstance().getAuthenticationManager().getCurrentPlayer(), true);
            TutorialData script = new TutorialData(tutorialScript);
            TutorialStream stream = new TutorialStream(getGame(), script, localPlayer);
            WaitComponent start = new WaitComponent(this, START_DELAY) {
                @Override
                public void trigger() {
                    // The parameter shadows the field: stage 1 first shows the intro tutorial with
                    // the sleepy descriptor and stamp, and starts the game only when that tutorial
                    // is confirmed.
                    if (instructions == Instructions.STAGE1) {
                        MatchingOverlay.this.presentModalScreen(new TutorialOverlay(MatchingOverlay.this.getGame(), TutorialOverlay.Section.INTRO) {
                            @Override
                            public void resume() {
                                super.resume();
                                
                                getSectionDescriptor().setDescriptor(new Descriptor(0, "sleepy"));
                                getSectionStamp().setStampTexture(getAssetContext().load("sleepy-stamp", TextureRegion.class));
                            }
                            
                            @Override
                            public void onConfirm() {
                                super.onConfirm();

                                MatchingOverlay.this.startGame(script.getBots(), localPlayer, stream, 0);
                            }
                        });
                    } else {
                        MatchingOverlay.this.startGame(script.getBots(), localPlayer, stream, 0);
                    }
                }
            };
            // A 0.25 s lead-in, followed by one 0.75 s wait per bot, each of which adds its bot
            // when it ends.
            WaitAnimation joining = new WaitAnimation(this, 0.25f);
            
            for (SpeedStampedePlayer bot: script.getBots()) {
                WaitAnimation join = new WaitAnimation(this, 0.75f);
                join.addListener(new Animation.Listener() {
                    @Override
                    public void animationDidBegin(Animation animation) {
                        // Intentionally left empty
                    }

                    @Override
                    public void animationDidEnd(Animation animation) {
                        MatchingOverlay.this.addPlayer(bot);
                    }
                });
                
                joining.chain(join);
            }
            
            // After the final wait, the view switches to "found", the timer sound stops and the
            // START_DELAY countdown begins.
            joining.last().addListener(new Animation.Listener() {
                @Override
                public void animationDidBegin(Animation animation) {
                    // Empty...
                }

                @Override
                public void animationDidEnd(Animation animation) {
                    searching.setVisible(false);
                    matchTimer.setVisible(false);
                    found.setVisible(true);
                    
                    Sound.Stop(getAssetContext(), "SearchingTimer");
                    
                    start.start();
                }
            });
            
            joining.start();
        } catch (IOException | JSONException e) {
            Logger.wtf("SS Matching Overlay", "Failed to read tutorial script, falling back to normal game...");

            this.instructions = Instructions.NONE;
            this.request(SpeedStampedeMessageMap.MATCH_REQUEST.getRequest());
        }
    }
    
    /**
     * Restarts the wait clock with the server estimate, then adds each listed player; addPlayer
     * skips players who are already shown.
     */
    public void onMatchResponse(MessageStream stream, Request request, MatchResponse response) {
        this.updateWaitTime(response.getWaitEstimate());

        for (TPMPlayer player: response.getMatchedPlayers()) {
            this.addPlayer(player);
        }
    }
    
    /**
     * A player counts as shown when an occupied slot carries the same username, so matching is by
     * name, not by ID.
     */
    private boolean showingPlayer(TPMPlayer player) {
        boolean shown = false;
        
        for (int i = 0; i < spinners.size(); i++) {
            if (!spinners.get(i).isVisible() && usernames.get(i).getText().equals(player.getUsername())) {
                shown = true;
                break;
            }
        }
        
        return shown;
    }
    
    /**
     * Fills the first free slot; when every slot is taken, the player is not shown.
     */
    private void addPlayer(TPMPlayer player) {
        if (showingPlayer(player)) {
            // Early return, player is already listed
            return;
        }
        
        for (int i = 0; i < spinners.size(); i++) {
            if (spinners.get(i).isVisible()) {
                avatars.get(i).setPlayer(player).setVisible(true);
                usernames.get(i).setText(player.getUsername()).setVisible(true);
                
                spinners.get(i).setVisible(false);
                break;
            }
        }
    }
    
    /**
     * Frees the first occupied slot with that username by showing its spinner and hiding its name
     * and avatar.
     */
    private void removePlayer(TPMPlayer player) {
        for (int i = 0; i < spinners.size(); i++) {
            if (!spinners.get(i).isVisible() && usernames.get(i).getText().equals(player.getUsername())) {
                spinners.get(i).setVisible(true);
                
                usernames.get(i).setVisible(false);
                avatars.get(i).setVisible(false);
                
                break;
            }
        }
    }
    
    public void onMatchUpdate(MessageStream stream, MatchUpdate update) {
        TPMPlayer player = update.getPlayer();
        
        // Any update type other than PLAYER_LEFT is handled as a join.
        if (update.getUpdateType() == MatchUpdate.Type.PLAYER_LEFT) {
            this.removePlayer(player);
        } else {
            // Assumes by default the player has joined
            
            this.addPlayer(player);
        }
    }
    
    public void onMatchResult(MessageStream stream, MatchResult result) {
        List<SpeedStampedePlayer> opponents = new ArrayList<>();
        // Used to drop the local player from the result by ID, so only opponents reach addPlayer
        // and the StateMachine.
        SpeedStampedePlayer localPlayer = new SpeedStampedePlayer((TPMPlayer) Sloth.getInstance().getAuthenticationManager().getCurrentPlayer(), true);
        
        for (SpeedStampedePlayer player: result.getPlayerList()) {
            if (player.getID() != localPlayer.getID()) {
                this.addPlayer(player);
                opponents.add(player);
            }
        }
        
        searching.setVisible(false);
        matchTimer.setVisible(false);
        found.setVisible(true);
        
        Sound.Stop(getAssetContext(), "SearchingTimer");
        
        // Opens a new stream on the session given in the result, for use by the game itself.
        startGame(opponents, localPlayer, Sloth.getInstance().newStream(GameEndpoint.SPEED_STAMPEDE, result.getSessionStream()), START_DELAY);
    }
    
    protected void startGame(List<SpeedStampedePlayer> opponents, SpeedStampedePlayer player, MessageStream stream, float pushDelay) {
        final StateMachine machine = new StateMachine(player, opponents, stream, instructions);
        
        ((SpeedStampede) getGame()).setStateMachine(machine);
        
        // The delay timer belongs to the parent screen rather than to this overlay.
        new WaitComponent(getParentScreen(), pushDelay) {
            @Override
            public void trigger() {
                MatchingOverlay.this.getGame().pushScreen(new LoadingSetupScreen(MatchingOverlay.this.getGame(), machine));
            }
        }.start();
        
        // Set at once, before the delayed push, so a pause in between sends no LEAVE.
        this.matched = true;
    }
    
    private void updateWaitTime(int seconds) {
        // Converts seconds to milliseconds: an estimate of 45 starts the clock at 45000.
        timer.start(seconds * 1000);
    }
}
