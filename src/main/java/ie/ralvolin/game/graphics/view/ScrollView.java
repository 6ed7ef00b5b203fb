/*
 * Scrolls a single child view inside this view's bounds, both by drag gestures and by code. The
 * child's position lives only in its local transform translation, which holds the child's centre.
 * Every path, whether drag, fling animation, layout or the scrollTo helpers, ends in
 * scrollTo(float, float). That method clamps the centre so the child cannot leave the viewport,
 * records the offset in distance, moves the scroll bar and notifies listeners. A release faster
 * than MIN_FLING_VELOCITY starts a ScrollAnimation toward a point projected from the drag
 * velocity.
 */
package ie.ralvolin.game.graphics.view;

import android.graphics.Color;

import ie.ralvolin.game.core.input.VelocityTracker;
import ie.ralvolin.game.core.logging.Logger;
import ie.ralvolin.game.core.utilities.Publisher;
import ie.ralvolin.game.gamescreen.GameScreen;
import ie.ralvolin.game.gamescreen.ViewController;
import ie.ralvolin.game.graphics.animation.Animation;
import ie.ralvolin.game.graphics.animation.curves.ExponentialDecayCurve;
import ie.ralvolin.game.graphics.geometry.Vector2;
import ie.ralvolin.game.graphics.layout.LayoutAttributes;
import ie.ralvolin.game.graphics.view.touch.DragRecognizer;

public class ScrollView extends View implements DragRecognizer.DragEventListener {
    protected static final int NO_ACTIVE_POINTER = -1;

    /**
     * Speed a release must exceed on an enabled axis, as reported by VelocityTracker, before
     * onDragEnd starts a momentum scroll.
     */
    protected static final double MIN_FLING_VELOCITY = 50.0d;
    /**
     * Scales how far a fling carries; the projected offset is velocity * scrollDuration * 0.33, so
     * 600 with a duration of 1 moves the target 198 units.
     */
    protected static final double SCROLL_VELOCITY_MULTIPLIER = 0.33;
    protected static final float MOMENTUM_SCROLL_DURATION = 1f;

    /** Defines whether scrolling along the horizontal axis is allowed. */
    public static final String SCROLL_X_KEY = "scrollX";
    /** Defines whether scrolling along the vertical axis is allowed. */
    public static final String SCROLL_Y_KEY = "scrollY";
    /** Defines how long it takes to scroll to its final position. */
    public static final String MOMENTUM_SCROLL_DURATION_KEY = "scrollDuration";
    /** Defines whether scroll bars are displayed or not. */
    public static final String SCROLL_BARS_KEY = "scrollBars";
    public static final String SCROLL_BAR_BACKGROUND = "barBackground";
    public static final String SCROLL_BAR_FOREGROUND = "barForeground";

    public static final String DEFAULT_BAR_BACKGROUND = "#F2D8D3";
    public static final String DEFAULT_BAR_FOREGROUND = "#AD290E";

    protected boolean scrollX = true;
    protected boolean scrollY = true;
    /**
     * Sum of the squared lengths of each drag step, not the square of the total distance: two
     * steps of (3,4) give 25 + 25 = 50.
     */
    protected double travel = 0;

    protected VelocityTracker xVelocityTracker = new VelocityTracker();
    protected VelocityTracker yVelocityTracker = new VelocityTracker();

    protected View subView = null;
    protected ScrollAnimation animation = null;

    /**
     * Child offset from its left-aligned and top-aligned position (0,0 means both edges align),
     * kept so layout() can restore the same scroll after sizes change.
     */
    protected Vector2 distance = new Vector2(0,0);
    private float scrollDuration = MOMENTUM_SCROLL_DURATION;

    private Solid background = null;
    private Solid foreground = null;
    private boolean scrollBars;

    public interface Listener {
        /**
         * Will be triggered when the scroll view's scroll in any direction updates.
         * @param scrollView scroll view
         * @param x          x scroll position
         * @param y          y scroll position
         */
        void onScroll(ScrollView scrollView, float x, float y);
    }

    /**
     * One instance per scroll view, reused for every smooth scroll; scrollTo(boolean, ...) fills
     * startPoint and endPoint before each start().
     */
    protected static class ScrollAnimation extends Animation {
        public Vector2 startPoint = new Vector2(0,0);
        public Vector2 endPoint = new Vector2(0,0);

        private ScrollView scrollView = null;

