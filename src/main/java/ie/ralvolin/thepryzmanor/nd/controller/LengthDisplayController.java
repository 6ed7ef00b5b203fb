/*
 * Draws one box per letter of a hidden answer, given as a list of word lengths, and mirrors an
 * input label into those boxes. compose attaches a word template for the first letter of each word
 * and a letter template for the rest, keeping every box in containers in order. Each text change
 * strips spaces and cuts the input to the number of boxes. It writes the cleaned text back to the
 * label, fills the boxes, highlights the next empty box and scrolls to it. finishedEditing clears
 * that highlight.
 */
package ie.ralvolin.thepryzmanor.nd.controller;

import ie.ralvolin.game.graphics.geometry.Vector2;
import ie.ralvolin.game.graphics.layout.Template;
import ie.ralvolin.game.graphics.view.InputLabel;
import ie.ralvolin.game.graphics.view.Label;
import ie.ralvolin.game.graphics.view.ScrollView;
import ie.ralvolin.game.graphics.view.Solid;
import ie.ralvolin.game.graphics.view.View;

import java.util.ArrayList;
import java.util.List;

public class LengthDisplayController implements InputLabel.Listener
{
	private static final int ACTIVE_COLOUR = 0xDDDDFFFF;
	private static final int INACTIVE_COLOUR = 0xFFFFFFFF;
	
	private static final String LETTER_ID = "letter";
	
	private ScrollView scrollView;
	private int lastIndex;
	
	private View root;
	private Template letter;
	private Template word;
	private StringBuilder builder = new StringBuilder();
	private View submitButton;
	
	private List<Solid> containers;
	
	public LengthDisplayController(final InputLabel label, View submitButton, ScrollView scrollView, View root, List<Integer> article, Template letter, Template word)
	{
		this.scrollView = scrollView;
		this.root = root;
		this.letter = letter;
		this.word = word;
		this.lastIndex = 0;
		this.submitButton = submitButton;
		
		label.setListener(this);
		
		// Runs only when JVM assertions are enabled; otherwise a null article fails later, inside
		// compose.
		assert(article != null && root != null && letter != null && word != null);
		
		compose(article);
		scrollView.scrollToLeft(false);
		label.hideCursor();
		
		// Set label text initially
		textChanged(label, label.getText());
	}
	
	@Override
	public void startedEditing(InputLabel label)
	{
		textChanged(label, label.getText());
	}
	
	@Override
	public void textChanged(InputLabel label, String text)
	{		
		builder.delete(0, builder.length());
		// The cap counts raw characters, spaces included, before spaces are dropped: with 3 boxes,
		// "ab c" keeps "ab".
		for (int i = 0; i < text.length() && i < containers.size(); i++){
			char c = text.charAt(i);
			if (c != ' '){
				builder.append(c);
			}
		}
		
		// The listener is removed around the write-back so that a change notification from setText
		// cannot re-enter this method.
		label.setListener(null);
		label.setText(builder.toString());
		label.setListener(this);
		
		setText(builder.toString());
	}

	@Override
	public void finishedEditing(InputLabel label) {
		// Reset the colour of the last highlighted block
		int index = lastIndex >= containers.size() ? containers.size() - 1 : lastIndex;
		// With no boxes the index is -1, so there is nothing to reset.
		if (index < 0) return;
		Solid block = containers.get(index);
		if (block != null) block.setColour(INACTIVE_COLOUR);
	}
	
	private void compose(List<Integer> wordLengths)
	{
		root.clearChildren();
		containers = new ArrayList<Solid>();
		
		int wordCount = 0;
		for (Integer length : wordLengths){
			for (wordCount = 0; wordCount < length; wordCount++){
				// Example: lengths [3, 2] attach word, letter, letter, word, letter, giving five
				// boxes, and a length of zero adds none.
				containers.add((Solid) root.attach(length > 0 && wordCount == 0 ? word : letter));
			}
		}
	}
	
	private void highlightBlock(int index)
	{
		try{
			Solid s = containers.get(index);
			if (s != null){
				s.setColour(ACTIVE_COLOUR);
				
				// The scroll offset is the box's x in the submit button's coordinate space, minus
				// the box width, its left margin and the button width.
				Vector2 position = submitButton.positionInView(s);
				position.x -= s.width;
				position.x -= s.marginLeft;
				position.x -= submitButton.width;
				
				this.scrollView.scroll(false, position.x, 0.f);
			}
		}
		catch(IndexOutOfBoundsException e){}
	}
	
	private void resetBlock(int index)
	{
		try{
			Solid s = containers.get(index);
			if (s != null){
				s.setColour(INACTIVE_COLOUR);
			}
		}
		catch (IndexOutOfBoundsException e){}
	}
	
	private void setText(String text)
	{
		int c = 0;
		for (c = 0; c < containers.size(); c++)
		{
			resetBlock(c);
		}
		try{
			for (c = 0; c < text.length(); c++)
			{
				Label label = labelAtIndex(c);
				label.setText(text.substring(c, c+1));
			}
			// Example with 5 boxes: "abc" fills boxes 0 to 2, sets lastIndex to 3, highlights box
			// 3 and blanks boxes 3 and 4. Five letters clamp the highlight to box 4.
			lastIndex = text.length();
			highlightBlock(lastIndex >= containers.size() ? containers.size() - 1 : lastIndex);
			for (c = lastIndex; c < containers.size(); c++){
				Label label = labelAtIndex(c);
				label.setText(" ");
			}
		}
		catch (ArrayIndexOutOfBoundsException e) {}
	}
	
	private Label labelAtIndex(int index) throws ArrayIndexOutOfBoundsException
	{
		if (containers.size() > index) return (Label) containers.get(index).getViewById(LETTER_ID);
		throw new ArrayIndexOutOfBoundsException(index);
	}
}
