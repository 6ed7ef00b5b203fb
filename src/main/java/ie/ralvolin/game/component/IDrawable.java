/*
 * Content lifecycle for renderables; ComponentList treats a true update result as needing a
 * redraw.
 */
package ie.ralvolin.game.component;

public interface IDrawable {
	public enum LoadState {
		UNLOADED,
		LOADED
	}
	
	void loadContent();
	boolean update(double delta);
	void draw();
	void unloadContent();
	LoadState getLoadState();
}
