/*
 * Wraps a parsed LayoutElement tree as an Asset whose root can be read, replaced or cleared.
 */
package ie.ralvolin.game.graphics.layout;

import ie.ralvolin.game.asset.Asset;

public class LayoutAsset extends Asset {

	private LayoutElement root;

	public LayoutAsset(LayoutElement root) {
		super();
		
		this.root = root;
	}

	@Override
	public void unload() {
		// After unload, getRoot returns null until setRoot supplies a tree.
		root = null;
	}

	public void setRoot(LayoutElement root) {
		this.root = root;
	}

	public LayoutElement getRoot() {
		return root;
	}

	@Override
	public boolean isLoaded() {
		return true;
	}

}
