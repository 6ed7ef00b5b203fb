/*
 * Row of breadcrumb children in which only the active child is interactive: enable first makes the
 * previously active child non-interactive, then makes child i interactive and records i as active.
 */
package ie.ralvolin.thepryzmanor.core.gamescreen.view;

import ie.ralvolin.game.gamescreen.ViewController;
import ie.ralvolin.game.graphics.layout.LayoutAttributes;
import ie.ralvolin.game.graphics.view.Frame;
import ie.ralvolin.game.graphics.view.LinearLayout;
import ie.ralvolin.game.graphics.view.View;

public class BreadCrumbView extends LinearLayout {
    
    private int active = 0;
    
    public BreadCrumbView(ViewController viewController, View parent, Frame frame, LayoutAttributes attribs) {
        super(viewController, parent, frame, attribs);
    }
    
    public void disable(int i) {
        // Indices at or beyond the child count are ignored.
        if(i < getChildren().size()) {
            getChildren().get(i).setInteractive(false);
        }
    }
    
    public void enable(int i) {
        disable(active);
        
        if(i < getChildren().size()) {
            getChildren().get(i).setInteractive(true);
        }
        
        // Recorded even when i was out of range, so the next enable's disable call on it is then
        // ignored.
        active = i;
    }
    
}
