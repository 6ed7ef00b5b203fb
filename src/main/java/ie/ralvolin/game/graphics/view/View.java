package ie.ralvolin.game.graphics.view;

import android.graphics.Color;

import ie.ralvolin.game.component.ComponentList;
import ie.ralvolin.game.component.IComponent;
import ie.ralvolin.game.component.IComponentManager;
import ie.ralvolin.game.component.IDrawable;
import ie.ralvolin.game.core.input.Input;
import ie.ralvolin.game.gamescreen.ViewController;
import ie.ralvolin.game.graphics.animation.Animation;
import ie.ralvolin.game.graphics.drawing.IColourable;
import ie.ralvolin.game.graphics.geometry.Matrix3;
import ie.ralvolin.game.graphics.geometry.OverlapTester;
import ie.ralvolin.game.graphics.geometry.Transform2D;
import ie.ralvolin.game.graphics.geometry.Vector2;
import ie.ralvolin.game.graphics.layout.LayoutAttributes;
import ie.ralvolin.game.graphics.layout.Template;
import ie.ralvolin.game.graphics.view.modifier.Modifier;
import ie.ralvolin.game.graphics.view.touch.GestureRecognizer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * This is the base class for all objects that can be drawn to the screen.
 *
 * Responsibilities
 * Collection class, maintain list of children
 * Layout algorithm, can be extended for subclasses
 * Transforming co-ordinates from one View's space to another's
 * Can assign GestureRecognizers to deal with input
 * Storing animations
 * Storing components
 */
public class View extends Frame implements IDrawable, IColourable, IComponentManager {

    // The following constants define the supported attributes when defining
    // this element in a layout
    public static final String ID_KEY = "id";
    public static final String VISIBLE_KEY = "visible";
    public static final String TOUCH_SCALE_KEY = "touchScaling";
    public static final String COLOUR_KEY = "colour";
    public static final String OPACITY_KEY = "opacity";
    public static final String ANGLE_KEY = "angle";
    public static final String CLIP_X_KEY = "clipX";
    public static final String CLIP_Y_KEY = "clipY";
    public static final String CLIP_KEY = "clip";
    public static final String DATA_KEY = "data";
    public static final String GROUP_KEY = "group";
    public static final String INTERACTIVE_KEY = "interactive";
    public static final String ABSORB_KEY = "absorb";
    public static final String ON_CLICK_KEY = "onClick";

    /**
     * The ViewController that is managing this View.
     */
    protected ViewController controller;
    /**
     * The View that is the parent of this View.
     */
    public View parent;
    /**
     * True if this View should be drawn.
     */
    protected boolean visible = true;
    /**
     * This View's children.
     */
    public List<View> children = new ArrayList<View>();
    /**
     * How much to scale this View when performing input checks.
     */
    protected float touchScale = 1;
    /**
     * A transform containing optional scaling and rotating.
     */
    public Transform2D localTransform = new Transform2D();
    /**
     * The unique identifier for this View. Can be null.
     */
    public String identifier;
    /**
     * An optional name that this View belongs to, allows lookup based on name.
     */
    public String group;
    /**
     * The loading state of this View.
     */
    private LoadState state = LoadState.UNLOADED;

    /**
     * Scratch vector shared by touchIntersects and touchClipped; each call overwrites it, so a
     * result must be read before the next call.
     */
    protected Vector2 vector = new Vector2();

    /**
     * Order matters: handleTouchEvent offers each touch to the recognizers in list order, starting
     * at currentRecognizer.
     */
    private List<GestureRecognizer> recognizers = new ArrayList<GestureRecognizer>();
    /**
     * Keyed by animation id with natural ordering, so a null id makes put and get throw
     * NullPointerException.
     */
    private Map<String, Animation> animations = new TreeMap<String, Animation>();
    /**
     * Whether touch events are always reported as handled by this View.
     */
    private boolean absorb = false;
    private boolean focused = false;
    private boolean clipX, clipY;

    /**
     * Whether this View can be interacted with through touch.
     */
    protected boolean interactive;
    /**
     * This View's background colour
     */
    private int backgroundColour = Color.WHITE;

    /**
     * Whether a change has been made to this View requesting a redraw.
     */
    private boolean renderRequired = false;

