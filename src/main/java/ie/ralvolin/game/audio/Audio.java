/*
 * Wraps Android audio by routing the activity's volume keys to the music stream and opening named
 * assets as file descriptors. Each descriptor becomes either a Music, which keeps it, or a Sound,
 * loaded into one shared SoundPool of up to 50 streams. Sound and music mute flags are read from
 * Settings at construction and written back on every change. Music and Sound get this instance so
 * they can check the flags before they play.
 */
package ie.ralvolin.game.audio;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.SoundPool;

import ie.ralvolin.game.core.settings.Settings;

import java.io.IOException;

/**
 * Class to provide a simple wrapper to audio System
 *
 * */
public class Audio {

	private SoundPool soundPool;
	private AssetManager assets;
	
	private static final String MUSIC_MUTED_KEY = "MUSIC_MUTED";
	private static final String SOUND_MUTED_KEY = "SOUND_MUTED";
	
	private Settings settings;
	
	private boolean soundMuted;
	private boolean musicMuted;
	
    public Audio(Activity parent, Settings settings) {
    	
    	// Use the music volume control for our game
    	//
        parent.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        // Get the asset manager from activity
        //
        assets = parent.getAssets();
        
        // Create the sound pool on the music stream
        //
        soundPool = new SoundPool(50, AudioManager.STREAM_MUSIC, 0);
        
        // Load any mute settings
        //
        soundMuted = settings.getBoolean(SOUND_MUTED_KEY, false);
        musicMuted = settings.getBoolean(MUSIC_MUTED_KEY, false);
        
        this.settings = settings;
    }
	
	public Music loadMusic(String name) throws IOException{
		// The descriptor is handed to Music, which keeps it to rebuild its player and closes it in
		// dispose.
		AssetFileDescriptor asset = assets.openFd(name);
        return new Music(this, asset, name);
    }

    public Sound loadSound(String name) throws IOException{
    	AssetFileDescriptor asset = assets.openFd(name);
        int soundId = soundPool.load(asset, 1);
        return new Sound(this, soundPool, soundId);
    }
    
    public void mute(){
    	muteSound();
    	muteMusic();
    }
    
    public void unmute(){
    	unmuteMusic();
    	unmuteSound();
    }
    
    /**
     * True only when both flags are set, so muting just sound or just music leaves this false.
     */
    public boolean isMuted(){
    	return soundMuted && musicMuted;
    }
    
    /**
     * Persisting the flag means a later Audio built on the same Settings starts with sound muted.
     */
    public void muteSound(){
    	soundMuted = true;
    	settings.setBoolean(SOUND_MUTED_KEY, true);
    }
    
    public void unmuteSound(){
    	soundMuted = false;
    	settings.setBoolean(SOUND_MUTED_KEY, false);
    }
    
    public boolean isSoundMuted(){
    	return soundMuted;
    }
    
    public void muteMusic(){
    	musicMuted = true;
    	settings.setBoolean(MUSIC_MUTED_KEY, true);
    }
    
    public void unmuteMusic(){
    	musicMuted = false;
    	settings.setBoolean(MUSIC_MUTED_KEY, false);
    }
    
    public boolean isMusicMuted(){
    	return musicMuted;
    }
	
}