        public ScrollAnimation(GameScreen parent, ScrollView scrollView, float duration) {
            super(parent, new ExponentialDecayCurve(), duration);
            this.scrollView = scrollView;
        }
        @Override
        public boolean animate(double timeElapsed, double time) {
            // Each frame goes through the clamping scrollTo, so a fling target past an edge stops
            // at that edge rather than overshooting.
            scrollView.scrollTo((float) getCurve().easeOut(time, startPoint.x, endPoint.x),
                                (float) getCurve().easeOut(time, startPoint.y, endPoint.y));
            return true;
        }

        @Override
        public void finish() {
            // Snaps to the exact end point so the eased curve leaves no residue; the clamp still
            // applies.
            scrollView.scrollTo(endPoint.x, endPoint.y);
            super.finish();
        }
    }

    private Publisher<Listener> publisher = new Publisher<Listener>();

    public ScrollView(ViewController controller,
                      View parent,
                      Frame frame,
                      LayoutAttributes attributes) {
        super(controller, parent, frame, attributes);

        scrollX = attributes.getValue(SCROLL_X_KEY, true);
        scrollY = attributes.getValue(SCROLL_Y_KEY, true);
        scrollDuration = attributes.getValue(MOMENTUM_SCROLL_DURATION_KEY, 1f);
        // Built with the duration read from attributes; later smooth scrolls override it through
        // setDuration.
        animation = new ScrollAnimation(controller, this, scrollDuration);

        setInteractive(attributes.getValue("interactive", true));
        boolean clip = attributes.getValue("clip", true);
        setClipping(attributes.getValue("clipX", clip),
                    attributes.getValue("clipY", clip));

        // The scroll bar track is built with no parent and is only attached to this view by
        // addChild, and only when scroll bars are enabled; an unparseable colour string makes
        // Color.parseColor throw.
        background = new Solid(controller, null, new Frame(frame.width - 10, frame.height / 2, 20, frame.height - 20),
                Color.parseColor(attributes.getValue(SCROLL_BAR_BACKGROUND, DEFAULT_BAR_BACKGROUND)));
        foreground = new Solid(controller, background, Frame.fill(background),
                Color.parseColor(attributes.getValue(SCROLL_BAR_FOREGROUND, DEFAULT_BAR_FOREGROUND)));
        scrollBars = attributes.getValue(SCROLL_BARS_KEY, false);

        background.setVisible(scrollBars);

        // Create a drag gesture recogniser and add it to View
        DragRecognizer dragRecognisier = new DragRecognizer(this);
        // This view listens to its own recogniser, so onDragStart, onDrag and onDragEnd below
        // receive its gestures.
        dragRecognisier.getDragEventPublisher().registerListener(this);
        addRecognizer(dragRecognisier);
    }

    @Override
    public View layout() {
        super.layout();
        if(subView != null) {
            subView.setIgnoreSlop(false);
        }

        // Reapplies the stored offset after layout, so a child that changed size keeps the same
        // distance from its left and top edges; it is skipped while an animation runs so that
        // layout does not cut a fling short.
        if(!animation.isRunning() && subView != null) {
            scrollTo(false, (subView.width / 2) - distance.x, distance.y - (subView.height / 2) + height);
        }

        return this;
    }

    private void positionScrollBars() {
        if(scrollBars) {
            // Fraction of the child that is visible, for example a height of 200 over a child
            // height of 800 gives 0.25 and a thumb a quarter of the track height.
            float percent = height / subView.height;

            // When the whole child fits, the thumb fills the track and the bar is hidden.
            if(percent >= 1.0f) {
                foreground.height = background.height;
                foreground.y = background.height / 2;
                background.setVisible(false);
            } else {
                foreground.height = background.height * percent;
                // Moves the thumb with the child's vertical translation scaled by the visible
                // fraction: with a track height of 180, a view height of 200, a translation of
                // -200 and a fraction of 0.25, y = 90 + (100 + 200) * 0.25 = 165.
                foreground.y = ((background.height / 2) + ((height / 2) - subView.getLocalTransform().getTranslationY()) * percent);
                background.setVisible(true);
            }
        }
    }

    /**
     * Will add a new View to this View object. Scroll Views must only contain one child, and if multiple children
     * are added then it will throw a runtime exception.
     * @param view the container to add
     * @return this scroll view
     */
    @Override
    public View addChild(View view) {
        // The scroll bar track bypasses the single-child rule; any other view becomes the scrolled
        // child.
        if( view != background ) {
            // Does this container allow only 1 child?
            if(getChildren().size() > 0) {
                // Counts every existing child, so a second call throws even though the track was
                // added alongside the first child.
                throw new RuntimeException("ScrollView: Multiple Sub-Views Added to Scroll View");
            }

            subView = view;
            super.addChild(view);
            // Moves the child's frame position into its translation and zeroes x and y, so the
            // translation is the only position that scrolling rewrites.
            view.getLocalTransform().resetTranslation().translate(view.x, view.y);
            view.y = 0f;
            view.x = 0f;

            // With scroll bars on, the child gets 25 more units of left padding, and the track is
            // attached and loaded here because it was created without a parent.
            if(scrollBars) {
                subView.paddingLeft += 25f;
                super.addChild(background);
                background.loadContent();
            }
        }

        return this;
    }

