/*
 * Base for layout steps: each step carries an order number, compareTo sorts steps by ascending
 * order, and apply adjusts a frame using its parent and children.
 */
package ie.ralvolin.game.graphics.view.modifier;

import ie.ralvolin.game.graphics.view.Frame;

import java.util.List;

public abstract class Modifier implements Comparable<Modifier> {

	private int order;
	
	public Modifier(int order) {
		this.order = order;
	}
	
	public int getOrder() {
		return this.order;
	}
	
	@Override
	public int compareTo(Modifier other) {
		return (this.order - other.order);
	}
	
	public abstract void apply(Frame current, Frame parent, List<? extends Frame> children);
	
}
