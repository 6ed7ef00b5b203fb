/*
 * Loads a layout asset into a tree of Views, then updates, draws and routes touch input through
 * that tree as a drawable component. The first loadContent fetches the asset through the
 * controller's asset context and builds it with the LayoutConstructor, then notifies listeners;
 * later calls forward to the already-built layout. update walks every view and carries a redraw
 * flag downward, then runs any pending layout pass. draw recurses with per-node transforms and
 * clipping frames, and touch handling keeps, for each pointer, the view that last accepted its
 * events.
 */
package ie.ralvolin.game.graphics.layout;

import ie.ralvolin.game.asset.decoder.AssetDecoder;
import ie.ralvolin.game.asset.decoder.LayoutDecoder;
import ie.ralvolin.game.component.DrawableComponent;
import ie.ralvolin.game.core.input.Input;
import ie.ralvolin.game.core.logging.Logger;
import ie.ralvolin.game.core.utilities.Publisher;
import ie.ralvolin.game.gamescreen.ViewController;
import ie.ralvolin.game.graphics.GraphicsContext;
import ie.ralvolin.game.graphics.geometry.Matrix3;
import ie.ralvolin.game.graphics.view.View;
import ie.ralvolin.game.graphics.view.Window;

import java.util.List;

public class LayoutManager extends DrawableComponent {
	
	private static final String TAG = "Layout Manager";

	public static interface LayoutListener {

		public void onLayoutConstructed(LayoutManager manager, Layout layout);

		public void onLayoutLoaded(LayoutManager manager, Layout layout);

	}

	public static int MAX_POINTERS = 20;

	protected GraphicsContext graphics;

	protected Layout layout;
	protected Window window;

	/**
	 * Indexed directly by the pointer id of each touch event, so pointer ids must stay below
	 * MAX_POINTERS.
	 */
	protected View[] activePointers = new View[MAX_POINTERS];

	/**
	 * Scratch matrices overwritten for every node drawn and every view tried by touch handling.
	 */
	private Matrix3 transform = new Matrix3(), inverse = new Matrix3();

	private boolean absorbTouchEvents = true;

	/**
	 * Pointer of the most recent touch, which refocus uses; -1 after a captured view refuses an
	 * event.
	 */
	private int currentPointer = -1;

	private Publisher<LayoutListener> publisher = new Publisher<LayoutListener>();

	private boolean disposeOnUnload = false;

	private ViewController controller;

	protected String layoutAsset;
	protected AssetDecoder decoder;
	protected LayoutConstructor constructor;

	public LayoutManager(ViewController parent, String layout) {
		super(parent, true, Integer.MAX_VALUE);
		this.controller = parent;
		this.layoutAsset = layout;
		this.decoder = new LayoutDecoder();
		this.constructor = new LayoutConstructor(parent);
		transform = new Matrix3();
	}

	public LayoutManager(ViewController parent){
		this(parent, null);
	}

	public void setDecoder(AssetDecoder decoder){
		this.decoder = decoder;
	}

	public AssetDecoder getDecoder(){
		return this.decoder;
	}

	public LayoutConstructor getConstructor(){
		return this.constructor;
	}

	@Override
	public void loadContent() {

		/*** If an asset has not yet been loaded, instantiate related
		 *** Views via the LayoutConstructor ***/
		if(layoutAsset != null && layout == null){
			// Window and graphics are captured only here, so draw and clipping rely on this first
			// loadContent having run.
			this.window = ((ViewController) super.getManager()).getWindow();
			this.graphics = ((ViewController) super.getManager()).getGame().getGraphicsContext();

			Layout newLayout = load(layoutAsset);
			this.layout = newLayout;

			/*** Ensure the loaded Layout is usable ***/
			if(this.layout == null || this.layout.getSceneRoot() == null){
				this.layout = null;
				this.setEnabled(false);
			}
			/*** Perform layout if it is marked as needing one ***/
			else if(this.layout.getSceneRoot().needsLayout()){
				this.layout.getSceneRoot().layout();
			}

			// Listeners get onLayoutConstructed even when the build failed, in which case the
			// layout they receive is null.
			for(int i = 0; i < this.publisher.getListenerCount(); i++)
				this.publisher.getListener(i).onLayoutConstructed(this, this.layout);

		} /*** Otherwise, just handle the LoadContent() request of the
		 *** loaded Layout ***/
		else if(this.layout != null)
			this.layout.loadContent();

		// onLayoutLoaded fires on every loadContent call, including ones where no layout exists.
		for(int i = 0; i < this.publisher.getListenerCount(); i++)
			this.publisher.getListener(i).onLayoutLoaded(this, this.layout);
	}
	
