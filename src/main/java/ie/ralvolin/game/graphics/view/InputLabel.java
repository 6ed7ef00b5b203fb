/*
 * Editable text label in which a StringBuilder holds the typed text. Every change is rendered
 * through the base label as that text, masked with asterisks for HIDDEN input, plus a trailing bar
 * while the blink animation shows the cursor. When empty and not being edited, it can show a
 * placeholder in its own colour, during which getText returns an empty string. beginEditing hides
 * the placeholder and starts the blink, append and deleteChar change the text, and finishEditing
 * stops the blink and restores the placeholder if the text is empty.
 */
package ie.ralvolin.game.graphics.view;

import android.graphics.Color;

import ie.ralvolin.game.component.IComponentManager;
import ie.ralvolin.game.gamescreen.ViewController;
import ie.ralvolin.game.graphics.animation.Animation;
import ie.ralvolin.game.graphics.animation.curves.LinearCurve;
import ie.ralvolin.game.graphics.layout.LayoutAttributes;

import java.util.Locale;

public class InputLabel extends Label {

    public static final int INFINITE_LENGTH = -1;
    protected static final float FLASH_PERIOD = 1.0f;
    protected static final String CURSOR = "|";
    public static final String INPUT_TYPE_KEY = "inputType";
    public static final String INPUT_MAX_LENGTH_KEY = "maxInputLength";
    public static final String PLACEHOLDER_KEY = "placeholder";
    public static final String PLACEHOLDER_COLOUR_KEY = "placeholderColour";
    public static final String PLACEHOLDER_COLOUR = "#cccccc";
    

    protected StringBuilder textBuilder;

    protected CursorBlinkAnimation animation;

    protected boolean cursorVisible;

    protected Listener listener;

    protected boolean editing = false;
    /**
     * While true the label shows the placeholder, and displayText() draws nothing, so cursor
     * blinks do not overwrite it.
     */
    protected boolean showingPlaceholder = false;
    protected int maxLength = INFINITE_LENGTH;
    protected String placeholder;
    protected InputType inputType = InputType.ALL;
    protected int placeholderColour;
    protected int textColour;
    
    public InputLabel(ViewController viewController, View windowFocus, Frame frame, LayoutAttributes attrs){
        super(viewController, windowFocus, frame, attrs);
        // The type name is upper-cased with Locale.US; an unknown name leaves ALL.
        if(attrs.getValue(INPUT_TYPE_KEY) != null){
            try{
                inputType = InputType.valueOf(attrs.getValue(INPUT_TYPE_KEY).toUpperCase(Locale.US));
               
            }catch(Exception e){
                //If this fails, inputType should remain as initialized
            }
        }
        placeholder = attrs.getValue(PLACEHOLDER_KEY);
        // A missing attribute gives -1, the same as INFINITE_LENGTH.
        maxLength = attrs.getValue(INPUT_MAX_LENGTH_KEY, -1);
        placeholderColour = Color.parseColor(attrs.getValue(PLACEHOLDER_COLOUR_KEY, PLACEHOLDER_COLOUR));
        animation = new CursorBlinkAnimation(this, this, FLASH_PERIOD); 
        // Seeds the builder from the attribute text and renders it; textColour is read afterwards,
        // before any placeholder colour is set, so hidePlaceholder can restore it.
        setText(super.getText());
        textColour = super.getColour();
        
        if(super.getText().length() == 0){
            showPlaceholder();
        }
    }
        
    @Override
    public void loadContent(){
        super.loadContent();
        animation.setInput(this);
    }
    
    @Override
    public void unloadContent(){
        super.unloadContent();
        // Detaching the label stops the animation from redrawing it while unloaded; loadContent
        // attaches it again.
        animation.setInput(null);
    }

    public void append(char s){
        // Typing restarts the blink from time zero, so the cursor's phase resets on each
        // keystroke.
        if(animation.isRunning()){
            animation.start();
            animation.animate(0.0, 0.0);
        }
        // At the limit the character is dropped and the listener is not told: with maxLength 4 and
        // "abcd", a fifth key does nothing.
        if((maxLength != INFINITE_LENGTH && textBuilder.length() >= maxLength)){
            return;
        }
        // Shows the newest character in the clear and the rest masked: "ab" plus 'c' shows "**c",
        // with the bar if the cursor is visible; the next full redraw masks it too.
        if(inputType == InputType.HIDDEN){
            displayText(getHiddenText(getText())+s);
            textBuilder.append(s);
        }else{
            textBuilder.append(s);
            displayText();
        }
        if(listener != null){
            listener.textChanged(this, textBuilder.substring(0));
        }
    }

    public void deleteChar(){
        // Deleting from empty text changes nothing but still notifies the listener.
        if(textBuilder.length() > 0){
            textBuilder.deleteCharAt(textBuilder.length()-1);
            displayText();
        }
        if(listener != null){
            listener.textChanged(this, textBuilder.substring(0));
        }
    }

