package ie.ralvolin.game.component;

import java.util.List;

/**
 * Basic component class providing an update order and on and off functionality
 *
 */
public abstract class Component implements Comparable<IComponent>, IComponent{

	private IComponentManager manager;
	
	private boolean isEnabled;
	private int updateOrder;

	/**
	 * Constructor to allow you to set the parent reference
	 *
	 */
	public Component(IComponentManager parent){
		this(parent, true, 0);
	}
	
	/**
	 * Constructor to allow you to set parent and toggle if this component is enabled or not
	 *
	 */	
	public Component(IComponentManager parent, boolean enabled){
		this(parent, enabled, 0);
	}
	
	/**
	 * Constructor to allow you to set parent, enable and update order
	 *
	 */	
	public Component(IComponentManager parent, boolean enabled, int updateOrder){
		manager = parent;
		this.updateOrder = updateOrder;
		// isEnabled starts false, so true registers with the manager during construction and false
		// does nothing. The manager must already be set for this.
		setEnabled(enabled);
	}
	
	
	@Override
	public boolean isEnabled(){
		return isEnabled;
	}

	/**
	 * Enable this component by registering with manager
	 *
	 */
	public void setEnabled(boolean enabled)
	{	
		// Only a change registers or unregisters, so repeated calls never register twice.
		if (enabled != this.isEnabled)
		{
			this.isEnabled = enabled;

			if(enabled)
				manager.register(this);
			else
				manager.unregister(this);
		}
	}
	
	@Override
	public int getUpdateOrder(){
		return updateOrder;
	}
	
	public void setUpdateOrder(int updateOrder){
		this.updateOrder = updateOrder;
	}
	
	public IComponentManager getManager(){
		return manager;
	}
	
	/**
	 * Does not move registration; an enabled component stays registered with the old manager until
	 * disabled.
	 */
	public void setManager(IComponentManager parent){
		this.manager = parent;
	}
	
	/**
	 * Comparable interface for sorting in groups
	 */
	@Override
	public int compareTo(IComponent another) {
		// Lower update order sorts first, e.g. 2 against 5 gives -3.
		return this.getUpdateOrder() - another.getUpdateOrder();
	}

	/**
	 * Enables all components in a list
	 * 
	 * @param components - a list of components to turn on
	 */
	public static <C extends Component> void startAll(List<C> components)
    {
        for(C component: components)
            component.setEnabled(true);

    }
}
