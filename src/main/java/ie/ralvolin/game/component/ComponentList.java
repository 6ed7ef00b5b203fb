package ie.ralvolin.game.component;

import ie.ralvolin.game.core.input.Input;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Common component management support.
 * 
 * Any drawable components are also added to a separate list so they 
 * may be sorted and iterated over on their own when we render.
 * 
 * The call to loadContent in a list only iterates over the drawable 
 * components list.
 */

public class ComponentList implements IDrawable{
	
	private List<IComponent> components;
	private List<DrawableComponent> drawables;
	
	private List<IComponent> remove;
	private boolean needsSort;
	
	/**
	 * Constructor sets up the component manager
	 */
	public ComponentList(){
		components = new ArrayList<IComponent>();
		drawables = new ArrayList<DrawableComponent>();
		remove = new ArrayList<IComponent>();
		
		needsSort = false;
	}

	/**
	 * Add a component to the component manager.
	 * If is implements drawable register with it also.			
	 * @param component - new component
	 */
	public void add(IComponent component){
		// A remove followed by add before the next pass keeps the component.
		remove.remove(component);
		
		// Duplicates are ignored.
		if(!components.contains(component)){
			components.add(component);
			
			if(component instanceof DrawableComponent)
				drawables.add((DrawableComponent)component);
			
			// Sorting waits for the next update, so several adds cost one sort.
			needsSort = true;
		}
	}
	
	/**
	 * Deferred until after the current update or draw pass, so the lists never change while being
	 * iterated.
	 */
	public void remove(IComponent component){
		remove.add(component);
	}	
	
	@Override
	public LoadState getLoadState() {
		return LoadState.LOADED;
	}

	@Override
	public void loadContent(){
		for(int j = 0, size = drawables.size(); j < size; j ++)
		{
			drawables.get(j).loadContent();
		}
	}

	@Override
	public boolean update(double delta) {
		if(needsSort){
			// Drawables also sort by update order, which sets draw and touch order.
			Collections.sort(components);
			Collections.sort(drawables);
			
			needsSort = false;
		}
		
		boolean draw = false;
		
		// Update enabled components and note whether any of them asks for a redraw
		int size = components.size();
		// The size is read once, so components added during this pass first update on the next
		// one.
		for(int i = 0; i < size; i++)
		{
			if(components.get(i).isEnabled()){
				// update() runs before draw is checked, so every enabled component still updates
				// after one has asked for a redraw.
				if(components.get(i).update(delta) || draw == true){
					draw = true;
				}
			}
		}
		
		// Do we need to process some components to remove ?
		remove();
		
		return draw;
	}

	@Override
	public void draw(){
		for(int i = 0, size =  drawables.size(); i < size; i++)
		{
			drawables.get(i).draw();
		}
		
		// Do we need to process some components to remove ?
		remove();
	}

	@Override
	public void unloadContent(){
		for(int i = 0, size = drawables.size(); i < size; i++)
		{
			drawables.get(i).unloadContent();
		}
	}

	/**
	 * Process a touch event
	 * 
	 * @param e - the touch event
	 */
	public DrawableComponent handleTouchEvent(Input.TouchEvent e, boolean stoponFirstHit)
	{
		// Drawables are tried in update order and the first that accepts is returned, or null.
		// Without stoponFirstHit, later ones still receive the event.
		DrawableComponent handled = null;
		
		for (int i = 0, size = drawables.size(); i < size; i++)
		{
			
			DrawableComponent runner = drawables.get(i);
			
			if (runner.handleTouchEvent(e))
			{	
				if (handled == null)
				{
					handled = runner;
				}
				
				if (stoponFirstHit)
				{
					break;
				}
			}
		}
		
		return handled;
	}
	
	protected void remove() {
		for (int i = 0; i < remove.size(); i++)
		{
			IComponent runner = remove.get(i);
			components.remove(runner);
			
			if(runner instanceof DrawableComponent)
				drawables.remove((DrawableComponent)runner);
		}
		
		remove.clear();
	}
}
