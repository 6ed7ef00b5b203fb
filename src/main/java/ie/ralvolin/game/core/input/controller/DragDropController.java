package ie.ralvolin.game.core.input.controller;

import ie.ralvolin.game.core.logging.Logger;
import ie.ralvolin.game.core.utilities.Publisher;
import ie.ralvolin.game.graphics.geometry.Matrix3;
import ie.ralvolin.game.graphics.geometry.Vector2;
import ie.ralvolin.game.graphics.view.View;
import ie.ralvolin.game.graphics.view.ViewUtilities;
import ie.ralvolin.game.graphics.view.touch.DragRecognizer;

import java.util.ArrayList;
import java.util.List;

/**
 * A Controller to Manage Drag & Drop Events using View Objects and DragRecognizers
 *
 */
public class DragDropController implements DragRecognizer.DragEventListener {
    /**
     * Tag for Logger
     */
    public static final String TAG = "DragDropController";
    
    /**
     * The Current Drop Target
     */
    private View currentDropTarget;
    
    /**
     * The Percentage of Overlap Expected between a Target for it to be
     * Considered for a Drop Target (Defaults to 100%)
     */
    private float overlapFactor = 1f;
    
    /**
     * List of Drop Targets
     */
    private List<View> dropTargets;
    
    /**
     * Listener Interface for Changes in the State of the Drag
     * Event.
     *
     */
    public interface Listener {
        
        /**
         * Event Fired When Drag Starts
         * 
         * @param controller The Controller Which Generated the Event
         * @param dragged The View Which is Being Dragged
         */
        public void onDragStart(DragDropController controller, View dragged);
        
        /**
         * Event Fired When View is Dragged Onto Drop Target
         * 
         * @param controller The Controller Which Generated the Event
         * @param dragged The View Which is Being Dragged
         * @param target The View Which is the Drop Target
         */
        public void onViewDraggedOntoDropTarget(DragDropController controller, View dragged, View target);
        
        /**
         * Event Fired When View is Dragged Away From Drop Target
         * 
         * @param controller The Controller Which Generated the Event
         * @param dragged The View Which is Being Dragged
         * @param target The View Which is the Drop Target
         */
        public void onViewDraggedAwayFromDropTarget(DragDropController controller, View dragged, View target);
        
        /**
         * Event Fired When the View is Released Over the Drop Target
         * 
         * @param controller The Controller Which Generated the Event
         * @param dragged The View Which is Being Dragged
         * @param target The View Which is the Drop Target
         */
        public void onViewReleasedInsideDropTarget(DragDropController controller, View dragged, View target);
        
        /**
         * Event Fired When the View is Released Outside of the Drop
         * Target
         * 
         * @param controller The Controller Which Generated the Event
         * @param dragged The View Which is Being Dragged
         */
        public void onViewReleasedOutsideDropTarget(DragDropController controller, View dragged);
        
    }

    /**
     * The Event Publisher
     */
    private Publisher<Listener> publisher;
    
    /**
     * The Drag Recognizer to Monitor
     */
    private DragRecognizer recognizer;
    
	/**
	 * The View to Manipulate When Changes in the Recognizer Occur
	 */
	private View view;

	/**
	 * The Root View for the Hierarchy
	 */
	private View root;

	/**
	 * The View's Parent, Scene or Otherwise
	 */
	private View parent;

	/**
	 * Whether or Not the View Should Be Returned to Its Parent
	 * After a Drag is Released
	 */
	private boolean returnToParent;

	/**
	 * Matrix for Calculating Local Movement Translation
	 */
	private Matrix3 local;
	
	/**
	 * Vector for Translations
	 */
	private Vector2 vector;
    
