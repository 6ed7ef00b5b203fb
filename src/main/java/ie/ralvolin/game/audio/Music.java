package ie.ralvolin.game.audio;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import ie.ralvolin.game.asset.Asset;
import ie.ralvolin.game.asset.AssetContext;
import ie.ralvolin.game.asset.AssetManager;
import ie.ralvolin.game.core.logging.Logger;

import java.io.IOException;
import java.util.List;

/**
 * Wraps one MediaPlayer. current and previous mirror its state machine so that calls made in the
 * wrong state can be logged with context.
 */
public class Music extends Asset 
	implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {	
	
	/**
	 * Every volume is scaled by this, so setVolume(1.0f) gives 0.66 per channel and 0.5f gives
	 * 0.33.
	 */
	private static final float MAX_VOLUME = 0.66f;
		
	public static final String TAG = "Music";
			
	/**
	 * Treated in onError as recoverable, the same as MEDIA_ERROR_SERVER_DIED.
	 */
	public static final int MEDIA_PLAYER_STATE_ERROR = -38;

	private enum State {
			IDLE,
			INITIALIZED,
			PREPARING,
			PREPARED,
			STARTED,
			PAUSED,
			STOPPED,
			PLAYBACK_COMPLETED,
			END,
			ERROR
	}

	/**
	 *Interface allows us to get notified if music finishes
	 *
	 */
	public interface OnCompletionListener{
		void onCompletion(Music music);
	}
	
	private final String name;
	private AssetFileDescriptor asset;
	private MediaPlayer mediaPlayer;
	private Audio audio;
	
	private State current;
	private State previous;
	
	protected OnCompletionListener listener;
	
	public Music(Audio audio, AssetFileDescriptor asset, String name){
		this.audio = audio;
		this.asset = asset;
		this.name = name;
		
		initialize(asset);
	}
	
	/**
	 * Builds a fresh player and takes it to PREPARED. The state advances after each step, so on
	 * failure the logged state names the step that failed. Listeners, volume and looping are then
	 * never set. Looping is always switched on here.
	 */
	protected void initialize(AssetFileDescriptor asset){
		previous = current;
		current = State.IDLE;
		
		// This is to reset the mediaPlayer if it is already set up.
		//
		if(mediaPlayer != null)
			mediaPlayer.release();
		
		mediaPlayer = new MediaPlayer();
		
		try{
			mediaPlayer.setDataSource(
					asset.getFileDescriptor(),
					asset.getStartOffset(),
					asset.getLength());
			
			previous = current;
			current = State.INITIALIZED;
			
			mediaPlayer.prepare();
			
			previous = current;
			current = State.PREPARED;
			
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setOnErrorListener(this);
			
			setVolume(1.0f);
			shouldLoop(true);
		}
		catch(IllegalArgumentException | IllegalStateException | IOException e){
			Logger.wtf(TAG,  e);
			Logger.once(TAG, name + " Error in state " + current + " previous was " + previous);
		}
	}
	
	/**
	 * Muted music is never started. A wrong-state call is only logged, and start() is still
	 * attempted.
	 */
	public void play(){
		if(audio.isMusicMuted()) return;
		
		// Cant start the music while already playing
		if(isPlaying()) return;
		
		
		if(	current != State.PREPARED && current != State.STARTED && 
			current !=  State.PAUSED && current != State.PLAYBACK_COMPLETED){
			
			Logger.once(TAG, name + " start() called in state " + current + " previous was " + previous);
			
		}
		
		mediaPlayer.start();
		previous = current;
		current = State.STARTED;
	}
	
	public void pause(){
		if(	current != State.STARTED && current != State.PAUSED && 
			current != State.PLAYBACK_COMPLETED){
			
			Logger.once(TAG, name + " pause() called in state " + current + " previous was " + previous);
		}
		
		mediaPlayer.pause();
		previous = current;
		current = State.PAUSED;
	}
	
	/**
	 * A stopped MediaPlayer cannot start again without preparing, so the track is rebuilt and ends
	 * in PREPARED, ready for play(). Rebuilding also turns looping back on.
	 */
	public void stop(){
		if(isStopped()) return;
		
		if(	current != State.PREPARED  && 
			current != State.STARTED && 
			current != State.STOPPED && 
			current != State.PAUSED && 
			current != State.PLAYBACK_COMPLETED){
			
			Logger.once(TAG, name + " stop() called in state " + current + " previous was " + previous);
		}
		
		mediaPlayer.stop();
		previous = current;
		current = State.STOPPED;
		
		initialize(asset);
	}
	
	public int getSeekPosition(){
		return mediaPlayer.getCurrentPosition();
	}
	
	public void setSeekPosition(int position){
		if(	current != State.PREPARED && current != State.STARTED && 
			current !=  State.PAUSED && current != State.PLAYBACK_COMPLETED){
			
			Logger.once(TAG, name + " seekTo() called in state " + current + " previous was " + previous);
		}
		
		mediaPlayer.seekTo(position);
	}
	
	public void shouldLoop(boolean loop){
		mediaPlayer.setLooping(loop);
	}
	
	public boolean isLooping(){
		return mediaPlayer.isLooping();
	}
	
	/**
	 * PREPARING, END and ERROR are rejected without touching the player.
	 */
	public void setVolume(float volume){
		if(	current != State.IDLE && current != State.INITIALIZED && 
			current !=  State.PREPARED &&
			current != State.STARTED && current != State.STOPPED && 
			current != State.PAUSED && current != State.PLAYBACK_COMPLETED){
			
			Logger.once(TAG, name + " setVolume() called in state " + current + " previous was " + previous);
			return;
		}
		
		volume = volume * MAX_VOLUME;
		
		mediaPlayer.setVolume(volume, volume);
	}
	
	public boolean isPlaying(){
		return mediaPlayer.isPlaying();
	}
	
	/**
	 * IDLE, PREPARED (including after stop) and PLAYBACK_COMPLETED all count as stopped unless the
	 * player reports playing.
	 */
	public boolean isStopped(){
		return current != State.STARTED && current != State.PAUSED && !mediaPlayer.isPlaying();
	}
	
	public boolean isPaused(){
		return current == State.PAUSED;
	}
	
	/**
	 * The player reference is cleared, so every other method fails after this and the object must
	 * not be used again.
	 */
	public void dispose(){
		if(mediaPlayer.isPlaying())
			mediaPlayer.stop();
		
		mediaPlayer.release();
		
		try{
			asset.close();
		}
		catch(IOException e){
			Logger.wtf(TAG, e);
		}
		
		previous = current;
		current = State.END;
		
		mediaPlayer = null;
		listener = null;
	}
	
	public void setOnCompletionListener(OnCompletionListener listener){
		this.listener = listener;
	}

	// MediaPlayer interfaces 
	
	@Override
	public void onCompletion(MediaPlayer mp) {
		
		// A completion that follows an error keeps ERROR as the state. A false return from onError
		// makes MediaPlayer report completion as well.
		if(current != State.ERROR){
			previous = current;
			current = State.PLAYBACK_COMPLETED;
		}
		
		if(listener != null)
			listener.onCompletion(this);
	}

	@Override
	public void unload() {
		dispose();	
	}

	/**
	 * This method will be called when MediaPlayer encounters an error
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Captured before current is overwritten, to decide below whether playback resumes.
		State errorState = current;
		
		previous = current;
		current = State.ERROR;
		
		// Returns true if the error has been handled and false if not.
		//
		// MEDIA_ERROR_SERVER_DIED or an invalid state error: recreate
		// the media player from the asset.
		//
		// Any other error is only logged.
		boolean handled = false;
		
		if(	what == MediaPlayer.MEDIA_ERROR_SERVER_DIED || 
			what == Music.MEDIA_PLAYER_STATE_ERROR){
			
			// Initialize the media player again.
			//
			initialize(asset);
			
			// If the player was recreated, start again if we were
			// already started before
			//
			if(current == State.PREPARED && errorState == State.STARTED){
				// initialize() left the state at PREPARED, so play() passes its check; it still
				// returns early if music is muted.
				play();
				Logger.once(TAG, "onError: " + name + " Recovered playback");
			}
			
			handled = true;
		}
		else{
			Logger.once(TAG, "onError: " + name + " what " + what + " extra " + 
					extra + " in state " + current + " previous was " + previous);
			
			handled = false;
		}
		
		return handled;
	}

	@Override
	public boolean isLoaded() {
		// Music is streamed from the asset file rather than held in
		// memory, so it is always considered loaded.
		//
		return true;
	}

	/**
	 * Helper method to play a music track, loads it from asset context (context passed in is root or parent context
	 * 
	 * @param context	The context or parent asset context
	 * @param name		Name of asset to load via asset manager
	 */
	public static void Play(AssetContext context, String name){
		Play(context, name, false);
	}

	/**
	 * Helper method to play a music track, loads it from asset context (context passed in is root or parent context
	 * 
	 * @param context    The context or parent asset context
	 * @param name       Name of asset to load via asset manager
	 * @param exclusive  Should this track be the only track playing
	 *
	 */
	public static void Play(AssetContext context, String name, boolean exclusive){
		Play(context, name, exclusive, true);
	}

	/**
	 * Helper method to play a music track, loads it from asset context (context passed in is root or parent context
	 * 
	 * @param context    The context or parent asset context
	 * @param name       Name of asset to load via asset manager
	 * @param exclusive  Should this track be the only track playing
	 * @param loop       Should this track be looped or not
	 *
	 */
	public static void Play(AssetContext context, String name, boolean exclusive, boolean loop){
		// A null result from load is ignored.
		Music music = context.load(name, Music.class);
		
		if(music != null){
			// Only tracks in this context's own asset manager are stopped, not those in parent
			// managers.
			if(exclusive){
				List<Music> music_assets = context.getAssetManager().get(Music.class);

				for(Music m: music_assets){
					if(m != music && m.isPlaying())
						m.stop();
				}
			}
			
			// Set on every call, even when play() then returns early because the track is already
			// playing.
			music.shouldLoop(loop);
			music.play();
		}
	}

	/**
	 * Stops a music track that has been loaded via the asset context
	 *
	 * @param context    The context or parent asset context
	 * @param name       Name of asset to load via asset manager
	 *
	 */
	public static void Stop(AssetContext context, String name){
		Music music = context.load(name, Music.class);
		
		if(music != null){
			music.stop();
		}
	}

	/**
	 * Pauses a playing music file 
	 *
	 * @param context    The context or parent asset context
	 * @param name       Name of asset to load via asset manager
	 *
	 */	
	public static void Pause(AssetContext context, String name){
		Music music = context.load(name, Music.class);
		if(music != null && music.isPlaying()){
			music.pause();
		}
	}
	
	/**
	 * Pauses all music in the asset manager, also those cached in the parent asset manager
	 */
	public static void PauseAll(AssetManager manager){
		// Walks up the parent chain, so tracks cached in ancestor managers pause too.
		List<Music> music = manager.get(Music.class);

		for(Music m: music){
			if(m.isPlaying())
				m.pause();
		}

		if(manager.getParent() != null)
			PauseAll(manager.getParent());
	}

	/**
	 *Resumes playing of all asset manager music tracks (and their parent managers)
	 */
	public static void ResumeAll(AssetManager manager){
		// Only PAUSED tracks restart. Stopped or never-started tracks stay silent, and muted music
		// stays paused.
		List<Music> music = manager.get(Music.class);

		for(Music m: music){
			if(m.isPaused())
				m.play();
		}	

		if(manager.getParent() != null)
			ResumeAll(manager.getParent());
	}

	/**
	 * Stops all music in the asset manager.
	 */
	public static void StopAll(AssetManager manager){
		// Unlike PauseAll and ResumeAll, this does not walk parent managers.
		List<Music> music = manager.get(Music.class);
		
		for(Music m: music)
			m.stop();
	}
}
