package ie.ralvolin.game.graphics.view;

import ie.ralvolin.game.core.input.Input;
import ie.ralvolin.game.core.logging.Logger;
import ie.ralvolin.game.gamescreen.ViewController;
import ie.ralvolin.game.graphics.animation.Animation;
import ie.ralvolin.game.graphics.geometry.Transform2D;
import ie.ralvolin.game.graphics.geometry.Vector2;
import ie.ralvolin.game.graphics.layout.LayoutAttributes;

/**
 * A {@code LinearScrollView} scrolls through views only along one axis and
 * stopping on each view as the scroll animations end.
 * 
 */
public class LinearScrollView extends ScrollView implements Animation.Listener {

    /**
     * Interface listening to the changing centered view whilst scrolling through
     * views
     */
    public interface ViewChangeListener {
        /**
         * Callback to an update involving the current view showing on screen. This
         * call occurs after scrolling has ended and {@code inTransition = false} or
         * when the animation starts to center on a new view and
         * {@code inTransition = true}
         * 
         * @param currentView
         *            the currently centered view within scrolling
         * @param currentViewIndex
         *            the index of the centered view
         * @param inTransition
         *            a predicate specifying whether the linear scroll view is in
         *            transition
         */
        void centredViewChange(View currentView, int currentViewIndex, boolean inTransition);
    }

    /** Status the linear scroll view can hold */
    private enum Status {
        SCROLLING,
        CENTERING
    }

    /**
     * The bespoke view change listener for this linear scroll view
     */
    protected ViewChangeListener changeListener = null;

    /**
     * The currently centered view
     */
    protected View               centredView    = null;

    /**
     * The index of the currently centered view
     */
    protected int                currentViewIndex = 0;

    /**
     * The view index that the fling was initiated on
     */
    protected int                flingStartIndex  = 0;

    /**
     * The current status of the linear scroll view
     */
    protected Status             currentStatus    = Status.SCROLLING;

    /**
     * Constructs a linear scroll view with the specified arguments
     * 
     * @param viewController
     *            the view controller
     * @param parent
     *            the parent view
     * @param frame
     *            the frame of this view
     * @param attributes
     *            the layout attributes
     */
    public LinearScrollView(final ViewController viewController,
            final View parent,
            final Frame frame,
            final LayoutAttributes attributes) {
        super(viewController, parent, frame, attributes);
    }

    /*----------------------------------*/
    /* Public Methods                   */
    /*----------------------------------*/

    /**
     * Shows the given view, centering on that view as soon as possible
     * 
     * @param view
     *            the view to show
     */
    public void showView(final View view, final boolean animated) {
        // Views that are not direct children of the content layout are ignored.
        if (view.getParent() == subView) {
            // set current view and index changed
            currentViewIndex = view.getParent().children.indexOf(view);
            Vector2 coordinates = scrollCoordinatesForView(view);
            // This calls the superclass scrollTo directly, so the stepping override is not
            // re-entered.
            super.scrollTo(animated, coordinates.x, coordinates.y);

            // show with no animation, fire view changed
            if (!animated && changeListener != null) {
                changeListener.centredViewChange(subView.getChildren().get(currentViewIndex),
                        currentViewIndex,
                        false);
            }
        }
    }

    /**
     * Shows a view given by an index, centering on that view as soon as possible
     * 
     * @param index
     *            the index of the view
     */
    public void showViewAtIndex(final int index, final boolean animated) {
        // Empty content does nothing. Out-of-range indices are clamped: with five children, -2
        // shows index 0 and 7 shows index 4.
        if (subView.getChildren().size() != 0) {
            if (index < subView.getChildren().size() && index >= 0) {
                showView(subView.getChildren().get(index), animated);
            } else {
                if (index < 0) {
                    showView(subView.getChildren().get(0), animated);
                } else {
                    showView(subView.getChildren().get(subView.getChildren().size() - 1),
                            animated);
                }
            }
        }
    }

    /*----------------------------------*/
    /* View Overrides                   */
    /*----------------------------------*/

    /*
     * (non-Javadoc)
     * @see ie.ralvolin.game.graphics.view.ScrollView#addChild(ie.ralvolin.game.graphics.view.View)
     */
    @Override
    public View addChild(View view) {
        // The content must be a LinearLayout because the stepping and centring code casts subView
        // to one to read its orientation.
        if (!(view instanceof LinearLayout)) {
            throw new RuntimeException("The main subview must be a LinearLayout");
        }
        // After the superclass adds the view, this registers for the scroll animation's begin and
        // end and sets a 0.3 second scroll duration.
        super.addChild(view);

        // add animation listener
        animation.addListener(this);
        setScrollDuration(0.3f);

        return this;
    }