    public void clear(){
        textBuilder.delete(0,textBuilder.length());
        displayText();
        if(listener != null){
            listener.textChanged(this, textBuilder.substring(0));
        }
    }

    @Override
    public String getText(){
        // substring(0) gives a new String holding the whole buffer.
        return showingPlaceholder ? "" : textBuilder.substring(0);
    }

    protected void displayText(){
    	if(!showingPlaceholder) {
    		String labelText = getText();
    		if(inputType == InputType.HIDDEN){
    			labelText = getHiddenText(labelText);
    		}
    		displayText(labelText);
    	}
    }

    protected void displayText(String text){
        // The bar is appended after masking, so it is never turned into an asterisk.
        String displayedText = cursorVisible ? text+CURSOR : text;
        super.setText(displayedText);
    }

    @Override
    public Label setText(String text) {
    	// hidePlaceholder calls back into setText with an empty string, but it clears its flag
    	// first, so that inner call does not recurse again.
    	if(showingPlaceholder){
    		hidePlaceholder();
    	}
    	if(textBuilder == null){
    		textBuilder = new StringBuilder();
    	}
    	// A null text keeps the current buffer but still redraws and passes null to the listener.
    	if(text != null){
    		textBuilder.delete(0, textBuilder.length());
    		textBuilder.append(text);
    	}
        displayText();
        if(listener != null)
        	listener.textChanged(this, text);
        return this;
    }

    public void setPlaceholderText(String text){
    	placeholder = text;
    	if(showingPlaceholder){
            displayText(placeholder);
        }

    }

    protected String getHiddenText(String text) {
        // The regex dot matches any character except line terminators, so "pa ss" becomes "*****".
        return text.replaceAll(".", "*");
    }

    protected void setCursorVisible(boolean setVisible) {
        cursorVisible = setVisible;
        displayText();
    }

    public void showPlaceholder(){
        // The placeholder is drawn before the flag is set, so it goes through displayText(String)
        // and gets the bar if the cursor is visible at that moment.
        if(placeholder != null && !showingPlaceholder){
            setColour(placeholderColour);
            displayText(placeholder);
            showingPlaceholder = true;
        }
    }

    public void hidePlaceholder(){
        if(showingPlaceholder){
            showingPlaceholder = false;
            setText("");
            setColour(textColour);
        }

    }

    public void beginEditing(){
        hidePlaceholder();
        showCursor();
        if(listener != null){
            listener.startedEditing(this);
        }
    }

    public void finishEditing(){
        hideCursor();
        if(getText().length() == 0){
            showPlaceholder();
        }
        if(listener != null){
            listener.finishedEditing(this);
        }
    }

    public void showCursor(){
        animation.start();
    }

    public void hideCursor(){
        animation.stop();
        // The cursor is hidden here as well as in stop, so the bar goes away even when no label is
        // attached to the animation.
        this.setCursorVisible(false);
    }

    public void setListener(Listener listener){
        this.listener = listener;
    }

    /**
     * Looping animation over FLASH_PERIOD that turns the label's cursor on and off from the curve
     * value.
     */
    public static class CursorBlinkAnimation extends Animation {

        private InputLabel inputView;
        private boolean isVisible;
        public CursorBlinkAnimation(IComponentManager parent, InputLabel inputView, float duration){
            super(parent, new LinearCurve(), duration);
            this.inputView = inputView;
            this.setShouldLoop(true);
        }
        
        @Override
        public boolean animate(double dt, double t) {
            
            boolean changed = false;
            
            if (inputView != null) {
                double factor = getCurve().easeIn(t, 0.0, 1.0);

                // A factor of 0.5 or more rounds to 1 and shows the bar, and anything below hides
                // it; the label is redrawn only when this flips, and the return value reports
                // whether it did.
                boolean visible = Math.round(factor) > 0;
                if(isVisible != visible){
                    inputView.setCursorVisible(visible);
                    isVisible = visible;
                    changed = true;
                }
            }
            
            return changed;
        }
        
        @Override
        public void stop(){
            // Stopping also hides the cursor on the attached label, if there is one.
            super.stop();
            if(inputView != null){
                inputView.setCursorVisible(false);
            }
        }

        public void setInput(InputLabel inputView) {
            this.inputView = inputView;
        }    
    }

    public enum InputType {
    	ALL("all"), HIDDEN("hidden"), NUMERIC("numeric");
        public String key;
        InputType(String key){
            this.key = key;
        }
    }

    public interface Listener {
        public abstract void textChanged(InputLabel view, String text);
        public abstract void finishedEditing(InputLabel view);
        public abstract void startedEditing(InputLabel view);
    }
}