    /**
     * A list of this View's components.
     */
    private ComponentList components = new ComponentList();

    /**
     * Index of the recognizer the next touch event starts at. It moves past a failed or cancelled
     * recognizer, returns to 0 after a gesture is recognized or ends, and stays on a recognizer
     * whose gesture is still in progress.
     */
    private int currentRecognizer = 0;

    /**
     * Modifiers that can re-size or re-position this View on request.
     */
    protected List<Modifier> modifiers;

    /**
     * Whether this View needs to be layed out again.
     */
    protected boolean needsLayout;

    /**
     * Arbitrary payload, set from the layout's data attribute or through setData.
     */
    private Object data;

    /**
     * Instantiate a new View.
     * @param controller the ViewController that will be managing this View.
     * @param parent the View that is the parent of this View. Can be null.
     */
    public View(ViewController controller, View parent, Frame frame) {
        super(frame);

        this.controller = controller;


        this.parent = parent;

        // The parent field is already set, so addChild sees this View as its own child and skips
        // detaching it from an old parent; the given frame position is kept as is.
        if (this.parent != null)
            this.parent.addChild(this);

        backgroundColour = Color.WHITE;
    }

    /**
     * Create a View from layout attributes
     * @param controller the view controller that this View will belong to
     * @param parent the parent of this View
     * @param frame the initial frame to use for this View
     * @param attributes the attributes of the element that we would like to
     *                   use to define the settings of this element
     */
    public View(ViewController controller, View parent, Frame frame,
                LayoutAttributes attributes) {

        this(controller, parent, frame);

        // Read the layout attributes and setup the attributes of
        // this class.
        identifier = attributes.getValue(ID_KEY);
        group = attributes.getValue(GROUP_KEY);
        visible = attributes.getValue(VISIBLE_KEY, true);
        touchScale = attributes.getValue(TOUCH_SCALE_KEY, 1.0f);
        absorb = attributes.getValue(ABSORB_KEY, false);

        // The angle attribute only rotates the local transform, so it does not move x and y.
        localTransform.rotate(attributes.getValue(ANGLE_KEY, 0.0f));
        // Color.parseColor throws IllegalArgumentException for an unrecognised colour string.
        backgroundColour = Color.parseColor(attributes.getValue(COLOUR_KEY, "white"));
        // Must follow the colour: setOpacity rewrites the alpha byte of backgroundColour. With no
        // opacity attribute, the default keeps the alpha of the parsed colour.
        setOpacity(attributes.getValue(OPACITY_KEY, getOpacity()));
        // A View with an onClick attribute is interactive unless the interactive attribute says
        // otherwise.
        setInteractive(attributes.getValue(INTERACTIVE_KEY, attributes.getValue(ON_CLICK_KEY) != null));
        setData(attributes.getValue(DATA_KEY, null));

        // The clip attribute is the default for both axes, and clipX or clipY overrides one axis.
        boolean clip = attributes.getValue(CLIP_KEY, false);
        setClipping(attributes.getValue(CLIP_X_KEY, clip), attributes.getValue(CLIP_Y_KEY, clip));
    }

    public View(ViewController controller, View parent) {
        this(controller, parent, new Frame());
    }

    @Override
    public LoadState getLoadState() {
        return state;
    }

    /**
     * Loads only children that are still UNLOADED, so loaded children are not loaded twice. This
     * View becomes LOADED whatever its children's states.
     */
    @Override
    public void loadContent() {

        for (int i = 0; i < getChildren().size(); i++) {
            if (getChildren().get(i).getLoadState() == LoadState.UNLOADED)
                getChildren().get(i).loadContent();
        }

        state = LoadState.LOADED;
    }

    /**
     * Components are updated before renderRequired is read. With the operands swapped, a pending
     * request would short-circuit and skip the component update. The flag is cleared on return, so
     * one request yields true from one update call.
     */
    @Override
    public boolean update(double delta) {

        // Update our components. A change in any component will request this
        // view to redraw itself.
        renderRequired = components.update(delta) || renderRequired;

        if (renderRequired) {
            renderRequired = false;
            return true;
        }
        return false;
    }

    @Override
    public void draw() {
    }

