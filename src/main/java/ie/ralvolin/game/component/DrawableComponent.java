package ie.ralvolin.game.component;

import ie.ralvolin.game.core.input.Input;

/**
 * Basic game component can be updated and drawn
 *
 */
public abstract class DrawableComponent extends Component implements IDrawable{

	
	/**
	 * Constructor sets up reference back to the component manager
	 * 
	 * @param manager     Manager this component registers with
	 * *
	 */
	public DrawableComponent(IComponentManager manager){
		// Enabled by default, so it registers with the manager on construction, with update order
		// 0.
		this(manager, true);
	}

	public DrawableComponent(IComponentManager parent, boolean enabled) 
	{
		this(parent, enabled, 0);
	}

	public DrawableComponent(IComponentManager manager, boolean enabled, int updateOrder) {
		super(manager, enabled, updateOrder);
	}
	
	@Override
	public LoadState getLoadState() {
		return LoadState.LOADED;
	}
	
	/**
	 * Handle if this component has been touched by the user
	 * @param e - Touch event from user
	 * 
	 * @return Did this component use the event
	 */
	public abstract boolean handleTouchEvent(Input.TouchEvent e);
}
