/*
 * Modal that shows one option at a time, with arrows to step through the list. It builds a
 * controller per option, all on the same container, and showOption binds only the current one and
 * sets the background to the matching colour swatch. Selections made here go to the listener
 * supplied by the opening screen, and the matching controller is marked selected.
 */
package ie.ralvolin.thepryzmanor.sol.gamescreen.overlay;

import ie.ralvolin.game.Game;
import ie.ralvolin.game.gamescreen.ViewController;
import ie.ralvolin.game.graphics.view.Solid;
import ie.ralvolin.game.graphics.view.View;
import ie.ralvolin.thepryzmanor.sol.controller.OptionController;
import ie.ralvolin.thepryzmanor.sol.model.ImageData;
import ie.ralvolin.thepryzmanor.sol.model.Option;
import ie.ralvolin.thepryzmanor.sol.utilities.OptionSelectListener;

import java.util.ArrayList;
import java.util.List;

public class OptionInfoOverlay extends ViewController implements OptionSelectListener {
  
  private List<Option> options;
  private OptionSelectListener listener;
  private int index;
  private List<OptionController> controllers;
  protected View nextArrow;
  protected View previousArrow;
  
  public OptionInfoOverlay(Game parent, List<Option> options, int index, 
      OptionSelectListener listener) {
    super(parent, false, "info");
    this.options = options;
    this.listener = listener;
    this.index = index;
    this.controllers = new ArrayList<OptionController>();
  }
  
  public OptionInfoOverlay(Game parent, List<Option> options, int index) {
    this(parent, options, index, null);
  }
  
  @Override
  public void loadContent() {
    super.loadContent();
    nextArrow = getLayoutManager().getViewById("next");
    previousArrow = getLayoutManager().getViewById("previous");
    this.controllers.clear();
    View container = getLayoutManager().getViewById("option_container");
    for (int i = 0; i < options.size(); i++) {
      // All controllers share one container, so the one bound last is the one displayed.
      OptionController controller = new OptionController(options.get(i), 
          container, ImageData.CroppingContext.INFO_DISPLAY, this);
      controllers.add(controller);
    }
    
    showOption(index);
  }
  
  protected void showOption(int index)
  {
    // The index wraps around: -1 shows the last option and size shows the first. With four
    // options, Next from index 3 goes to 0.
    if (index < 0) {
      index = options.size() - 1;
    } else if (index >= options.size()){
      index = 0;
    }
    OptionController controller = controllers.get(index);
    if (controller != null) {
      controller.bind();
      Solid background = (Solid)getLayoutManager().getViewById("background");
      // Colour swatch i must be child i of colour_container.
      Solid newColour = (Solid)getLayoutManager().getViewById("colour_container").getChildren().get(index);
      if (newColour != null) {
        background.setColour(newColour.getColour());
      }
      // Stored only after wrapping, so the next arrow tap counts from the option being shown.
      this.index = index;
    }
  }
  
  public void onNextClicked(View sender) {
    // The pre-increment can push index out of range; showOption wraps it back.
    showOption(++index);
  }
  
  public void onPreviousClicked(View sender) {
    showOption(--index);
  }
  
  public void onCloseClicked(View sender) {
    getParentScreen().popModalScreen();
  }
  
  @Override
  public void onInfoSelected(Option option) {
    //No-op
  }

  @Override
  public void onOptionSelected(Option selected) {
    // Without a listener, tapping an option here does nothing, not even highlighting it.
    if (listener != null) {
      listener.onOptionSelected(selected);
      for (int i=0; i<controllers.size(); i++) {
        OptionController controller = controllers.get(i);
        // Matched by reference to the exact Option instance passed in.
        if (controller.getOption() == selected) {
          controller.setSelected(true);
        }
      }
    }
  }
}
