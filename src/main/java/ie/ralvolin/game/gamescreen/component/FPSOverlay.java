/*
 * Shows the current frame rate in a grey box in a corner of the controller's window. loadContent
 * builds a background Solid with a black Label child. update logs a frame on each call and
 * rewrites the label only when the reading changes, returning true then. draw renders only the
 * background view, and touches are never consumed.
 */
package ie.ralvolin.game.gamescreen.component;

import android.graphics.Color;

import ie.ralvolin.game.component.DrawableComponent;
import ie.ralvolin.game.core.input.Input;
import ie.ralvolin.game.gamescreen.ViewController;
import ie.ralvolin.game.graphics.FPSCounter;
import ie.ralvolin.game.graphics.view.Frame;
import ie.ralvolin.game.graphics.view.Label;
import ie.ralvolin.game.graphics.view.Solid;
import ie.ralvolin.game.graphics.view.Window;

public class FPSOverlay extends DrawableComponent 
{
	private ViewController controller;
	protected FPSCounter fps = new FPSCounter();
	protected int lastFPS;
	protected boolean isLoaded;
	protected Solid fpsBackground;
	protected Label fpsDisplay;
	
	public FPSOverlay(ViewController controller)
	{
		super(controller);
		this.controller = controller;
	}
	
	@Override
	public void loadContent() 
	{
		// Needs the controller's onCreate to have run first, since the window is null until then.
		Window window = controller.getWindow();
		//Create fps counter
		float fpsDisplayWidth = 0.1f * window.getWidth();
		float fpsDisplayHeight = 0.1f * window.getHeight();
		float fpsDisplayCX = window.getX() + fpsDisplayWidth/2;
		// Example: a window at x=0, y=0, 800 wide and 480 high gives an 80×48 box centred at (40,
		// 456), flush with the left and high-y edges.
		float fpsDisplayCY = window.getY() + window.getHeight() - fpsDisplayHeight/2;
		fpsBackground = new Solid(controller, null, new Frame(fpsDisplayCX, fpsDisplayCY, fpsDisplayWidth, fpsDisplayHeight), Color.LTGRAY);
		// The label is a child of the background and has the same size as the box.
		fpsDisplay = new Label(controller, fpsBackground, new Frame(fpsDisplayWidth/2, fpsDisplayHeight/2, fpsDisplayWidth, fpsDisplayHeight), Color.BLACK);
		
		
		// Resetting to 0 makes any nonzero first reading update the text.
		lastFPS = 0;
		isLoaded = true;
	}

	@Override
	public boolean update(double deltaTime) 
	{
		boolean updated = false;
		// Before loadContent, fpsDisplay is null, so this flag guards setText.
		if (isLoaded)
		{
			fps.logFrame();
			int fpsReading = fps.getFPS();
			if (fpsReading != lastFPS)
			{
				fpsDisplay.setText(Integer.toString(fpsReading));
				lastFPS = fpsReading;
				updated = true;
			}
		}
		
		return updated;
	}

	@Override
	public void draw() 
	{
		if (isLoaded)
			fpsBackground.draw();
	}

	@Override
	public void unloadContent() 
	{
	}
	
	@Override
	public boolean handleTouchEvent(Input.TouchEvent e) 
	{
		return false;
	}
}
