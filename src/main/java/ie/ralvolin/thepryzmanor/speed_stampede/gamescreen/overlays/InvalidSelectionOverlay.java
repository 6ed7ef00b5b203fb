/*
 * Tells the player that a stamp selection was refused, using one of two layouts picked by whether
 * a Descriptor was supplied. Without one, the own-stamp layout is shown with the given texture.
 * With one, the decoy layout shows that texture beside the descriptor.
 */
package ie.ralvolin.thepryzmanor.speed_stampede.gamescreen.overlays;

import ie.ralvolin.game.Game;
import ie.ralvolin.game.gamescreen.ViewController;
import ie.ralvolin.game.graphics.texturing.TextureRegion;
import ie.ralvolin.game.graphics.view.View;
import ie.ralvolin.thepryzmanor.speed_stampede.model.Descriptor;
import ie.ralvolin.thepryzmanor.speed_stampede.view.DescriptorView;
import ie.ralvolin.thepryzmanor.speed_stampede.view.Stamp;

public class InvalidSelectionOverlay extends ViewController {

    private DescriptorView decoyDescriptor;
    private View decoyLayout;
    private Stamp decoyStamp;
    
    private Stamp ownStamp;
    private View ownStampLayout;
    
    private TextureRegion stampTexture;
    /**
     * Left null by the two-argument constructor, and loadContent uses that null to choose the
     * own-stamp layout.
     */
    private Descriptor descriptor;
    
    public InvalidSelectionOverlay(Game parent, TextureRegion stampTexture) {
        super(parent, false, "cant-select");

        this.stampTexture = stampTexture;
    }

    public InvalidSelectionOverlay(Game parent, TextureRegion stampTexture, Descriptor descriptor) {
        this(parent, stampTexture);
        
        this.descriptor = descriptor;
    }

    @Override
    public void loadContent() {
        super.loadContent();

        // Only one of the two layouts is made visible here; the other keeps the visibility the
        // layout gave it.
        if (descriptor == null) {
            ownStampLayout.setVisible(true);
            ownStamp.setStampTexture(stampTexture);
        } else {
            decoyLayout.setVisible(true);
            decoyStamp.setStampTexture(stampTexture);
            decoyDescriptor.setDescriptor(descriptor);
        }
    }
}
