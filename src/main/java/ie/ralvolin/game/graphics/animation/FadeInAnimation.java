package ie.ralvolin.game.graphics.animation;

import ie.ralvolin.game.audio.Music;
import ie.ralvolin.game.component.IComponentManager;
import ie.ralvolin.game.graphics.animation.curves.LinearCurve;

/**
 * The {@code FadeInAnimation} class provides an animation for engaging a
 * {@link Music} object's play and incrementing the volume over a set duration.
 */
public class FadeInAnimation extends Animation {
    protected Music music;

    /**
     * Initialises a new fade in animation that fades in over the specified
     * duration.
     * 
     * @param manager
     *            The game parent.
     * @param music
     *            The music to fade in.
     * @param duration
     *            The duration of the transition.
     */
    public FadeInAnimation(IComponentManager manager, Music music, float duration) {
        super(manager, new LinearCurve(), duration);
        this.music = music;
    }

    public void start() {
        // Playback starts and the volume is set to 0 before progress is reset and listeners are
        // notified.
        music.play();
        music.setVolume(0f);
        super.start();
    }

    @Override
    protected boolean animate(double deltaTime, double progress) {
        // Interpolates linearly from 0 to 1 over the duration.
        music.setVolume((float) getCurve().easeIn(progress, 0d, 1d));
        return false;
    }
}
