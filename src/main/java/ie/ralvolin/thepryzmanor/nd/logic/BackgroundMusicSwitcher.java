/*
 * Plays the giver and guesser music tracks together in lockstep, with only one audible at a time.
 * When the requested role changes, update polls the giver track's position each frame and waits
 * for the next cadence boundary before crossfading. Looping is disabled so that onCompletion can
 * restart both tracks from zero together. animationDidEnd flips playingRole when a fade finishes.
 * setMusic and update only act after playMusic has loaded both tracks.
 */
package ie.ralvolin.thepryzmanor.nd.logic;

import ie.ralvolin.game.Game;
import ie.ralvolin.game.asset.AssetContext;
import ie.ralvolin.game.audio.Audio;
import ie.ralvolin.game.audio.Music;
import ie.ralvolin.game.component.Component;
import ie.ralvolin.game.core.logging.Logger;
import ie.ralvolin.game.graphics.animation.Animation;
import ie.ralvolin.game.graphics.animation.CrossfadeAnimation;
import ie.ralvolin.game.graphics.animation.curves.LinearCurve;
import ie.ralvolin.thepryzmanor.nd.model.Role;

/**
 * Provides smooth transitions between alternate forms of background music for
 * certain parts of the game.
 */
public class BackgroundMusicSwitcher
extends Component
implements Music.OnCompletionListener, Animation.Listener {

	/////////////////////////////////////////////////////////////////////////
	// Constants
	/////////////////////////////////////////////////////////////////////////

    public static final String TAG = "BackgroundMusicSwitcher";

	/**
	 * Length of each crossfade, applied along a linear curve.
	 */
	public static final float FADE_DURATION = 1.0f;

	/**
	 * Positions in the giver track, in getSeekPosition units, where a swap may start; they must
	 * stay ascending. A seek of 16000 falls in segment 2, because 15220 < 16000 ≤ 23200.
	 */
	public static final int[] CADENCE_POINTS = new int[] {
		0, 7900, 15220, 23200, 30800, 38750,
		46425, 54075, 61725, 69425, 77125, 84825
	};

	/////////////////////////////////////////////////////////////////////////
	// Constructor
	/////////////////////////////////////////////////////////////////////////

	public BackgroundMusicSwitcher(Game game) {
		super(game);
        audio = game.getAudio();
		assetContext = game.getAssetManager().getBaseContext();
		crossfade = new CrossfadeAnimation(game, new LinearCurve(), FADE_DURATION);
		// Registering as listener is what lets animationDidEnd keep playingRole in step with the
		// audible track.
		crossfade.addListener(this);
	}

	/////////////////////////////////////////////////////////////////////////
	// Properties
	/////////////////////////////////////////////////////////////////////////

    protected Audio audio;
	protected AssetContext assetContext;
    protected Music giverMusic;
    protected Music guesserMusic;
	protected CrossfadeAnimation crossfade;
    protected boolean isPlaying;
	/**
	 * Index into CADENCE_POINTS of the segment the giver track is in, from 0 to 11.
	 */
	protected int currentCadence;
	/**
	 * Role requested by setMusic; it may differ from playingRole until the next cadence boundary.
	 */
	protected Role currentRole;
    /**
     * Role whose track is currently audible.
     */
    protected Role playingRole;

	/////////////////////////////////////////////////////////////////////////
	// Public Methods
	/////////////////////////////////////////////////////////////////////////

    /**
     * Sets which background music track should be playing.
     * This will cause the associated track currently playing to
     * smoothly cross-fade to the new music.
     * @param role The chosen background music.
     */
    public void setMusic(Role role) {
        currentRole = role;
        // Refreshing the cadence here means update sees no change until the next boundary is
        // crossed, so the swap waits for it instead of firing at once.
        if (isPlaying) updateCadence();
    }

    /**
     * Plays the selected background music.
     * This will ensure the two background tracks are synchronised
     * and start playback. This must be called before updates will
     * occur.
     */
    public void playMusic() {
        // Does nothing when already playing or when music is muted, so repeated calls do not
        // restart the tracks.
        if (!isPlaying && !audio.isMusicMuted()) {
            guesserMusic = assetContext.load("bgm_guesser", Music.class);
            giverMusic = assetContext.load("bgm_giver", Music.class);
            // If either track fails to load, isPlaying stays false, and setMusic, update and
            // stopMusic all do nothing.
            if (giverMusic != null && guesserMusic != null) {
                // Looping stays off so completion is reported, and syncTracks restarts both tracks
                // at the same moment to keep them aligned.
                giverMusic.shouldLoop(false);
                giverMusic.setOnCompletionListener(this);
                guesserMusic.shouldLoop(false);
                guesserMusic.setOnCompletionListener(this);
                syncTracks();
                isPlaying = true;
            }
        }
    }

    /**
     * Stops the background music if it is playing.
     */
    public void stopMusic() {
        if (isPlaying) {
            giverMusic.stop();
            guesserMusic.stop();
            isPlaying = false;
        }
    }

	/////////////////////////////////////////////////////////////////////////
	// Component Overrides
	/////////////////////////////////////////////////////////////////////////

	@Override
	public boolean update(double delta) {
		if (isPlaying) {
			// Check if cadence has changed
			int lastCadence = currentCadence;
			// Recomputed every frame from the giver's seek position; a change of index means a
			// boundary was just crossed.
			updateCadence();
			if (lastCadence != currentCadence) {

                Logger.debug(TAG, "Cadence changed from " + lastCadence + " to " + currentCadence);

				// Swaps only when the requested role differs from the audible one; otherwise
				// boundaries pass silently.
				if (currentRole != playingRole) {
                    if (currentRole == Role.GIVER) {
						// Fades the guesser track out and the giver track in.
						swapTracks(guesserMusic, giverMusic);
                    }
					else {
						swapTracks(giverMusic, guesserMusic);
                    }
				}
			}
		}
		return false;
	}

	/////////////////////////////////////////////////////////////////////////
	// Utility Methods
	/////////////////////////////////////////////////////////////////////////

	protected void swapTracks(Music from, Music to) {
        Logger.debug(TAG, "Swapping tracks");
		// The fade runs as an animation, and playingRole is updated only when it ends.
		crossfade.setTracks(from, to);
		crossfade.start();
	}

    /**
     * Pauses both tracks, rewinds them to 0, sets the current role's track to full volume and the
     * other to silent, then starts both. The audible track therefore matches currentRole
     * immediately, with no fade.
     */
    protected void syncTracks() {
		// Reset positions
		if (giverMusic.isPlaying()) {
			giverMusic.pause();
		}
		if (guesserMusic.isPlaying()) {
			guesserMusic.pause();
		}
		giverMusic.setSeekPosition(0);
		guesserMusic.setSeekPosition(0);

		// Set Volume
		giverMusic.setVolume(currentRole == Role.GIVER ? 1 : 0);
		guesserMusic.setVolume(currentRole == Role.GIVER ? 0 : 1);

		// Start
		giverMusic.play();
		guesserMusic.play();
        playingRole = currentRole;

		// Reset cadence
		currentCadence = 0;
    }

	protected void updateCadence() {
        // The giver track serves as the clock for both, since the tracks are started together and
        // kept aligned.
        int currentSeek = giverMusic.getSeekPosition();
		int cadence = 0;
		// Advances while the next point is strictly below the seek. A seek of exactly 7900 stays
		// in segment 0, and any seek past 84825 gives 11.
		while (cadence < CADENCE_POINTS.length - 1) {
			if (CADENCE_POINTS[cadence + 1] < currentSeek) {
				++cadence;
			}
			else {
				break;
			}
		}
		currentCadence = cadence;
	}

    /////////////////////////////////////////////////////////////////////////
    // Interface Implementations
    /////////////////////////////////////////////////////////////////////////

    @Override
    public void onCompletion(Music music) {
        // Restarts both tracks together whenever either finishes, unless the music has been
        // stopped.
        if (isPlaying) {
            syncTracks();
        }
    }

	@Override
	public void animationDidBegin(Animation animation) {

	}

    @Override
    public void animationDidEnd(Animation animation) {
        // Toggles rather than reading currentRole, because fades start only when the two roles
        // differ, so each fade moves to the other track.
        playingRole = playingRole == Role.GIVER ? Role.GUESSER : Role.GIVER;
        Logger.debug(TAG, "Now playing role: " + playingRole.name());
    }
}
