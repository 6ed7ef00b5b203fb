package ie.ralvolin.game.component;

/**
 * Interface for basic game component can be updated
 * */
public interface IComponent extends Comparable<IComponent> {
	int getUpdateOrder();
	/**
	 * Returns true when a redraw is needed; ComponentList combines these.
	 */
	boolean update(double delta);
	boolean isEnabled();
}