    /**
     * Default Constructor for a Drag Drop Controller
     *
     * @param recognizer The DragRecognizer to Monitor
     * @param view The View to Control
     */
    public DragDropController(DragRecognizer recognizer, View view) {
        // Dragged views return to their parent by default; setReturnToParent can turn this off.
        publisher = new Publisher<Listener>();
        returnToParent = true;

        // Setup Matrix for Use
        local = new Matrix3();

        // Setup Vector for Use
        vector = new Vector2();
        
        // Set Recognizer
        this.recognizer = recognizer;

        // Set View
        this.view = view;

        // Generate Drop Targets List
        dropTargets = new ArrayList<View>();

        // Set Parent and Root
        root = view;
        // The parent is captured once, before any drag reparents the view to the root, so
        // onDragEnd can return the view here. If it were read later it would be the root.
        parent = view.getParent();
        // Walks up to the top-most ancestor. A view with no parent becomes its own root, and
        // onDragStart then skips the reparenting.
        while (root.getParent() != null) {
            root = root.getParent();
        }

        // Listen for Events from the Recognizer
		setEnabled(true);
    }
	
	/**
	 * Enable & Disable the Drag Drop Controller
	 * 
	 * @param enabled The State of the Controller
	 */
	public void setEnabled(boolean enabled) {
		// Registration is what connects the recognizer to this controller; while unregistered, no
		// drag callbacks arrive.
		if (enabled) recognizer.getDragEventPublisher().registerListener(this);
		else recognizer.getDragEventPublisher().unregisterListener(this);
	}

	/**
	 * Enable or Disable Returning the View to Its Parent After a Drag
	 * 
	 * @param returnToParent Whether the View Returns to Its Parent
	 */
	public void setReturnToParent(boolean returnToParent) {
		this.returnToParent = returnToParent;
	}
    
    /**
     * Get the View's Drop Targets
     *
     * @return View's Drop Targets
     */
    public List<View> getDropTargets() {
        // This is the live list, so adding to it adds drop targets.
        return dropTargets;
    }
    
    /**
     * Set the View's Drop Targets
     *
     * @param targets The Drop Targets for the View
     */
    public void setDropTargets(List<View> targets) {
        // The list is stored by reference, not copied, so later edits by the caller affect the
        // next intersection test. It must not be null, because every onDrag iterates it.
        dropTargets = targets;
    }
    
    /**
     * Get the Overlap Factor where 1.0 (the default) means
     * an overlap of 100% is required
     * 
     * @return overlapFactor
     */
    public float getOverlapFactor() {
        return overlapFactor;
    }
    
    /**
     * Set the Overlap Factor
     * 
     * @param factor (where 1.0 is 100%)
     */
    public void setOverlapFactor(float factor) {
        // The factor goes to ViewUtilities.OverlapViews unchanged and is not range-checked here.
        overlapFactor = factor;
    }
    
    /**
     * Get the Event Publisher
     *
     * @return Generic Publisher with this <DragDropController.Listener> Interface
     */
    public Publisher<Listener> getPublisher() {
        return publisher;
    }
    
    /**
     * Get the Drag Recognizer
     *
     * @return The Recognizer Which Implements DragEvents
     */
    public DragRecognizer getRecognizer() {
        return recognizer;
    }
    
    /**
     * Method to Test Target Views for Intersection with the View. Returns
     * View Which has the Smallest Hypotenuse From Its Location.
     */
    protected View targetIntersectionTest() {
        // Returns the overlapping target whose window position is nearest the dragged view's
        // window position. With the strict "<", a tie keeps the earlier target in the list.
        // Returns null for an empty list or when nothing overlaps. The initial min of 0 is never
        // compared, because the first match is taken through the temp == null check.
        View temp = null;
        Vector2 current = view.positionInWindow();
        double min = 0, hyp;
        
        for (int i = 0; i < dropTargets.size(); i++) {
            if (ViewUtilities.OverlapViews(view, dropTargets.get(i), overlapFactor) == true) {
                Vector2 target = dropTargets.get(i).positionInWindow();
                hyp = current.distance(target);
                if (temp == null || hyp < min) {
                    temp = dropTargets.get(i);
                    min = hyp;
                }
            }
        }
        
        return temp;
    }