    public void scroll(boolean smoothly, float x, float y) {
        // Relative scroll: adds the given deltas to the child's current centre, then clamps as
        // usual.
        scrollTo(smoothly,
                subView.getLocalTransform().getTranslationX() + x,
                subView.getLocalTransform().getTranslationY() + y);
    }

    protected void scrollTo(boolean smoothly, float x, float y, float duration) {
        if(subView != null) {
            if(smoothly) {
                // Start animation
                animation.stop();
                animation.reset();
                animation.setDuration(duration);
                // Starts from wherever the child currently is, including a point partway through
                // an earlier animation.
                animation.startPoint.x = subView.getLocalTransform().getTranslationX();
                animation.startPoint.y = subView.getLocalTransform().getTranslationY();
                animation.endPoint.x = x;
                animation.endPoint.y = y;
                animation.start();
            } else {
                // Stop any on going animation, and perform the scroll immediately
                animation.stop();
                // Applies the position immediately; with no child, both branches do nothing.
                scrollTo(x, y);
            }
        }
    }

    protected void scrollTo(boolean smoothly, float x, float y) {
        scrollTo(smoothly, x, y, scrollDuration);
    }

    protected void scrollTo(float x, float y) {
        if(subView != null) {

            // Clamps only when horizontal scrolling is on and the child is wider than the view:
            // with a width of 100 and a child width of 300, x stays within [-50, 150], so 200
            // becomes 150 and -100 becomes -50.
            if(scrollX && subView.width > width) {
                if (x - (subView.width / 2) > 0) {
                    x = subView.width / 2;
                } else if (x + (subView.width / 2) < width) {
                    x = width - subView.width / 2;
                }
            }
            else {
                // With horizontal scrolling off, or a child that fits, any requested x is replaced
                // by a fixed centre of half the child's total width.
                x = subView.getTotalWidth() / 2;
            }

            if(scrollY && subView.height > height) {
                // The y rule mirrors x; y = child height / 2 is the bottom limit (scrollToBottom)
                // and y = height - child height / 2 is the top limit (scrollToTop).
                if (y - (subView.height / 2) > 0) {
                    y = subView.height / 2;
                } else if (y + (subView.height / 2) < height) {
                    y = height - subView.height / 2;
                }
            }
            else {
                y = getInnerHeight() - subView.getTotalHeight() / 2;
            }

            // Uses the clamped values, so distance always describes a reachable position; layout()
            // inverts these two formulas.
            distance.x = (subView.width / 2) - x;
            distance.y = (subView.height / 2) + y - height;

            subView.getLocalTransform().resetTranslation().translate(x, y);
            positionScrollBars();

            // Trigger listeners
            for (int i = 0; i < publisher.getListenerCount(); i++) {
                // Listeners receive the clamped centre, not the requested one.
                publisher.getListener(i).onScroll(this, x, y);
            }
        }
    }

    public void scrollToTop(boolean smoothly, float duration) {
        // Keeps x and aligns the child's top edge with the view's top.
        scrollTo(smoothly,
                subView.getLocalTransform().getTranslationX(),
                height - (subView.height / 2), duration);
    }

    public void scrollToTop(boolean smoothly) {
        scrollTo(smoothly,
                subView.getLocalTransform().getTranslationX(),
                height - (subView.height / 2), scrollDuration);
    }

    public void scrollToBottom(boolean smoothly, float duration) {
        // Keeps x and places the child's bottom edge at the view's bottom.
        scrollTo(smoothly,
                subView.getLocalTransform().getTranslationX(),
                (subView.height / 2), duration);
    }

    public void scrollToBottom(boolean smoothly) {
        scrollTo(smoothly,
                subView.getLocalTransform().getTranslationX(),
                (subView.height / 2), scrollDuration);
    }

    public void scrollToCenter(boolean smoothly, float duration) {
        // Puts the child's centre at the centre of the inner area; clamping may pull it back
        // toward an edge.
        scrollTo(smoothly, getInnerWidth() / 2, getInnerHeight() / 2, duration);
    }

