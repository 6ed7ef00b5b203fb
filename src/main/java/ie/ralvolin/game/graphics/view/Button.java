/*
 * Image button that swaps between an inactive, an active and an optional disabled texture as
 * touches progress, and fires its click a short time after a tap is recognized. A ClickRecognizer
 * added to it is told not to click by itself. The button listens to that recognizer's state
 * changes, shows the active texture on press, and on release starts a timer that update advances.
 * When the timer reaches ACTIVE_STATE_TIME, update restores the inactive texture and calls click.
 */
package ie.ralvolin.game.graphics.view;

import ie.ralvolin.game.gamescreen.ViewController;
import ie.ralvolin.game.graphics.layout.LayoutAttributes;
import ie.ralvolin.game.graphics.texturing.TextureRegion;
import ie.ralvolin.game.graphics.view.touch.ClickRecognizer;
import ie.ralvolin.game.graphics.view.touch.GestureRecognizer;

public class Button extends Sprite implements GestureRecognizer.Listener {
    
    /**
     * Seconds the active texture stays up after a recognized tap before the click fires.
     */
    private static final float ACTIVE_STATE_TIME = 0.2f;
    
    private static final String ACTIVE_TEXTURE = "activeTexture";

    private static final String DISABLED_TEXTURE = "disabledTexture";
    
    protected TextureRegion inactiveTexture = null;
    
    protected TextureRegion activeTexture = null;
    
    protected TextureRegion disabledTexture = null;
    
    /**
     * Set by a recognized tap; while true, update accumulates touchUpTime.
     */
    protected boolean touchUp = false;
    
    protected float touchUpTime = 0;
    
    protected ClickRecognizer clickRecognizer = null;
    
    protected boolean shouldClick = true;

	private String disabledTextureURI;

	private String activeTextureURI;

	private String inactiveTextureURI;

    public Button(ViewController viewController, View windowFocus, TextureRegion inactiveTexture, TextureRegion activeTexture, TextureRegion disabledTexture, Frame frame) {
        super(viewController, windowFocus, inactiveTexture, frame);
        this.inactiveTexture = inactiveTexture;
        this.activeTexture = activeTexture;
        this.disabledTexture = disabledTexture;
    }
    
    /**
     * Layout-driven construction stores only texture URIs and loads nothing yet, so the
     * setInteractive call here cannot swap any texture.
     */
    public Button(ViewController viewController, View windowFocus, Frame frame, LayoutAttributes attrs){
    	super(viewController, windowFocus, frame, attrs);
    	
    	disabledTextureURI = attrs.getValue(DISABLED_TEXTURE);
    	activeTextureURI = attrs.getValue(ACTIVE_TEXTURE);
    	inactiveTextureURI = attrs.getValue("texture");
    	setInteractive(attrs.getValue("interactive", true));
    }
    
	@Override
	public void loadContent(){
		activeTexture = getViewController().getAssetContext().load(activeTextureURI, TextureRegion.class);
		inactiveTexture = getViewController().getAssetContext().load(inactiveTextureURI, TextureRegion.class);
		disabledTexture = getViewController().getAssetContext().load(disabledTextureURI, TextureRegion.class);
		
		// A non-interactive button shows the disabled texture when one loaded, otherwise the
		// inactive one; the choice is made before the base class loads content.
		String textureToUse = (!interactive && disabledTexture != null) ? disabledTextureURI : inactiveTextureURI;
		setTextureURI(textureToUse);
		super.loadContent();
	}
    
    public boolean update(double dt) {
        boolean doDraw = super.update(dt);
        
        if (touchUp) {
            touchUpTime += dt;
            // With 0.016 s frames the click fires on the 13th frame after release, since 12 frames
            // add up to only 0.192 s.
            if (touchUpTime >= ACTIVE_STATE_TIME) {
                if (inactiveTexture != null)
                    setTexture(inactiveTexture);
                
                if (clickRecognizer != null && shouldClick)
                    clickRecognizer.click();
                
                touchUp = false;
                // Forces a redraw for the texture swap even if the base update did not ask for
                // one.
                doDraw = true;
            }
        }
        
        return doDraw;
    }

    public void onStateChange(GestureRecognizer recognizer, GestureRecognizer.State next, GestureRecognizer.State previous) {
        if (next == GestureRecognizer.State.BEGAN) {
            if (activeTexture != null)
                setTexture(activeTexture);
        } else if (next == GestureRecognizer.State.RECOGNIZED) {
            if (activeTexture != null)
                setTexture(activeTexture);
            
            touchUp = true;
            touchUpTime = 0.0f;
        } else if (next == GestureRecognizer.State.FAILED && previous != GestureRecognizer.State.RECOGNIZED) {
            if (inactiveTexture != null)
                setTexture(inactiveTexture);
        }
    }
    
    @Override
    public View setInteractive(boolean isInteractive) {
    	super.setInteractive(isInteractive);
    	// Swaps to the disabled or inactive texture only when that texture is loaded; otherwise
    	// the current one stays.
    	if(!isInteractive && disabledTexture != null) setTexture(disabledTexture);
    	if(isInteractive && inactiveTexture != null) setTexture(inactiveTexture);	
    	
    	return this;
    }
    
    @Override
    public View addRecognizer(GestureRecognizer recognizer) {
        
        // Only one ClickRecognizer is kept: the old one stops notifying this button and is removed
        // before the new one is registered. Its own clicking is turned off, so the click comes
        // from update after the active delay.
        if (recognizer instanceof ClickRecognizer) {
            if (clickRecognizer != null)
                clickRecognizer.getPublisher().unregisterListener(this);
            
            this.removeRecognizer(ClickRecognizer.class);
            
            recognizer.getPublisher().registerListener(this);
            clickRecognizer = (ClickRecognizer)recognizer;
            clickRecognizer.setShouldClick(false);
        }
        
        return super.addRecognizer(recognizer);
    }
}
