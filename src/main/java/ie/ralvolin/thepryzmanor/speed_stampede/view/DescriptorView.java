/*
 * Shows a descriptor's text in the first layout template whose "descriptor-text" label is wide
 * enough for it. Setting a descriptor clears the old children and tries the templates in list
 * order. The chosen view also carries the descriptor as its data.
 */
package ie.ralvolin.thepryzmanor.speed_stampede.view;

import ie.ralvolin.game.gamescreen.ViewController;
import ie.ralvolin.game.graphics.layout.LayoutAttributes;
import ie.ralvolin.game.graphics.layout.Template;
import ie.ralvolin.game.graphics.view.Frame;
import ie.ralvolin.game.graphics.view.Label;
import ie.ralvolin.game.graphics.view.View;
import ie.ralvolin.thepryzmanor.speed_stampede.model.Descriptor;

import java.util.ArrayList;
import java.util.List;

public class DescriptorView extends View {

    private Descriptor descriptor;
    /**
     * Candidate layouts, tried in order by setDescriptor; list them from the roomiest text area to
     * the least roomy, since the last one is the fallback.
     */
    private List<Template> templates = new ArrayList<>();

    public DescriptorView(ViewController controller, View parent, Frame frame, LayoutAttributes attributes) {
        super(controller, parent, frame, attributes);

        controller.getLayoutManager().load("descriptor", this);
    }

    public void setDescriptor(Descriptor descriptor) {
        clearChildren();

        // Each template is attached and measured; a template is removed and the next tried only
        // when the text is too wide and it is not the last one. So the last template is kept even
        // if the text overflows.
        for (int x = 0; x < templates.size(); x++) {
            View added = attach(templates.get(x));
            Label label = (Label) added.getViewById("descriptor-text");

            if (label.getTextHelper().getTextWidth(descriptor.getText()) > label.width && x < templates.size() - 1) {
                removeChild(added);
                continue;
            }

            label.setText(descriptor.getText());
            added.setData(descriptor);
            break;
        }

        this.descriptor = descriptor;
    }

    public Descriptor getDescriptor() {
        return descriptor;
    }
}
