package ie.ralvolin.game.graphics.view;

import ie.ralvolin.game.gamescreen.ViewController;
import ie.ralvolin.game.graphics.layout.LayoutAttributes;

import java.util.ArrayList;
import java.util.List;

/**
 * A label holding a list of strings, of which one is shown at a time, selected by its index.
 */
public class TextCarousel extends Label{

    private List<String> strings  = new ArrayList<String>();
    private int index = 0;

    /**
     * Constructs a TextCarousel object from an XML definition.
     *
     * @param controller view controller
     * @param parent     parent view object
     * @param frame      frame rectangle
     * @param attributes attribute list
     */
    public TextCarousel(ViewController controller, View parent, Frame frame, LayoutAttributes attributes) {
        super(controller, parent, frame, attributes);

        // Starts with the label's initial text as its only string, if there is one. More strings
        // are added through the list that getStrings returns, which is the live list.
        String text = getText();
        if(text != null) {
            strings.add(text);
        }

    }

    public void next(){
        if(strings.size() != 0){
            // next and previous wrap around at the ends. Both do nothing when the list is empty.
            if( index == (strings.size() - 1)){
                index = 0;
            }else
                index++;

            setIndex(index);
        }
    }

    public void previous() {
        if(strings.size() != 0){
            if( index == 0){
                index = strings.size() - 1;
            }else
                index--;

            setIndex(index);
        }
    }

    public void showFirst() {
        if(strings.size() != 0){
            setIndex(0);
        }
    }

    /** Will return the index of the current string. */
    public int getCurrentIndex() { return index; }

    /** Will set the index of the current string. */
    public void setIndex(int index) {
        // Throws for any index outside the list, which includes every index when the list is
        // empty.
        if(index < 0 || index >= strings.size()) {
            throw new ArrayIndexOutOfBoundsException(index);
        } else {
            this.index = index;
            setText(strings.get(index));
        }
    }

    public List<String> getStrings() { return strings; }
}
