/*
 * Modifier, run at order 6, that scatters randomly chosen templates inside a view until their
 * estimated combined area reaches the density fraction of the view's area. count and area persist
 * across apply calls, so a later apply on the same instance adds only what that estimate still
 * lacks.
 */
package ie.ralvolin.thepryzmanor.core.gamescreen.view.modifier;

import ie.ralvolin.game.graphics.layout.Template;
import ie.ralvolin.game.graphics.view.Frame;
import ie.ralvolin.game.graphics.view.View;
import ie.ralvolin.game.graphics.view.modifier.Modifier;

import java.util.List;

public class TemplateDistributionModifier extends Modifier {
    
    private static final int ORDER = 6;
    
    private List<Template> templates;
    
    private float density;
    
    private int count;
    
    private float area;
    
    public TemplateDistributionModifier(List<Template> templates, float density) {
        super(ORDER);
        
        this.templates = templates;
        this.density = density;
        
        count = 0;
        area = 0;
    }
    
    @Override
    public void apply(Frame object, Frame target, List<? extends Frame> siblings) {
        if(object instanceof View && templates.size() > 0) {
            View view = (View)object;
            float viewArea = view.area();
            int index;

            // Attach random templates at random positions until the covered area reaches the density
            while((count + 1) * area / viewArea < density) {
                // Picks an index in 0 to size - 1 with equal chance.
                index = (int) Math.floor(Math.random() * templates.size());
                
                View attached = view.attach(templates.get(index), 0, false);
                area = attached.area();
                
                // Gives x a value from width / 2 up to view.width - width / 2, and y likewise with
                // the heights.
                attached.x = (float) (attached.width / 2f + Math.random() * (view.width - attached.width));
                attached.y = (float) (attached.height / 2f + Math.random() * (view.height - attached.height));
                
                count++;
            }
        }
    }
    
}