    @Override
    public void unloadContent() {

        // The guard makes repeated unloads do nothing; each child applies the same guard to
        // itself.
        if (state != LoadState.UNLOADED) {

            for (int i = 0; i < getChildren().size(); i++) {
                getChildren().get(i).unloadContent();
            }

            state = LoadState.UNLOADED;
        }
    }

    /**
     * Find a View with the assigned identifier. The calling View itself is
     * included in the search.
     * @param id the id of the View that you are looking for
     * @param <T> the type of View which we expect you to receive
     * @return found View or null if not found.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getViewById(String id) {
        return getViewById(id, this);
    }

    /**
     * Search the given View and its descendants for the assigned identifier.
     */
    @SuppressWarnings("unchecked")
    protected <T extends View> T getViewById(String id, View v) {

        // Matching ignores case, and a null identifier never matches. The search is depth-first,
        // visiting this View before its children and earlier children before later ones, so the
        // first match wins. A wrong T shows up as a ClassCastException in the caller.
        if (v.identifier != null && v.identifier.equalsIgnoreCase(id))
            return (T) v;

        T ret;
        for (int i = 0; i < v.getChildren().size(); i++) {
            ret = (T) getViewById(id, v.getChildren().get(i));
            if (ret != null)
                return ret;
        }

        return null;
    }

