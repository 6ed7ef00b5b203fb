/*
 * Base for the row and column layouts, holding the gravity bit mask and the reverse flag that
 * their apply methods read on every call.
 */
package ie.ralvolin.game.graphics.view.modifier;

public abstract class LayoutModifier extends Modifier {
	
	protected int gravity;
	
	protected boolean reverse;
	
	public LayoutModifier(int gravity, boolean reverse, int order) {
		super(order);
		this.gravity = gravity;
		this.reverse = reverse;
	}
	
	public int getGravity() {
		return this.gravity;
	}
	
	public void setGravity(int gravity) {
		this.gravity = gravity;
	}
	
	public boolean isReversed() {
		return this.reverse;
	}
	
	public void setReversed(boolean reverse) {
		this.reverse = reverse;
	}
	
}