    /**
     * @see DragRecognizer.DragEventListener#onDragStart(DragRecognizer, Vector2)
     */
    public void onDragStart(DragRecognizer recognizer, Vector2 coordinates) {
        Logger.debug(TAG, "onDragStart");

        // Dispatch to Listeners
        for (int i = 0; i < publisher.getListeners().size(); i++) publisher.getListener(i).onDragStart(this, this.view);

        // Listeners are notified before this reparenting, so they still see the view in its
        // original parent. A view that is itself the root is not added to itself.
        if (view != null && root != null && view != root) {
            // Bring the Dragged View to the Root (so as to be in the top level group)
            root.addChild(view, true);
        }
        
    }

    /**
     * @see DragRecognizer.DragEventListener#onDrag(DragRecognizer, Vector2, Vector2)
     */
    public void onDrag(DragRecognizer recognizer, Vector2 previous, Vector2 current) {
    	// Ensure View is Valid
        if (view != null) {

        	// Put current into the vector and mutate it to the
        	// transformed position
        	vector.copy(current);
        	// The current drag vector is multiplied by a copy of the view's local transform with
        	// its translation zeroed. Only the linear part applies to it before it is used as the
        	// translation step. The view's own transform is not modified by the copy.
        	local.copy(view.localTransform.getTransformMatrix()).setTranslation(0f, 0f).mult(vector);

        	// Now translate the View
        	view.localTransform.translate(vector.x, vector.y);
        	
            // Test for Intersection of Target Views
            View temp = targetIntersectionTest();

            // Leaving fires before entering, so listeners see the old target released before the
            // new one is claimed. It also fires when the view leaves all targets (temp is null).
            if (temp != currentDropTarget && currentDropTarget != null) {
                Logger.debug(TAG, "onViewDraggedAwayFromDropTarget");
                // Dispatch to Listeners
                for (int i = 0; i < publisher.getListeners().size(); i++) {
                    publisher.getListener(i).onViewDraggedAwayFromDropTarget(this, view, currentDropTarget);
                }
            }
            
            // Fires only when the target changes. Staying over the same target across several
            // drags produces no repeat events.
            if (temp != null && currentDropTarget != temp) {
                Logger.debug(TAG, "onViewDraggedOntoDropTarget");
                // Dispatch to Listeners
                for (int i = 0; i < publisher.getListeners().size(); i++) {
                    publisher.getListener(i).onViewDraggedOntoDropTarget(this, view, temp);
                }
            }
            
            // Update Current Drop Target
            currentDropTarget = temp;
        }
    }

    /**
     * @see DragRecognizer.DragEventListener#onDragEnd(DragRecognizer)
     */
    public void onDragEnd(DragRecognizer recognizer) {
        // Bring the Dragged View Back to Its Parent
        if (parent != null && returnToParent) {
         	// The view is returned to its parent before the release events are dispatched, so
         	// listeners see it back in the hierarchy and may move it into the target. It is
         	// returned whether or not it was dropped on a target.
         	parent.addChild(this.view, true);
        }
        
        // The release outcome depends on the target found by the last onDrag, not on a fresh
        // intersection test at release time.
        if (currentDropTarget != null) {
            // Dispatch to Listeners
            Logger.debug(TAG, "onViewReleasedInsideDropTarget");
            for (int i = 0; i < publisher.getListeners().size(); i++) {
                publisher.getListener(i).onViewReleasedInsideDropTarget(this, this.view, currentDropTarget);
            }
        } else {
            // Dispatch to Listeners
            Logger.debug(TAG, "onViewReleasedOutsideDropTarget");
            for (int i = 0; i < publisher.getListeners().size(); i++) {
                publisher.getListener(i).onViewReleasedOutsideDropTarget(this, this.view);
            }
        }
        
        // Reset Current Drop Target
        currentDropTarget = null;
    }

}
