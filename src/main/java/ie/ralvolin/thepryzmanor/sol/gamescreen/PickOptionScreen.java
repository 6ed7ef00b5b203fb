/*
 * Lets the player pick one option of a round before moving on to split the prize guess.
 * loadContent fills the layout with one OptionController per option, and each reports taps back
 * through the OptionSelectListener callbacks. onOptionSelected keeps a single selected controller
 * and unlocks the submit button. onSubmitClicked then pushes a GuessSplitScreen for the chosen
 * option, or shows an error overlay when nothing is chosen.
 */
package ie.ralvolin.thepryzmanor.sol.gamescreen;

import ie.ralvolin.game.Game;
import ie.ralvolin.game.core.logging.Logger;
import ie.ralvolin.game.graphics.layout.Template;
import ie.ralvolin.game.graphics.view.Button;
import ie.ralvolin.game.graphics.view.Label;
import ie.ralvolin.game.graphics.view.View;
import ie.ralvolin.game.networking.message.MessageStream;
import ie.ralvolin.thepryzmanor.core.gamescreen.overlay.ErrorOverlay;
import ie.ralvolin.thepryzmanor.sol.controller.OptionController;
import ie.ralvolin.thepryzmanor.sol.gamescreen.overlay.OptionInfoOverlay;
import ie.ralvolin.thepryzmanor.sol.model.ImageData;
import ie.ralvolin.thepryzmanor.sol.model.Option;
import ie.ralvolin.thepryzmanor.sol.model.Round;
import ie.ralvolin.thepryzmanor.sol.utilities.OptionSelectListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class PickOptionScreen extends SoLViewController implements OptionSelectListener {
  private static final String TAG = "SoL Pick Option Screen";
  
  /**
   * Controller of the chosen option, or null until one is tapped or found preselected;
   * onSubmitClicked branches on it.
   */
  private OptionController selected;

  private Round round;

  /**
   * A TreeMap with natural ordering, so Option keys are found by comparison rather than by
   * hashing.
   */
  private Map<Option, OptionController> optionControllers;

  /**
   * Left null by the three-argument constructor and passed on unchanged to GuessSplitScreen.
   */
  private Round nextRound;
  
  public PickOptionScreen(Game parent, Round round, MessageStream stream) {
    super(parent, true, "pick_item", stream);
    this.round = round;
    this.optionControllers = new TreeMap<Option, OptionController>();
  }
  
  public PickOptionScreen(Game parent, Round round, Round nextRound, MessageStream stream) {
    this(parent, round, stream);
    this.nextRound = nextRound;
  }
  
  @Override
  public void loadContent() {
    super.loadContent();
    Logger.activity(TAG, "Opened Screen");
    populateOptions();
  }
  
  private void populateOptions() {
    // Reset before rebuilding so a selection from an earlier load does not survive.
    selected = null;
    
    View container = getLayoutManager().getViewById("option_container");
    this.optionControllers.clear();
    container.clearChildren();
    // The template is picked by option count, so three options load "3_options". Its children are
    // then read by position, so child i must be the slot for option i.
    Template template = getLayoutManager().getTemplate(round.getOptions().size() + "_options");
    container.attach(template);
    
    List<Option> options = round.getOptions();
    List<Label> titleLabels = new ArrayList<Label>();
    for (int i = 0; i < round.getOptions().size(); i++) {
      Option option = options.get(i);
      View optionContainer = container.getChildren().get(i);
      OptionController controller = new OptionController(option, optionContainer, 
          ImageData.CroppingContext.PICK_ITEM, this);
      optionControllers.put(options.get(i), controller);
      controller.bind();
      
      Label titleLabel = (Label)optionContainer.getViewById("title");
      if (titleLabel != null)
      {
        titleLabels.add((Label)optionContainer.getViewById("title"));
      }
      
      // An option already marked selected is restored here; if several are marked, the last one
      // wins.
      if (option.isSelected()) {
        enableSubmitButton();
        selected = controller;
      }
    }
    
    // Every title is scale-matched with every title, itself included, so n titles make n squared
    // calls.
    for (Label label1 : titleLabels)
    {
      for (Label label2 : titleLabels)
      {
        label1.addScaleMatchedLabel(label2, true);
      }
    }
  }
  
  protected void enableSubmitButton() {
    Button submit = (Button)getLayoutManager().getViewById("submit");
    submit.setInteractive(true);
    submit.getViewById("active").setVisible(true);
    submit.getViewById("inactive").setVisible(false);
  }

  public void onSubmitClicked(View sender) {
    Logger.activity(TAG, "Tapped Submit");
    if (selected != null) {
      getGame().pushScreen(
          new GuessSplitScreen(getGame(), selected.getOption(), round, nextRound, getStream()));
    } else {
      this.presentModalScreen(new ErrorOverlay(getGame(), "error",
          "Select Your Prize",
          "Tap on an image to select the prize you prefer"));
    }
  }

  @Override
  public void onOptionSelected(Option option) {
    Logger.activity(TAG, "Selected Option");
    // Clear the old highlight first so only one option shows as selected.
    if (selected != null) {
      selected.setSelected(false);
    }
    
    selected = optionControllers.get(option);
    selected.setSelected(true);
    
    enableSubmitButton();
  }
  
  @Override
  public void onInfoSelected(Option option) {
    Logger.activity(TAG, "Opened Option Information Overlay");
    // Passing this as the listener routes selections made inside the overlay back to
    // onOptionSelected. The overlay opens on the tapped option's position in the list.
    OptionInfoOverlay overlay = new OptionInfoOverlay(getGame(), round.getOptions(), round.getOptions().indexOf(option), this);
    presentModalScreen(overlay);
  }
  
}