    /**
     * Find all Views in this hierarchy whose class is exactly the given type.
     */
    public <T extends View> List<T> getViewsByType(Class<T> type) {
        return getViewsByType(type, new ArrayList<T>());
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> List<T> getViewsByType(Class<T> type, List<T> found) {

        // Exact class match; instances of subclasses of type are not collected.
        if (getClass() == type)
            found.add((T) this);

        for (int i = 0; i < children.size(); i++)
            children.get(i).getViewsByType(type, found);

        return found;
    }

    /**
     * Find all Views in this hierarchy belonging to the given group.
     */
    public <T extends View> List<T> getViewsByGroup(String group) {
        return getViewsByGroup(group, new ArrayList<T>());
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> List<T> getViewsByGroup(String group, List<T> found) {

        // Group names match ignoring case; a View with no group is never collected.
        if (this.group != null && this.group.equalsIgnoreCase(group))
            found.add((T) this);

        for (int i = 0; i < children.size(); i++)
            children.get(i).getViewsByGroup(group, found);

        return found;
    }

    /**
     * Does this View have a parent? A parent is another View object and thus
     * marks this View as a child of that View.
     * @return true if this View has a parent other than the top level window
     */
    public boolean hasParent() {
        return parent != null;
    }

    /**
     * Returns our parent object (if there is one)
     * @return this View's parent. Can be null if no parent
     */
    public View getParent() { return parent; }

    /**
     * Set this View's parent to another View. Note that this explicitly sets
     * the parent of this child, no bidirectional relationship will be introduced
     * by calling this method. Call addChild on the alternative View's children
     * if you wish for this View to be an actual child of the other View.
     * @param parent the new parent of this View
     * @return the current View
     */
    public View setParent(View parent) {
        this.parent = parent;
        return this;
    }

    /**
     * Does this View have any Views that consider it to be a parent?
     * @return true if this View has any other Views as children
     */
    public boolean hasChildren() {
        return children.size() > 0;
    }

    /**
     * Returns the list of children Views that belong to this View.
     * @return a List of Views
     */
    public List<View> getChildren() {
        return children;
    }

    /**
     * Return the child at the given index
     * @param index the index of the child
     * @return the child at this index
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getChild(int index) {
        return (T) children.get(index);
    }

    /**
     * Remove all children from this View.
     */
    public View clearChildren() {

        // removeChild takes index 0 out of the list each time, so the loop ends. Every child is
        // also unloaded.
        while (children.size() > 0)
            removeChild(children.get(0), true);
        return this;
    }

    /**
     * Adds a child to this View.
     * @param view the View to add to this View.
     */
    public View addChild(View view) {
        return addChild(view, false);
    }

    /**
     * Adds a child to this View
     * @param view the View to add to this View.
     * @param translate whether to maintain the child's position in the view controller's
     *                  window after adding it to this View.
     */
    public View addChild(View view, boolean translate) {

        // We don't allow duplicates. Duplicates make no sense in terms
        // of drawing and moving Views (do we move both the duplicates, a single
        // duplicate or something weird like removing Views that are duplicated?
        if (!children.contains(view)) {

            if (translate) {

                // Computed before reparenting, while positionInView still walks the child's old
                // parent chain. The result is in this View's content space minus margins, the same
                // terms as x and y.
                Vector2 newPosition = view.positionInView(this);
                view.x = newPosition.x;
                view.y = newPosition.y;

                // The old translation is now folded into x and y, so keeping it would apply the
                // offset twice.
                view.localTransform.resetTranslation();
            }

            // The child is appended before it leaves its old parent. The old parent removes it
            // without unloading, so its content stays loaded across the move.
            children.add(view);

            if (view.getParent() != null && view.getParent() != this) {
                view.getParent().removeChild(view, false);
            }

            // Set after the old parent's removeChild, which clears the parent field while it still
            // points at that parent.
            view.setParent(this);

            // Flags this subtree and every ancestor, so the next layout pass from the root reaches
            // the new child.
            setNeedsLayout();
        }

        return this;
    }

    /**
     * Removes a child from this View and unloads its content.
     * @param view the View to remove from this View
     * @return the current View
     */
    public View removeChild(View view) {
        return removeChild(view, true);
    }

    /**
     * Removes a child from this View.
     * @param view the View to remove from this View
     * @param unload whether to also unload the content of this View
     * @return the current View
     */
    public View removeChild(View view, boolean unload) {

        // Does nothing for a View that is not in the list. The parent field is cleared only if it
        // still points here, because setParent may have pointed it elsewhere.
        if (children.remove(view)) {
            if (view.getParent() == this)
                view.setParent(null);
            if (unload)
                view.unloadContent();
            setNeedsLayout();
        }

        return this;
    }

    /**
     * Make this View a child of another View and place it at that View's centre.
     * @param other the View to centre this View in
     * @return the current View
     */
    public View centerIn(View other) {

        // Detached without unloading, then added to other with no position translation.
        if (parent != null && parent != other)
            parent.removeChild(this, false);

        if (parent != other)
            other.addChild(this);

        // Inner width and height halved give the centre of other's content area in the terms of x
        // and y.
        x = other.getInnerWidth() / 2;
        y = other.getInnerHeight() / 2;

        localTransform.resetTranslation();

        return this;
    }

    /**
     * Return the view controller that this View knows about.
     * @return the ViewController that owns this View.
     */
    public ViewController getViewController() {
        return controller;
    }

    /**
     * Is the touched position within our touch bounds space?
     * @param touch the touched position as a Vector2
     * @return true if the touched position is within this View's touch bounds
     * @see Frame
     */
    protected boolean touchIntersects(Vector2 touch) {

        // The touch is copied into the scratch vector, so the caller's point is not changed.
        vector.copy(touch);
        ViewUtilities.CalculatePositionInView(this, vector);
        // The test area is centred at (width / 2, height / 2) and scaled by touchScale. For
        // example, width 100 with touchScale 1.2 gives a 120-wide area around the centre.
        return OverlapTester.pointInRectangle(width / 2, height / 2, width * touchScale, height * touchScale, vector.x, vector.y);
    }

    /**
     * Have we been clipped? Clipping occurs when a touch intersects some parent's
     * renderBounds but the touch itself was outside of our View area on the same
     * axis.
     * @param touch the touched position as a Vector2
     * @return true if the touched position was clipped.
     */
    protected boolean touchClipped(Vector2 touch) {

        if (!clipX && !clipY)
            return false;

        // With both axes clipped, any touch outside the scaled touch area is clipped.
        if (clipX && clipY)
            return !touchIntersects(touch);

        // A single clipped axis is tested against the unscaled 0..width or 0..height range, with
        // the edges themselves counting as inside.
        vector.copy(touch);
        ViewUtilities.CalculatePositionInView(this, vector);

        if (clipX) {

            if (vector.x < 0 || vector.x > width)
                return true;

        } else {

            if (vector.y < 0 || vector.y > height)
                return true;
        }

        return false;
    }

    /**
     * Deal with a touch event.
     * @param event the event that has occurred near this View
     * @return true if this touch event was handled by our recognizers
     */
    public boolean handleTouchEvent(Input.TouchEvent event) {

        GestureRecognizer recognizer;
        boolean handled = false;

        // Wraps to the start when recognizers were removed or the previous event ran past the end
        // of the list.
        if (currentRecognizer >= recognizers.size())
            currentRecognizer = 0;

        // Recognizers before currentRecognizer are not offered this event.
        for (int i = currentRecognizer; i < recognizers.size() && !handled; i++) {

            recognizer = recognizers.get(i);

            // Skip non-enabled recognizers
            if (!recognizer.enabled())
                continue;

            // Pass the current touch to the recognizer
            recognizer.handleTouchEvent(event);

            // If we successfully recognized a gesture or if the gesture was
            // canceled or ended, stop here.
            switch (recognizer.state()) {
                // The next recognizer gets this same event in this pass, and later events start
                // from it. i + 1 can equal the list size, which wraps to 0 on the next event.
                case CANCELLED:
                case FAILED:
                    recognizer.setState(GestureRecognizer.State.POSSIBLE);
                    currentRecognizer = i + 1;
                    handled = false;
                    break;
                // A completed gesture consumes the event, and the whole list is offered the next
                // event.
                case RECOGNIZED:
                case ENDED:
                    recognizer.setState(GestureRecognizer.State.POSSIBLE);
                    currentRecognizer = 0;
                    handled = true;
                    break;
                // continue applies to the for loop, so the next recognizer also sees the event.
                case POSSIBLE:
                    continue;
                // Any other state is a gesture in progress. Later events start at this recognizer
                // so it keeps receiving them first.
                default:
                    currentRecognizer = i;
                    handled = true;
                    break;
            }
        }

        // An absorbing View reports every touch as handled, even when no recognizer took it.
        return handled || absorb;
    }

    /**
     * Inform the View that it has gained focus, no manual sorting required.
     */
    public void gainedFocus() {
        focused = true;
    }

    /**
     * Is the View focused?
     * @return true if the View is focused
     */
    public boolean isFocused() {
        return focused;
    }

    /**
     * Mark the view as not focused.
     */
    public void lostFocus() {

        focused = false;

        // Resets every recognizer, so a gesture in progress does not carry over to the next focus.
        for (GestureRecognizer recognizer : recognizers) {
            recognizer.setState(GestureRecognizer.State.POSSIBLE);
        }
    }

    /**
     * Is this View currently visible?
     * @return true if this View will be drawn
     */
    public boolean isVisible() {
        return visible;
    }

    /**
     * Set the visibility of this View
     * @param visible whether this View will be drawn
     * @return the current View
     */
    public View setVisible(boolean visible) {
        this.visible = visible;
        return this;
    }

    /**
     * A touch event occurred at a particular position on the screen, find the View
     * that best denotes this position.
     * @param point position of the touch event
     * @return the View that we hit, this View, or null if nothing was hit
     */
    public View hitTest(Vector2 point) {

        // A clipping View that misses the touch hides its whole subtree. A non-clipping View still
        // lets its children be tested outside its own bounds.
        boolean intersects = touchIntersects(point);
        if (!intersects && touchClipped(point)) {
            return null;
        }

        View hit = null;

        // This View's own visibility only decides whether it can return itself; callers skip
        // invisible Views, as the loop does for children.
        boolean hitMe = (isInteractive() && isVisible() && intersects);

        // Later children are tested first and take precedence over earlier ones.
        for (int i = children.size() - 1; i >= 0; i--) {

            View child = children.get(i);

            if (child.isVisible()) {
                hit = child.hitTest(point);
            } else {
                hit = null;
            }

            if (hit != null)
                break;
        }

        // A hit child always wins over this View.
        return hit != null ? hit : hitMe ? this : null;
    }

    /**
     * Calculate this View's position in another View's space. If the destination
     * View is null, this will be the view controllers space.
     * @param destination the View whose space you want to get the position of.
     * @return the position of this View in the destination's space.
     */
    public Vector2 positionInView(View destination) {
        // In padded space, (width / 2 - paddingLeft, height / 2 - paddingBottom) maps to this
        // View's draw origin, its centre.
        Vector2 position = ViewUtilities.CalculatePositionInWindow(this, new Vector2(
                width / 2 - paddingLeft, height / 2 - paddingBottom));

        if (destination != null)
            ViewUtilities.CalculatePositionInView(destination, position);

        // Margins are removed so the result can be assigned straight to x and y, as addChild does
        // when translating.
        position.subtract(marginLeft, marginBottom);
        return position;
    }

    /**
     * Calculate the position of this View in the view controller's window
     * space.
     * @return the position of this View in the game's window space
     */
    public Vector2 positionInWindow() {
        return positionInView(null);
    }

    /**
     * Will this View respond to touch events?
     * @return whether we can respond to touch events
     */
    public boolean isInteractive() {
        return interactive && isVisible();
    }

    /**
     * Set whether this View can respond to touch events.
     * @param interactive whether we can respond to touch events
     * @return the current View
     */
    public View setInteractive(boolean interactive) {
        this.interactive = interactive;
        return this;
    }

    public Transform2D getLocalTransform() {
        return localTransform;
    }

    /**
     * Returns the transformation matrix for this View. This is a multiplication
     * between our parent's draw transform and this View's local transform.
     * @return the transform for this View
     */
    public Matrix3 getDrawTransform(Matrix3 out) {

        // out is rebuilt from the root on every call, so the cost grows with the View's depth. A
        // root View is offset by the window the same way a child is offset by its parent.
        if (!hasParent()) {
            Frame window = getViewController().getWindow();
            out.identity().translate(
                    x + marginLeft + window.x - window.width / 2,
                    y + marginBottom + window.y - window.height / 2);
        } else {
            // The parent's transform is filled into out first. The child's x + marginLeft is then
            // measured from the parent's padded left edge, which lies parent.width / 2 from the
            // parent's origin.
            parent.getDrawTransform(out).translate(
                    x + marginLeft + parent.paddingLeft - parent.width / 2,
                    y + marginBottom + parent.paddingBottom - parent.height / 2);
        }

        // Multiplied last, so local scaling and rotation act about this View's origin after it has
        // been positioned.
        out.mult(localTransform.getTransformMatrix());
        return out;
    }

    /**
     * Set both X and Y clipping enabled/disabled. See {@code setClipping(boolean, boolean)}.
     * @param enabled clip on both axis or no axis?
     */
    public void setClipping(boolean enabled) {
        clipY = enabled;
        clipX = enabled;
    }

    /**
     * Set whether we will clip touch events that are outside of this View even
     * if they intersect with our bounds. A clipped axis is one where the touch
     * event will not propagate past this View even if it intersects the render
     * bounds of a View higher in the hierarchy (i.e. a parent).
     * @param x clip the touch if beyond our X bounds?
     * @param y clip the touch if beyond our Y bounds?
     */
    public void setClipping(boolean x, boolean y) {
        clipX = x;
        clipY = y;
    }

    /**
     * Does this View clip touch events that intersect our renderBounds at the
     * margins?
     * @return true if we clip touches
     */
    public boolean clips() {
        return clipX || clipY;
    }

    /**
     * Does this View clip touch events that intersect our renderBounds at the
     * margins on their X axis?
     * @return true if we clip touches on the X axis
     */
    public boolean clipX() {
        return clipX;
    }

    /**
     * Does this View clip touch events that intersect our renderBounds at the
     * margins on their Y axis?
     * @return true if we clip touches on the Y axis
     */
    public boolean clipY() {
        return clipY;
    }

    public boolean needsLayout() {
        return needsLayout;
    }

    /**
     * Flags this View with all its descendants and all its ancestors, then requests a redraw of
     * this View only.
     */
    public View setNeedsLayout() {

        setNeedsLayout(this);
        setNeedsLayout(null);

        requestRender();

        return this;
    }

    /**
     * Immediately trigger all modifiers belonging to this View.
     * @return the current View
     */
    public View forceLayout() {
        triggerModifiers();
        return this;
    }

    /**
     * Triggers all modifiers belonging to this View and all of its children
     * that need layout.
     * @return the current View
     */
    public View layout() {

        // Clearing the flag first means a request made while modifiers run stays set for the next
        // pass instead of recursing.
        if (!needsLayout)
            return this;

        needsLayout = false;

        // The first pass places this View so its children lay out against its new frame. The
        // second pass after the children lets modifiers react to the children's results.
        triggerModifiers();

        for (int i = 0; i < children.size(); i++) {
            if (children.get(i).needsLayout) {
                children.get(i).layout();
            }
        }

        triggerModifiers();

        return this;
    }

    /**
     * With a View, flags this one and recurses into its children. With null, flags this one and
     * climbs to the root.
     */
    private void setNeedsLayout(View view) {

        needsLayout = true;

        if (view != null) {

            for (int i = 0; i < view.children.size(); i++) {

                view.children.get(i).setNeedsLayout(view.children.get(i));
            }

        } else if (parent != null) {
            this.parent.setNeedsLayout(null);
        }
    }

    /**
     * Sets the opacity of this View. The value passed is converted to an
     * 8-bit alpha value for the background colour.
     * @param opacity the opacity of this View.
     */
    public void setOpacity(float opacity) {
        // Truncated, then masked to 8 bits: 0.5 gives 127. Values outside 0..1 are not clamped;
        // 1.5 gives 382, masked to 126.
        int alpha = ((int) (opacity * 255)) & 0xFF;
        backgroundColour = ((alpha << 24) | (backgroundColour & 0xFFFFFF));
    }

    /**
     * What is the opacity of this View? This is the opacity of the background.
     * @return the opacity of this View's background colour.
     */
    public float getOpacity() {
        // >>> keeps the alpha unsigned, so 255 reads as 1.0 and 127 as about 0.498.
        return (backgroundColour >>> 24) / 255.0f;
    }

    @Override
    public int getColour() {
        return backgroundColour;
    }

    @Override
    public void setColour(int colour) {
        // Replaces the alpha too, so this also sets the opacity.
        this.backgroundColour = colour;
    }

    /**
     * Mark all gesture recognizers associated with this View and all of its children as ignoring the slop
     * (limit for a movement to be a scroll event).
     * @param ignore whether this View and its children should ignore the slop
     */
    public void setIgnoreSlop(boolean ignore) {

        for (int i = 0; i < recognizers.size(); i++)
            recognizers.get(i).ignoreSlop(ignore);

        for (int i = 0; i < getChildren().size(); i++)
            getChild(i).setIgnoreSlop(ignore);
    }

    /**
     * Applies all modifiers belonging to this View, relative to its parent or,
     * if it has none, the window.
     */
    protected void triggerModifiers() {

        if (modifiers == null)
            return;

        // Frame-typed local that shadows the field, so root Views use the controller's window as
        // their reference frame.
        Frame parent = this.parent;
        if (parent == null)
            parent = controller.getWindow();

        // Size is read once, so a modifier added while modifiers are applied is not applied in
        // this pass.
        int size = modifiers.size();
        for (int i = 0; i < size; i++) {
            modifiers.get(i).apply(this, parent, getChildren());
        }
    }

    /**
     * Immediately clear all modifiers belonging to this View.
     * @return the cleared View
     */
    public View clearModifiers() {

        if (modifiers != null)
            modifiers.clear();

        return this;
    }

    /**
     * Convert the input's scroll slop distance from pixels to world space.
     * @return the slop distance in world coordinates.
     */
    public float slopDistance() {
        return getViewController().getCamera().pixelToWorld(
                getViewController().getGame().getInput().getScaledScrollSlop());
    }

    /**
     * Add a new Modifier to this View and trigger a layout request.
     * @param modifier the modifier to add to this View
     */
    public View addModifier(Modifier modifier) {

        if (modifiers == null)
            modifiers = new ArrayList<Modifier>();

        modifiers.add(modifier);
        // Application order follows the modifiers' own ordering, not insertion order. The sort is
        // stable, so equal modifiers keep their insertion order.
        Collections.sort(modifiers);

        setNeedsLayout();

        return this;
    }

    /**
     * Is there a Modifier of the requested type belonging to this View.
     * @param type the class of the requested type
     * @return true if a modifier of this type is attached to this View
     */
    public boolean hasModifier(Class<? extends Modifier> type) {

        if (modifiers == null)
            return false;

        for (int i = 0; i < modifiers.size(); i++)
            if (type.isInstance(modifiers.get(i)))
                return true;

        return false;
    }

    /**
     * Remove any modifiers belonging to this View of the same type passed.
     * @param modifier the modifier type to remove from this View
     */
    public void removeModifier(Class<? extends Modifier> modifier) {

        if (modifiers == null)
            return;

        Iterator<Modifier> it = modifiers.iterator();

        while (it.hasNext()) {

            Modifier m = it.next();

            if (modifier.isInstance(m))
                it.remove();
        }
    }

    /**
     * Attaches a Template to this View.
     * @param template the template to attach to this View
     * @return the first View added as a child by the template, or null if none was added
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T attach(Template template) {

        // A local that shadows the children field. It relies on the template appending, so the
        // first new child sits at the old count.
        int children = this.children.size();

        template.attach(this);

        // This indicates that a new child has been added
        if (children < this.children.size())
            return (T) this.children.get(children);

        return null;
    }

    /**
     * Attaches a Template to this View and moves the attached View to the given index.
     * @param template the template to attach to this View
     * @param index the position the attached View should take among the children
     * @param clear whether to replace the child currently at this index
     * @return the attached View
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T attach(Template template, int index, boolean clear) {

        T view = attach(template);
        // An index at or past the last position leaves the View where attach appended it.
        if (children.size() - 1 <= index)
            return view;

        removeChild(view, false);
        // removeChild cleared the parent field, so it is set again before reinsertion.
        view.setParent(this);

        // The replaced View is unloaded and dropped from the list.
        if (clear) {
            View oldView = children.get(index);
            oldView.unloadContent();
            children.set(index, view);
        } else
            children.add(index, view);

        setNeedsLayout();

        return view;
    }

    /**
     * Add a new gesture recognizer to this View. If this recognizer already
     * belongs to this View then it will be replaced.
     * @param recognizer the recognizer to add
     * @return the modified View
     */
    public View addRecognizer(GestureRecognizer recognizer) {

        // Removing first prevents duplicates; re-adding a recognizer moves it to the end of the
        // order.
        removeRecognizer(recognizer);
        recognizers.add(recognizer);

        return this;
    }

    /**
     * Return how many gesture recognizers this View owns.
     * @return the number of gesture recognizers owned by this View
     */
    public int recognizerCount() {
        return recognizers.size();
    }

    /**
     * Remove a gesture recognizer from this View.
     * @param recognizer the recognizer to remove
     * @return the modified View
     */
    public View removeRecognizer(GestureRecognizer recognizer) {
        recognizers.remove(recognizer);
        return this;
    }

    /**
     * Remove all recognizers of this type and subtypes.
     * @param type the type of the recognizer to remove from this View.
     */
    public View removeRecognizer(Class<? extends GestureRecognizer> type) {

        GestureRecognizer recognizer;
        Iterator<GestureRecognizer> it = recognizers.iterator();

        while (it.hasNext()) {

            recognizer = it.next();

            if (type.isInstance(recognizer)) {
                it.remove();
            }
        }

        return this;
    }

    public void clearRecognizers() {
        recognizers.clear();
    }

    /**
     * Store an animation under the given id.
     * @param id the id of the animation
     * @param animation the animation to store
     */
    public void addAnimation(String id, Animation animation) {
        // Storing under an existing id replaces the previous animation.
        animations.put(id, animation);
    }

    /**
     * Return the animation stored under the given id.
     * @param id the id of the animation
     * @return the animation, or null if none is stored under this id
     */
    public Animation getAnimation(String id) {
        return animations.get(id);
    }

    /**
     * Set a group of Views to be visible or hidden.
     * @param views collection of Views to update
     * @param visibility true if these views should be visible
     */
    public static <V extends View> void setVisibility(List<V> views, boolean visibility) {

        for (int i = 0; i < views.size(); i++)
            views.get(i).setVisible(visibility);
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
        // A View collected while still loaded unloads itself and its children.
        if (state != LoadState.UNLOADED)
            unloadContent();
    }

    public Object getData() {
        return data;
    }

    public View setData(Object data) {
        this.data = data;
        return this;
    }

    /**
     * Request a redraw the next time this View's update method is called.
     */
    protected void requestRender() {
        // Consumed by the next update call, which returns true once.
        renderRequired = true;
    }

    @Override
    public void register(IComponent component) {
        components.add(component);
    }

    @Override
    public void unregister(IComponent component) {
        components.remove(component);
    }
}