	/**
	 * Any failure while loading or constructing is rethrown as a RuntimeException that names the
	 * asset and keeps the cause; bindTarget is handed to the constructor as the object the layout
	 * binds to.
	 */
	public Layout load(String asset, Object bindTarget){
		if(this.decoder == null)
			throw new RuntimeException("A LayoutLoader must be provided in order to load a Layout");
		try{
			LayoutAsset layoutAsset = controller.getAssetContext().load(asset, LayoutAsset.class);
			LayoutElement root = layoutAsset.getRoot();
			return constructor.construct((ViewController)this.getManager(), bindTarget, root);
		} catch(Exception ex){
			throw new RuntimeException("Exception During Layout Load ( " + asset + " ) : " + ex.getMessage(), ex);
		}
	}

	public Layout load(String asset){
		// Uses the owning manager as the binding target.
		return load(asset, super.getManager());
	}

	@Override
	public boolean update(double delta) {
		boolean redraw = false;

		if (this.layout != null){

			// Starts from false, so a redraw is requested only when a visible view reports a
			// change.
			redraw = this.update(this.layout.getSceneRoot(), delta, redraw, true);

			/*** Perform layout if it is marked as needing one ***/
			if(this.layout != null && this.layout.getSceneRoot() != null && this.layout.getSceneRoot().needsLayout()){
				this.layout.getSceneRoot().layout();
				redraw = true;
			}
		}

		return redraw;
	}

	protected boolean update(View view, double delta, boolean redraw, boolean visible){

		boolean redrawNeeded;
		
		// view.update runs first in the condition, so every view is updated even when hidden;
		// visibility only decides whether its change counts, and a redraw already requested by an
		// earlier view is kept.
		if(view.update(delta) && visible || redraw)
			redrawNeeded = true;
		else
			redrawNeeded = false;

		List<View> subViews = view.getChildren();
		int subViewCount = subViews.size();
		for(int i = 0; i < subViewCount; i++){
			// Children get visible && view.isVisible(), so a hidden ancestor stops its subtree
			// from requesting a redraw; once the flag is true it stays true for later siblings,
			// e.g. if child A reports a change, child B is updated with redraw true and the method
			// returns true.
			if(this.update(subViews.get(i), delta, redrawNeeded, visible && view.isVisible()) || redrawNeeded)
				redrawNeeded = true;
			else
				redrawNeeded = false;
		}

		return redrawNeeded;
	}

	@Override
	public void draw() {
		/*** Draw the Layout if there is one defined ***/
		if(this.layout != null && this.layout.getSceneRoot() != null)
			drawViewHierarchy(this.layout.getSceneRoot());
	}

	protected void drawViewHierarchy(View node){
		float x, y, width, height;

		// The transform is set before the visibility test, so the graphics transform is left at
		// this node even when it is skipped.
		node.getDrawTransform(transform);
		Matrix3.invert(transform, inverse);

		this.graphics.setTransform(transform);

		if(!node.isVisible() || !this.graphics.inClippingFrame(node, inverse))
			return;

		// Frames are in node-local space centred on the origin: a clipped axis of width 100 gives
		// x = -50, width 100, while an unclipped axis in an 800-wide window gives x = -8000, width
		// 16000, a band far larger than the screen.
		if(node.clips()){
			if(node.clipX()){
				x = -node.width/2;
				width = node.width;
			} else {
				x = -window.width*10;
				width = window.width*20;
			}

			if(node.clipY()){
				y = -node.height/2;
				height = node.height;
			} else {
				y = -window.height * 10;
				height = window.height*20;
			}

			this.graphics.pushClippingFrame(x, y, width, height);
		}

		// The frame is pushed before the node and its children draw, so the whole subtree is
		// clipped to it.
		node.draw();

		List<View> children = node.getChildren();
		int size = children.size();
		for(int i = 0; i < size; i++)
			drawViewHierarchy(children.get(i));

		// Tests clips() again so that each push is matched by exactly one pop.
		if(node.clips()){ 
			this.graphics.popClippingFrame();
		}
	}

	@Override
	public void unloadContent() {

		// With disposeOnUnload the layout is dropped and the next loadContent rebuilds it from the
		// asset; otherwise the layout is kept and only told to unload its content.
		if(this.layout != null){
			if(this.disposeOnUnload)
				this.dispose();
			else 
				this.layout.unloadContent();
		}
	}

	/**
	 * Assumes a layout is present and clears it, so a later loadContent builds a new one.
	 */
	public void dispose(){
		this.layout.unloadContent();
		this.layout = null;
	}

