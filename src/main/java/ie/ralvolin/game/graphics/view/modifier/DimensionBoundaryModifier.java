package ie.ralvolin.game.graphics.view.modifier;

import ie.ralvolin.game.graphics.view.Frame;

import java.util.List;

/**
 * Clamps the frame's width and height between minimum and maximum bounds. A negative bound means
 * unbounded. Order 6 runs it after the match and wrap modifiers (5), which set the sizes it
 * clamps. Position and children are left unchanged.
 */
public class DimensionBoundaryModifier extends Modifier {

	public static final int ORDER = 6;

	private float minWidth, minHeight, maxWidth, maxHeight;

	public DimensionBoundaryModifier(float minWidth, float minHeight, float maxWidth, float maxHeight) {
		super(ORDER);
		this.minWidth = minWidth;
		this.minHeight = minHeight;
		this.maxWidth = maxWidth;
		this.maxHeight = maxHeight;
	}

	@Override
	public void apply(Frame current, Frame parent, List<? extends Frame> children) {

		// The minimum is applied first, so when min > max the maximum wins.
		if (minWidth >= 0 && current.width < minWidth) current.width = minWidth;
		if (maxWidth >= 0 && current.width > maxWidth) current.width = maxWidth;

		if (minHeight >= 0 && current.height < minHeight) current.height = minHeight;
		if (maxHeight >= 0 && current.height > maxHeight) current.height = maxHeight;

	}

}
