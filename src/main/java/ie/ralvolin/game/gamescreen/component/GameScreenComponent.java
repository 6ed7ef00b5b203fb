package ie.ralvolin.game.gamescreen.component;

import ie.ralvolin.game.gamescreen.GameScreen;

/**
 * Updates on game screen with update method
 *
 */
public abstract class GameScreenComponent 
implements Comparable<GameScreenComponent>
{
	private boolean enabled = true;
	private int updateOrder;
	
	protected GameScreen gameScreen;
	
	public GameScreenComponent(GameScreen gameScreen)
	{
		this(gameScreen, true);
	}
	
	/*
	 * Creates a game screen component with update order 0
	 * @param enabled
	 * @param gameScreen
	 */
	public GameScreenComponent(GameScreen gameScreen, boolean enabled)
	{
		// Defaults are enabled and update order 0.
		this(gameScreen, enabled, 0);
	}
	
	public GameScreenComponent(GameScreen gameScreen, boolean enabled, int updateOrder)
	{
		this.gameScreen = gameScreen;
		this.enabled = enabled;
		this.updateOrder = updateOrder;
	}

	public abstract void update(double deltaTime);

	public boolean isEnabled() 
	{
		return enabled;
	}

	/**
	 * Enable or disable this component
	 * @param enabled
	 */
	public void setEnabled(boolean enabled) 
	{
		this.enabled = enabled;
	}

	public int getUpdateOrder() 
	{
		return updateOrder;
	}

	/**
	 * Sort ordering of GameObjects for updating
	 * @param updateOrder
	 */
	public void setUpdateOrder(int updateOrder) 
	{
		this.updateOrder = updateOrder;
	}
	
	public int compareTo(GameScreenComponent another)
	{
		// Sorts by ascending updateOrder, and equal orders compare as 0. For orders 2 and 5 the
		// result is -3, so 2 comes first.
		return this.getUpdateOrder() - another.getUpdateOrder();
	}
}