    public void scrollToCenter(boolean smoothly) {
        scrollTo(smoothly, getInnerWidth() / 2, getInnerHeight() / 2, scrollDuration);
    }

    public void scrollToRight(boolean smoothly, float duration) {
        // Keeps y and aligns the child's right edge with the view's right edge.
        scrollTo(smoothly,
                width - (subView.width / 2),
                subView.getLocalTransform().getTranslationY(), duration);
    }

    public void scrollToRight(boolean smoothly) {
        scrollTo(smoothly,
                width - (subView.width / 2),
                subView.getLocalTransform().getTranslationY(), scrollDuration);
    }

    public void scrollToLeft(boolean smoothly, float duration) {
        scrollTo(smoothly,
                (subView.width / 2),
                subView.getLocalTransform().getTranslationY(), duration);
    }

    public void scrollToLeft(boolean smoothly) {
        scrollTo(smoothly,
                (subView.width / 2),
                subView.getLocalTransform().getTranslationY(), scrollDuration);
    }

    public void addAnimationListener(Animation.Listener listener) {
        animation.addListener(listener);
    }

    public void removeAnimationListener(Animation.Listener listener) {
        animation.removeListener(listener);
    }

    public Publisher<Listener> getPublisher() {
        return publisher;
    }

    public void setScrollDuration(float duration) {
        scrollDuration = duration;
    }

    // -------------------------------------------------------------------------
    // LIFECYCLE METHODS
    // -------------------------------------------------------------------------

    /**
     * Will be called when a new drag gesture starts.
     * @param recogniser Gesture recogniser that published this drag
     * @param coord coordinates of the drag in the parent views coordinate space
     */
    @Override
    public void onDragStart(DragRecognizer recogniser, Vector2 coord) {
        // Clears the previous gesture's samples and seeds each enabled axis with the touch-down
        // point, so velocity covers only this drag.
        travel = 0;
        xVelocityTracker.reset();
        yVelocityTracker.reset();

        if(scrollX) {
            xVelocityTracker.addPoint(coord.x, System.nanoTime());
        }

        if(scrollY) {
            yVelocityTracker.addPoint(coord.y, System.nanoTime());
        }

        // Touching during a fling halts it, so the content stays under the finger.
        if(animation.isRunning()) {
            animation.stop();
        }
    }

    /**
     * Will be called whenever a drag is performed.
     * @param recogniser Gesture recogniser that published this drag
     * @param previous   coordinates of the start of this drag sub-gesture within the parent views coordinate space
     * @param current    coordinated of the end of this drag sub-gesture within the parent views coordinate space
     */
    @Override
    public void onDrag(DragRecognizer recogniser, Vector2 previous, Vector2 current) {
        float xDiff = current.x - previous.x;
        float yDiff = current.y - previous.y;
        // Drag steps move the child at once through the clamping scrollTo, so dragging past an
        // edge has no effect.
        scrollTo(subView.getLocalTransform().getTranslationX() + xDiff,
                    subView.getLocalTransform().getTranslationY() + yDiff);

        if(scrollX) {
            xVelocityTracker.addPoint(current.x, System.nanoTime());
        }

        if(scrollY) {
            yVelocityTracker.addPoint(current.y, System.nanoTime());
        }

        travel += xDiff*xDiff + yDiff*yDiff;
    }

    /**
     * Will be called when the drag gesture ends (finger or mouse has been removed
     * from the screen).
     * @param recogniser Gesture recogniser that published this touch release
     */
    @Override
    public void onDragEnd(DragRecognizer recogniser) {
        double xVel = xVelocityTracker.getVelocity();
        double yVel = yVelocityTracker.getVelocity();

        Logger.info("Scroll View", "Scroll Velocity: " + xVel + ", " + yVel);

        // A fling needs only one enabled axis over the threshold; both axes are then projected.
        if( (scrollX && Math.abs(xVel) > MIN_FLING_VELOCITY) ||
            (scrollY && Math.abs(yVel) > MIN_FLING_VELOCITY) ) {

            double startX = subView.getLocalTransform().getTranslationX();
            // A disabled axis gets no offset, and scrollTo would fix that axis anyway.
            float x = (float) (startX + ((scrollX) ? (xVelocityTracker.getVelocity() * scrollDuration * SCROLL_VELOCITY_MULTIPLIER) : 0));

            double startY = subView.getLocalTransform().getTranslationY();
            float y = (float) (startY + ((scrollY) ? (yVelocityTracker.getVelocity() * scrollDuration * SCROLL_VELOCITY_MULTIPLIER) : 0));

            scrollTo(true, x, y);
        }
    }
}
