/*
 * Moves the frame to a given position in its parent's child list, or to the end for END_INDEX.
 * Nothing happens unless both frames are Views, or when the frame already sits at that index.
 */
package ie.ralvolin.game.graphics.view.modifier;

import ie.ralvolin.game.graphics.view.Frame;
import ie.ralvolin.game.graphics.view.View;

import java.util.List;

public class IndexModifier extends Modifier {

	public static final int END_INDEX = -1;
	
	public static final int ORDER = 10000;
	
	private int index = 0;
	
	public IndexModifier(int index) {
		super(ORDER);
		this.index = index;
	}
	
	@Override
	public void apply(Frame current, Frame parent, List<? extends Frame> children) {
		if(!(current instanceof View) || !(parent instanceof View)) {
			return;
		}
		
		View c = (View)current;
		View p = (View)parent;
		
		int currentIndex = p.children.indexOf(c);
		
		if(currentIndex == this.index) {
			return;
		}
		
		if(this.index == END_INDEX) {
			if(currentIndex != (p.children.size() - 1)) {
				p.children.remove(c);
				p.children.add(c);
			}
		} else {
			
			p.children.remove(c);
			// The frame is removed first, so an index past the shortened list appends it.
			if(this.index >= p.children.size()) {
				p.children.add(c);
			} else {
				p.children.add(this.index, c);
			}
			
		}
		
	}
	
}