	public <T extends View> List<T> getViewsByType(Class<T> type){
		return (this.layout != null && this.layout.getSceneRoot() != null)?
				this.layout.getSceneRoot().getViewsByType(type) : null;
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T getViewById(String id){
		// The cast is unchecked, so a view of the wrong type fails where the caller assigns the
		// result.
		return (this.layout != null && this.layout.getSceneRoot() != null)?
				(T) this.layout.getSceneRoot().getViewById(id) : null;
	}

	public View getSceneRoot(){
		return (this.layout != null && this.layout.getSceneRoot() != null)?
				this.layout.getSceneRoot() : null;
	}

	public Template getTemplate(String name){

		return(layout != null)? layout.getTemplate(name) : null;
	}

	/**
	 * Event coordinates are mapped into each candidate view's local space by the inverse of its
	 * draw transform and restored to eX, eY after every attempt, so the caller always gets the
	 * original coordinates back.
	 */
	@Override
	public boolean handleTouchEvent(Input.TouchEvent e) {

		boolean handled = true;
		View handler;
		float eX, eY;

		if(this.layout == null || this.layout.getSceneRoot() == null)
			handled = false;
		else {

			currentPointer = e.pointer;

			handler = activePointers[e.pointer];

			/** if there is an active event handler for this pointer, prioritize**/
			eX = e.x; eY = e.y; 
			// The view that captured this pointer gets the event first and keeps the capture until
			// TOUCH_UP; if it refuses, it loses focus, the capture is cleared and the search
			// continues from its parent, not from a new hit test.
			if(handler != null){
				handler.getDrawTransform(transform).inverse().mult(e);
				if(handler.handleTouchEvent(e)){
					Logger.debug(TAG, "Touch Handled by " + handler.getClass().getSimpleName());
					// A TOUCH_UP releases this pointer's handler.
					if(e.type == Input.TouchEvent.TOUCH_UP)
						activePointers[e.pointer] = null;
					e.x = eX; e.y = eY;
					return handled;
				} else {
					handler.lostFocus();
					handler = handler.getParent();
					activePointers[e.pointer] = null;
					this.currentPointer = -1;
				}
			} 
			e.x = eX; e.y = eY;

			/** Otherwise, find an event handler, starting at the input point **/
			if(handler == null)
				handler = layout.getSceneRoot().hitTest(e);
			if(handler != null){
				handler.getDrawTransform(transform).inverse().mult(e);
				// Views that are not both interactive and visible are skipped without being
				// offered the event, and the walk climbs parent by parent until one accepts it.
				while(!(handler.isInteractive() && handler.isVisible()) || !handler.handleTouchEvent(e)){ 
					e.x = eX; e.y = eY;
					handler = handler.getParent();
					if(handler == null){
						// No view up to the root accepted the event; whether it counts as handled
						// is left to absorbTouchEvents.
						return absorbTouchEvents;
					}
					handler.getDrawTransform(transform).inverse().mult(e);
				}
				Logger.debug(TAG, "Touch Handled by " + handler.getClass().getSimpleName());
				handler.gainedFocus();
				// The accepting view gains focus and captures the pointer, so the pointer's later
				// events reach it first.
				activePointers[e.pointer] = handler;
				e.x = eX; e.y = eY;
				handled = true;
			} else
				handled = absorbTouchEvents;

		}

		return handled;
	}

	public void setAbsorbTouch(boolean absorb) {
		this.absorbTouchEvents = absorb;
	}

	/**
	 * Releases every captured pointer, telling each view it lost focus.
	 */
	public void dropFocus(){
		for(int i = 0; i < activePointers.length; i++){
			if(this.activePointers[i] != null){
				this.activePointers[i].lostFocus();
				this.activePointers[i] = null;
			}
		}
	}

	/**
	 * Moves the capture of the most recent pointer to the given view; does nothing when no pointer
	 * is current.
	 */
	public void refocus(View view){
		if(currentPointer != -1){
			if(activePointers[currentPointer] != null)
				activePointers[currentPointer].lostFocus();
			activePointers[currentPointer] = view;
		}
	}

	/**
	 * Only records the asset name; loadContent builds from it only while no layout exists, so a
	 * change takes effect after dispose or before the first load.
	 */
	public void setLayout(String asset){
		this.layoutAsset = asset;
	}

	public String getLayoutAsset(){
		return this.layoutAsset;
	}

	public Publisher<LayoutListener> getPublisher(){
		return this.publisher;
	}

	public void setDisposeOnUnload(boolean dispose){
		this.disposeOnUnload = dispose;
	}
}