    /*
     * (non-Javadoc)
     * @see ie.ralvolin.game.graphics.view.ScrollView#scrollTo(boolean, float, float)
     */
    @Override
    public void scrollTo(boolean animate, float x, float y) {
        // This replaces free scrolling with stepping one view at a time. It acts only while the
        // index still equals the one recorded at the start of the touch, so a gesture that already
        // changed the centred view does not step again. Any other request is ignored.
        if (subView != null && flingStartIndex == currentViewIndex) {
            LinearLayout layout = (LinearLayout) subView;
            if (layout.getOrientation() == LinearLayout.Orientation.HORIZONTAL) {
                // A target beyond the current translation on the stacking axis steps back one
                // view, and anything else steps forward. showViewAtIndex clamps the result to the
                // ends.
                showViewAtIndex(x > layout.localTransform.getTranslationX() ? currentViewIndex - 1
                        : currentViewIndex + 1,
                        animate);
            } else {
                showViewAtIndex(y > layout.localTransform.getTranslationY() ? currentViewIndex - 1
                        : currentViewIndex + 1,
                        animate);
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see ie.ralvolin.game.graphics.view.ScrollView#handleTouchEvent(ie.ralvolin.game.core.input.Input.TouchEvent)
     */
    @Override
    public boolean handleTouchEvent(Input.TouchEvent event) {
        boolean used = super.handleTouchEvent(event);
        // Only events the superclass consumed are acted on. Type 0 records the index a fling
        // starts from. Type 2 snaps to the nearest view when no animation is running. Type 1
        // updates and reports the index once the nearest view differs.
        if (used && event.type == Input.TouchEvent.TOUCH_DOWN) {
            // set fling start index
            flingStartIndex = currentViewIndex;
        } else if (used && event.type == Input.TouchEvent.TOUCH_UP && !animation.isRunning()) {
            // show the nearest view
            showViewAtIndex(nearestView(), true);
        } else if (used && event.type == Input.TouchEvent.TOUCH_DRAG && currentViewIndex != nearestView()) {
            Logger.debug("Linear Scroll View", "Current Index: " + currentViewIndex + ", Nearest: "
                    + nearestView());
            // current = scrolled to
            currentViewIndex = nearestView();
            // report the new centred view
            if (changeListener != null) {
                changeListener.centredViewChange(subView.getChildren().get(currentViewIndex),
                        currentViewIndex,
                        false);
            }
        }

        return used;
    }

    /*----------------------------------*/
    /* Protected Methods                */
    /*----------------------------------*/

    /**
     * Gets the index of the nearest view, useful for fling
     * 
     * @return an {@code int} index of the nearest view, or -1 if there are none
     */
    protected int nearestView() {
        // This picks the child whose centring translation is closest to the current translation on
        // the stacking axis. Ties keep the lower index because the comparison is strict. It
        // returns -1 when there are no children.
        int index = -1;
        float distance = 0f;

        // get sub view transform
        Transform2D linearTransform = subView.getLocalTransform();
        for (int i = 0; i < subView.getChildren().size(); i++) {
            View view = subView.getChildren().get(i);
            Vector2 scrollCoordinates = scrollCoordinatesForView(view);
            float newDistance;
            if (((LinearLayout) subView).getOrientation() == LinearLayout.Orientation.HORIZONTAL) {
                newDistance = linearTransform.getTranslationX() - scrollCoordinates.x;
            } else {
                newDistance = linearTransform.getTranslationY() - scrollCoordinates.y;
            }
            // index == -1 makes the first child the initial candidate, whatever its distance.
            if (index == -1 || Math.abs(newDistance) < Math.abs(distance)) {
                distance = newDistance;
                index = i;
            }
        }

        return index;
    }

    /**
     * Gets the scroll coordinates that center the given view
     * 
     * @param view
     *            a child of the linear layout
     * @return the scroll coordinates for the view
     */
    protected Vector2 scrollCoordinatesForView(View view) {
        // The axis that is not scrolled keeps half of the content's total size.
        Vector2 coordinates = new Vector2(subView.getTotalWidth() / 2f,
                subView.getTotalHeight() / 2f);

        LinearLayout layout = (LinearLayout) subView;
        // Example on the horizontal axis: layout width 1000, this view's width 200 and child x 300
        // give 500 - (300 - 100) = 300.
        if (layout.getOrientation() == LinearLayout.Orientation.HORIZONTAL) {
            // x = w/2 - (view.x - halfWidth)
            coordinates.x = layout.width / 2f - (view.x - width / 2f);
        } else {
            // y = h/2 - (view.y - halfHeight)
            coordinates.y = layout.height / 2f - (view.y - height / 2f);
        }

        return coordinates;
    }

    /*----------------------------------*/
    /* Accessors                        */
    /*----------------------------------*/

    /**
     * Sets the bespoke change listener for when this linear scroll view scrolls
     * onto a new view within the hierarchy
     * 
     * @param changeListener
     *            the new view change listener
     */
    public void setChangeListener(ViewChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    /*----------------------------------*/
    /* Animation Listener Methods       */
    /*----------------------------------*/

    /*
     * (non-Javadoc)
     * @see ie.ralvolin.game.graphics.animation.Animation.Listener#animationDidBegin(ie.ralvolin.game.graphics.animation.Animation)
     */
    @Override
    public void animationDidBegin(Animation animation) {
        // update centred view and report to listener
        currentViewIndex = nearestView();
        // The index is recomputed from the position when the animation begins and reported with
        // inTransition true.
        if (changeListener != null) {
            changeListener.centredViewChange(subView.getChildren().get(currentViewIndex),
                    currentViewIndex,
                    true);
        }
    }

    /*
     * (non-Javadoc)
     * @see ie.ralvolin.game.graphics.animation.Animation.Listener#animationDidEnd(ie.ralvolin.game.graphics.animation.Animation)
     */
    @Override
    public void animationDidEnd(Animation animation) {
        // update centred view and report to listener
        currentViewIndex = nearestView();
        // The scroll has settled at this point, so the index is recomputed and reported with
        // inTransition false.
        if (changeListener != null) {
            changeListener.centredViewChange(subView.getChildren().get(currentViewIndex),
                    currentViewIndex,
                    false);
        }
    }
}
