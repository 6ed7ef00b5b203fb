/*
 * Receives components as Component.setEnabled turns them on and off.
 */
package ie.ralvolin.game.component;

public interface IComponentManager {
	void register(IComponent component);
	void unregister(IComponent component);
}
