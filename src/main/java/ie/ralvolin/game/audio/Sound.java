package ie.ralvolin.game.audio;

import android.media.SoundPool;

import ie.ralvolin.game.asset.Asset;
import ie.ralvolin.game.asset.AssetContext;

import java.util.List;

/**
 * A sample in the shared SoundPool; only a looping play keeps its stream id.
 */
public class Sound extends Asset {
	
	private static final int NO_STREAM = 0;
	
	private int streamID;
	private SoundPool soundPool;
	private int soundId;
	private boolean loop;
	
	private Audio audio;
	
	/**
	 * Constructor for sound
	 *
	 */
	public Sound(Audio audio, SoundPool soundPool, int soundId){
		this.soundId = soundId;
		this.soundPool  = soundPool;
		this.loop = false;
		this.streamID = NO_STREAM;
		this.audio = audio;
	}
	
	/**
	 * Play a sound with desired volume between values 0.0f and 1.0f
    *@param volume      Float value between 0.0 and 1.0	
 	*/
	public void play(float volume){
		// Volume goes to both channels. A loop count of -1 repeats until stopped and 0 plays once,
		// at priority 0 and rate 1.
		if(audio.isSoundMuted()) return;
		
		// Replaying a looping sound ends the previous loop first, so two loops of it never
		// overlap.
		if(streamID != 0)
			stop();
		
		/*
		 *  Only store the stream id when we start looping a sound
		 */
		int newStreamID = soundPool.play(soundId, volume, volume, 0, loop ? -1 : 0, 1);
				
		// One-shot streams are not kept, so stop() cannot cut them short.
		if(loop)
			streamID = newStreamID;
	}
	
	/**
	 * Stop the sound
	 */
	public void stop(){
		soundPool.stop(streamID);
	}
	
	/**
	 * 
	 * @param loop Loop the sound
	 */
	public void shouldLoop(boolean loop){
		this.loop = loop;
	}
	
	public boolean isLooping(){
		return loop;
	}
	
	public void dispose(){
		// Frees the sample from the pool that other sounds share.
		soundPool.unload(soundId);
	}

	@Override
	public void unload() {
		dispose();
	}

	/**
	 * Unlike music that is streamed, sound only ever loaded into memory
	 */
	@Override
	public boolean isLoaded() {
		return true;
	}
	
	/**
	 * Helper method to play a sound, loads it from asset context (context passed in is root or parent context
	 * 
	 * @param context  The context or parent asset context
	 * @param name     Name of asset to load via asset manager 
	 */
	public static void Play(AssetContext context, String name){
		Play(context, name, false);
	}

	/**
	 * Helper method to play a sound, loads it from asset context (context passed in is root or parent context
	 * 
	 * @param context  The context or parent asset context
	 * @param name     Name of asset to load via asset manager 
	 * @param loop     Should the sound be looped or not
	 */
	public static void Play(AssetContext context, String name, boolean loop){
		Sound sound = context.load(name, Sound.class);
		
		if(sound != null){
			sound.shouldLoop(loop);
			// Full volume; when sound is muted nothing plays.
			sound.play(1.0f);
		}
	}

	/** 
	 * Stop a sound that has been loaded into memory via the asset context
	 *
	 * @param context    The context or parent asset context
	 * @param name       Name of asset to load via asset manager
	 *
	 */
	public static void Stop(AssetContext context, String name){
		Sound sound = context.load(name, Sound.class);
		
		if(sound != null){
			sound.stop();
		}
	}
	
	/**
	 * Stops all sounds in the context's asset manager
	 */
	public static void StopAll(AssetContext context){
		// Only this context's manager is visited, not its parents.
		List<Sound> sounds = context.getAssetManager().get(Sound.class);

		for(Sound s: sounds){
			s.stop();
		}
	}
}
