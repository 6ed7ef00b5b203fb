/*
 * Deals stamp views built from one template onto the boards in turn, giving each a random size,
 * tilt and margins. Each stamp is parked off-screen to the right and given a slide-in animation.
 * The slides are chained so stamps arrive one after another, each with a randomly picked slide
 * sound. The manager is cast to GameScreen to play those sounds.
 */
package ie.ralvolin.thepryzmanor.speed_stampede.controller;

import ie.ralvolin.game.audio.Sound;
import ie.ralvolin.game.component.IComponentManager;
import ie.ralvolin.game.gamescreen.GameScreen;
import ie.ralvolin.game.graphics.animation.Animation;
import ie.ralvolin.game.graphics.animation.TranslateAnimation;
import ie.ralvolin.game.graphics.layout.Template;
import ie.ralvolin.game.graphics.view.View;
import ie.ralvolin.thepryzmanor.speed_stampede.SpeedStampede;
import ie.ralvolin.thepryzmanor.speed_stampede.view.Stamp;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class StampDistributionControlller {
    private IComponentManager manager;
    private Template stamp;
    private List<View> boards;
    /**
     * Holds, for each board, the tilt of its most recent stamp; 0 means the board has no stamp
     * yet.
     */
    private float[] lastRotations;
    /**
     * A copy of the IDs that distribute() consumes from the front.
     */
    private List<Integer> stamps;
    private int index;

    public StampDistributionControlller(IComponentManager manager, Template stamp, List<View> boards, List<Integer> stampIDs) {
        this.manager = manager;
        this.stamp = stamp;
        this.boards = boards;
        this.lastRotations = new float[boards.size()];
        this.stamps = new ArrayList<>(stampIDs);
    }

    /**
     * Deals boards in round-robin order. For example, five stamps on two boards go to boards 0, 1,
     * 0, 1 and 0.
     */
    public Animation distribute() {
        Animation firstAnimation = null;
        while(this.stamps.size() > 0) {
            if(this.index >= this.boards.size()) {
                this.index = 0;
            }

            // Stamp distribution stuff now
            int stampID = this.stamps.remove(0);
            View result;

            // Attach a stamp
            // Random resize will make them look less homogenous
            float resize = (float) (0.8 + 0.5 * Math.random());
            result = this.boards.get(index).attach(this.stamp);
            ((Stamp) result).width *= resize;
            ((Stamp) result).height *= resize;
            float width = ((Stamp) result).width;
            float height = ((Stamp) result).height;
            ((Stamp) result).setInteractive(false);
            ((Stamp) result).setStampID(stampID);

            // Rotations, (subtly)
            float roll;
            // Tilts are up to 20 degrees and tend to alternate. After a negative tilt the next one
            // is positive with 80% chance; otherwise it is negative with 80% chance.
            if(this.lastRotations[this.index] < 0) {
                roll = (float) (20 * Math.random()) * (Math.random() < 0.2 ? -1 : 1);
            } else {
                roll = (float) (20 * Math.random()) * (Math.random() < 0.8 ? -1 : 1);
            }
            result.localTransform.rotate(roll);
            // Checked before lastRotations is overwritten, so it reflects the board's state before
            // this stamp.
            boolean firstOnBoard = this.lastRotations[this.index] == 0;
            this.lastRotations[index] = roll;
            result.marginLeft += (float) (width/4 * Math.random());
            if(Math.random() < 0.2) result.marginRight += result.width/2;
            result.marginRight -= (float) (Math.random() * (width/6));

            // Shifts the bottom margin by up to a fifth of the height, up or down.
            result.marginBottom = result.marginBottom + (float) ((Math.random() < 0.5 ? -1 : 1) * Math.random() * (height/5));

            // Move off screen to the right
            result.localTransform.resetTranslation().translate(result.getViewController().getWindow().getWidth() + 2*result.width,0);

            TranslateAnimation translation = new TranslateAnimation(
                ((Stamp) result).localTransform, // Stamp
                this.manager, // Manager
                0.1f // Duration
            );
            Random random = new Random();
            translation.addListener(new Animation.Listener() { // Add Audio
                @Override
                public void animationDidBegin(Animation animation) {

                }

                @Override
                public void animationDidEnd(Animation animation) {
                    Sound.Play(((GameScreen) manager).getAssetContext(), SpeedStampede.SLIDE_STAMP_ONTO_BOARD[random.nextInt(SpeedStampede.SLIDE_STAMP_ONTO_BOARD.length)]);
                }
            });
            translation.setTranslation(0, 0);
            // Chaining makes each slide start after the previous one ends.
            if(firstAnimation != null) {
                firstAnimation.chain(translation);
            } else {
                firstAnimation = translation;
            }

            if(firstOnBoard) {
                result.marginLeft = 0;
            } else if(this.stamps.size() <= this.boards.size()) {
                result.marginRight = 0;
            }

            this.index += 1;
        }

        // Animate Starter Stamps
        firstAnimation.start();

        // Returns the end of the chain, so callers can wait for every stamp to arrive.
        return firstAnimation.last();
    }
}
