/*
 * A game screen driven by a layout. The constructor creates a LayoutManager, subscribes this
 * screen to its layout events and registers it as a component, so it loads, updates and draws with
 * the screen. Pausing or presenting a modal screen drops layout focus first.
 */
package ie.ralvolin.game.gamescreen;

import ie.ralvolin.game.Game;
import ie.ralvolin.game.graphics.layout.Layout;
import ie.ralvolin.game.graphics.layout.LayoutManager;
import ie.ralvolin.game.graphics.view.View;
import ie.ralvolin.game.graphics.view.Window;

public class ViewController extends GameScreen
implements LayoutManager.LayoutListener
{
	private LayoutManager layout;
	private Window window;
	
	public ViewController(Game parent) 
	{
		this(parent, true);
	}
	
	public ViewController(Game parent, boolean shouldStack)
	{
		super(parent, shouldStack);
		layout = new LayoutManager(this);
		layout.getPublisher().registerListener(this);
		register(layout);
	}

	public ViewController(Game parent, boolean shouldStack, String layoutAsset)
	{
		this(parent, shouldStack);
		layout.setLayout(layoutAsset);		
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		// Built in onCreate, not the constructor, so getWindow returns null until the screen is
		// created. It is centred on the camera and spans its frustum.
		window = new Window(getCamera().center.x, getCamera().center.y, getCamera().frustumWidth, getCamera().frustumHeight);
	}

	@Override
	public void resume()
	{
		super.resume();
		
		View scene = layout.getSceneRoot();
		if (scene != null)
		{
			// Layout runs before update(0), so views are placed without advancing time. A null
			// root means no layout has been set yet.
			scene.layout();
			scene.update(0);
		}
	}
	
	@Override
	public void pause() 
	{
		getLayoutManager().dropFocus();
		super.pause();
	}

	
	/**
	 * Returns the LayoutManager holding the layout
	 * @return
	 */
	public LayoutManager getLayoutManager()
	{
		return layout;
	}
	
	public Window getWindow() 
	{
		return window;
	}

	@Override
	protected void setModalScreen(GameScreen screen) 
	{
		getLayoutManager().dropFocus();
		
		super.setModalScreen(screen);
	}

	public <T extends View> T getViewById(String id)
	{
		return layout.getViewById(id);
	}
	
	public void onBackClicked(View sender)
	{
		onBackPressed();
	}

	@Override
	public void onLayoutConstructed(LayoutManager manager, Layout layout) 
	{
	}

	@Override
	public void onLayoutLoaded(LayoutManager manager, Layout layout) 
	{
	}
}
