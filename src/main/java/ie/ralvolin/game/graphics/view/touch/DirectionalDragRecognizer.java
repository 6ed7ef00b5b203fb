/*
 * Restricts a drag to one direction. The gesture only activates if the first move at least
 * slopDistance from the start lands inside the triangle formed by the start point and two anchor
 * points, with both touch points converted to window coordinates. Until then, moves are ignored. A
 * failed test sets FAILED and clears the pointer, so tracking restarts from the next move. After
 * activation it forwards onDrag like DragRecognizer, using the inherited position vectors and
 * publisher but keeping its own pointer. circleCheckTrigonometric and ellipseCheck are further
 * region tests that take the same arguments.
 */
package ie.ralvolin.game.graphics.view.touch;

import ie.ralvolin.game.core.input.Input;
import ie.ralvolin.game.core.logging.Logger;
import ie.ralvolin.game.graphics.geometry.OverlapTester;
import ie.ralvolin.game.graphics.geometry.Vector2;
import ie.ralvolin.game.graphics.view.View;
import ie.ralvolin.game.graphics.view.ViewUtilities;

public class DirectionalDragRecognizer extends DragRecognizer { 
	
	/**
	 * Start point shifted by half the view size and converted with CalculatePositionInWindow, the
	 * same treatment each tested move gets, so both points are compared against the anchors in one
	 * space.
	 */
	private Vector2 initialWorld = new Vector2();
	private Vector2 anchor1 = new Vector2();
	private Vector2 anchor2 = new Vector2();
	
	/**
	 * True once the direction test has passed; only then are moves sent to onDrag. It is cleared
	 * on every start and every end.
	 */
	private boolean activated = false;
	
	/**
	 * This field is separate from DragRecognizer's private pointer. A value of -1 means no gesture
	 * is tracked, and the next down or move event starts one.
	 */
	private int pointer = -1;
	
	private View view = null;

	/**
	 * When false, the triangle test is skipped and any move past the slop activates the drag.
	 */
	private boolean check = true;
	
	/*
	 *                 * Anchor Point 1      


              Drag For Activation
                 /
                /
               /
     ---------.----------Touch Down Point
               \
                \
                 * Anchor Point 2        
	 * 
	 */
	
	public DirectionalDragRecognizer(View view, DragEventListener listener, Vector2 anchor1, Vector2 anchor2) {
		
		super(view, listener);
		
		this.anchor1 = new Vector2(anchor1);
		this.anchor2 = new Vector2(anchor2);
		
		this.view = view;
		
		ignoreSlop(false);
		
	}

	public void setShouldCheckDirection(boolean check) {
		
		this.check = check;
		
	}

	@Override
	public void handleTouchEvent(Input.TouchEvent event) {
		
		// While a gesture is tracked, moves from other pointers are dropped without touching
		// state; downs and ups from any pointer still go through.
		if (pointer != -1 && event.type == Input.TouchEvent.TOUCH_DRAG && event.pointer != pointer) {
			return;
		}
		
		current.copy(event);
		
		 if (event.type == Input.TouchEvent.TOUCH_DOWN || (pointer == -1 && event.type == Input.TouchEvent.TOUCH_DRAG)) {
			
			initialWorld.copy(initial.copy(previous.copy(event)));
			
			initialWorld.add(view.width / 2.0F, view.height / 2.0F);
			ViewUtilities.CalculatePositionInWindow(view, initialWorld);
			
			activated = false;
			
			pointer = event.pointer;
			
			setState(State.BEGAN);
			
			
		} else if (event.type != Input.TouchEvent.TOUCH_DRAG) {
			
			// Only an activated drag reaches CHANGED, so a release before activation ends FAILED
			// with no onDragEnd.
			if (state == State.CHANGED) {
				
				for (DragEventListener listener : getDragEventPublisher().getListeners()) {
					
					listener.onDragEnd(this);
					
				}
				
				setState(State.ENDED);
				
			} else {
				
				setState(State.FAILED);
				
			}
			
			pointer = -1;
			activated = false;
			
		} else {
			 
			 // Direction is judged once, on the first TOUCH_DRAG at or past the slop from the
			 // start point. ignoreSlop is not consulted here.
			 if (!activated && current.distance(initial) >= slopDistance && state == State.BEGAN) {

				Vector2 eventWorld = new Vector2(event);
				eventWorld.add(view.width / 2.0F, view.height / 2.0F);
				ViewUtilities.CalculatePositionInWindow(view, eventWorld);
				
				if (check && !triangleCheck(initialWorld, eventWorld)) {
					
					setState(State.FAILED);
					// With pointer at -1, the next move of any pointer counts as a new start at
					// that position and puts the state back to BEGAN.
					pointer = -1;
					
				} else {
				
					// State is already BEGAN here, as the test above requires, so this sends
					// nothing; listeners next see BEGAN to CHANGED after onDragStart.
					setState(State.BEGAN);
	
					
					for (DragEventListener listener : getDragEventPublisher().getListeners()) {
						
						listener.onDragStart(this, event);
						
					}
					
					setState(State.CHANGED);
					activated = true;
					
				}
			
			} else if (state == State.CHANGED && activated) {
				
				for (DragEventListener listener : getDragEventPublisher().getListeners()) {
					
					listener.onDrag(this, previous, current);
					
				}
				
			}
		}		

		previous.copy(event);
		
	}
	
