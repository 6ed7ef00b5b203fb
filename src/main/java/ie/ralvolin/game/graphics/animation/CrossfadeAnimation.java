package ie.ralvolin.game.graphics.animation;

import ie.ralvolin.game.audio.Music;
import ie.ralvolin.game.component.IComponentManager;
import ie.ralvolin.game.graphics.animation.curves.Curve;

/**
 * The {@code CrossfadeAnimation} class provides an animation for engaging a
 * {@link Music} object's play and transitioning into another one by fading out
 * the volume of the first one and incrementing the volume of the second one.
 */
public class CrossfadeAnimation extends Animation {
    /**
     * Set through setTracks(). While either track is null, animate and finish leave the volumes
     * alone.
     */
    Music from;
    Music to;

    public CrossfadeAnimation(IComponentManager manager, Curve curve, float duration) {
        super(manager, curve, duration);
    }

    public void setTracks(Music from, Music to) {
        this.from = from;
        this.to = to;
    }

    @Override
    public void start() {
        super.start();

        // Ensure the to track is playing at the desired volume level.
        if (to != null && !to.isPlaying()) {
            to.setVolume(0f);
            to.play();
        }
    }

    @Override
    protected boolean animate(double deltaTime, double progress) {
        // return true if has change the variable
        if (to != null && from != null) {
            // Change to's volume.
            float volume = (float) getCurve().easeIn(progress, 0f, 1f);
            // Change from's volume.
            float inverseVolume = 1f - volume;

            to.setVolume(volume);
            from.setVolume(inverseVolume);
        }
        return false;
    }

    @Override
    public void finish() {
        if (to != null && from != null) {
            // Writes the exact end volumes, since the final frame is not animated. The from
            // track's volume is set to 0, but its stop() is never called here.
            to.setVolume(1f);
            from.setVolume(0f);
        }
        super.finish();
    }

}
