package ie.ralvolin.game.graphics.animation;

import ie.ralvolin.game.audio.Music;
import ie.ralvolin.game.component.IComponentManager;
import ie.ralvolin.game.graphics.animation.curves.LinearCurve;

/**
 * The {@code FadeOutAnimation} class provides an animation for fading out a
 * {@link Music} object's play and finishes by stopping it.
 */
public class FadeOutAnimation extends Animation {
    protected Music music;

    /**
     * Initialises a fade out animation over the specified duration.
     * 
     * @param manager
     *            The parent of this component.
     * @param music
     *            The music object being faded out.
     * @param duration
     *            The duration of the transition.
     */
    public FadeOutAnimation(IComponentManager manager, Music music, float duration) {
        super(manager, new LinearCurve(), duration);
        this.music = music;
    }

    @Override
    public void finish() {
        // Stops playback at the end rather than leaving the music playing at volume 0. This
        // animation never calls play().
        music.stop();
        super.finish();
    }

    @Override
    protected boolean animate(double deltaTime, double progress) {
        // Starts from full volume regardless of the volume the music had before.
        music.setVolume((float) getCurve().easeOut(progress, 1d, 0d));
        return false;
    }
}