	/*
	 *                 * Anchor Point 1      
                      \
                       \
                        \
    Initial Pos. *--------------- Check Pos.
                        /
                       /
                      /                
               *  Anchor Point 2        
	 * 
	 */
	
	protected boolean triangleCheck(Vector2 initial, Vector2 current) {
	
		return OverlapTester.pointInTriangle(initial, anchor1, anchor2, current);
	
	}
	
	/**
	 * Picks a reference anchor by comparing the ratio of start distances with the ratio of current
	 * distances to the two anchors. It then works in vectors relative to the other anchor, builds
	 * a circle from the start's projection onto the anchor line, and tests the touch against it.
	 * If ial2 is 0, the float division gives infinity or NaN instead of throwing, the comparison
	 * is false, and the else branch is used.
	 */
	protected boolean circleCheckTrigonometric(Vector2 initial, Vector2 current) {
		
		Vector2 scratch = new Vector2();
		
		float ial1 = initial.subtract(anchor1, scratch).length();
		float ial2 = initial.subtract(anchor2, scratch).length();
		
		float cal1 = current.subtract(anchor1, scratch).length();
		float cal2 = current.subtract(anchor2, scratch).length();
		
		Vector2 anchor, point, touch;
		
		if (ial1/ial2 < cal1/cal2) {
			
			anchor = new Vector2(anchor1.subtract(anchor2, scratch));
			point = new Vector2(initial.subtract(anchor2, scratch));
			touch = new Vector2(current.subtract(anchor2, scratch));
			
			Logger.debug("DDR", "Using Anchor 1");
		
		} else {
			
			anchor = new Vector2(anchor2.subtract(anchor1, scratch));
			point = new Vector2(initial.subtract(anchor1, scratch));
			touch = new Vector2(current.subtract(anchor1, scratch));
			
			Logger.debug("DDR", "Using Anchor 2");
			
		}
		
		float projection = (float)(Math.cos(Math.toRadians(point.angle(anchor))) * point.length());
				
		anchor.multiply(projection / anchor.length(), scratch);
		
		Vector2 line = point.subtract(scratch, new Vector2());
		
		float h = anchor.subtract(point, scratch).length();
	
		float angle = (float)Math.toDegrees(Math.acos(line.length() / h));
		float radius = (float)((h/2)/Math.cos(Math.toRadians(angle)));
			
		Vector2 center = point.add(line.multiply(radius / line.length(), scratch));
		
		Logger.debug("DDR", "Angle Between Initial and Anchor: " + angle);
		Logger.debug("DDR", "Circle at " + center.x + ", " + center.y + " - Radius " + radius);
		Logger.debug("DDR", "Touch Point at " + touch.x + ", " + touch.y);
		
			
		return OverlapTester.pointInCircle(center.x, center.y, radius, touch.x, touch.y);
			
	}
	
	/**
	 * Uses the x and y distances from the chosen anchor to the start as the two axis values passed
	 * to pointInEllipse. The point passed with them takes the start's x and the anchor's y when
	 * the start's x lies strictly between the anchors' x values, and otherwise the anchor's x and
	 * the start's y. Example: with anchors (0,0) and (10,0), start (4,6) and anchor (0,0) chosen,
	 * that gives a1 4, a2 6 and point (4,0).
	 */
	protected boolean ellipseCheck(Vector2 initial, Vector2 current) {
		
		Vector2 scratch = new Vector2();
		
		float ial1 = initial.subtract(anchor1, scratch).length();
		float ial2 = initial.subtract(anchor2, scratch).length();
		
		float cal1 = current.subtract(anchor1, scratch).length();
		float cal2 = current.subtract(anchor2, scratch).length();
		
		Vector2 anchor;
		
		if (ial1/ial2 < cal1/cal2) {
			
			anchor = anchor1;
			
			Logger.debug("DDR", "Using Anchor 1");
			
		} else {
			
			anchor = anchor2;
			
			Logger.debug("DDR", "Using Anchor 2");
			
		}
		
		float a1 = Math.abs(anchor.x - initial.x);
		float a2 = Math.abs(anchor.y - initial.y);
		
		float x, y;
		
		if ((initial.x > anchor1.x && initial.x < anchor2.x) ||
			(initial.x < anchor1.x && initial.x > anchor2.x)) {
			
			x = initial.x;
			y = anchor.y;
		
		} else {
			
			x = anchor.x;
			y = initial.y;
			
		}
		
		Logger.debug("DDR", "Ellipse Anchored at " + x + ", " + y);
		
		return OverlapTester.pointInEllipse(current, a1, a2, x, y);
		
	}
	
}
