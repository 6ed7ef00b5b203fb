/*
 * Podium shown in the new-player flow. For each of the player's recorded splits it binds an option
 * slot that shows the guessed percentage, highlights the option the player chose, and writes the
 * mean absolute gap between guess and result into the error label. The Play button hides the
 * podium and shows a try-today panel. That panel's confirm button branches from MenuScreen to a
 * PickOptionScreen for today's round.
 */
package ie.ralvolin.thepryzmanor.sol.gamescreen.overlay;

import ie.ralvolin.game.Game;
import ie.ralvolin.game.core.utilities.UnitConverter;
import ie.ralvolin.game.graphics.view.Label;
import ie.ralvolin.game.graphics.view.View;
import ie.ralvolin.game.networking.message.MessageStream;
import ie.ralvolin.thepryzmanor.sol.controller.OptionController;
import ie.ralvolin.thepryzmanor.sol.gamescreen.MenuScreen;
import ie.ralvolin.thepryzmanor.sol.gamescreen.PickOptionScreen;
import ie.ralvolin.thepryzmanor.sol.gamescreen.SoLViewController;
import ie.ralvolin.thepryzmanor.sol.model.ImageData;
import ie.ralvolin.thepryzmanor.sol.model.Option;
import ie.ralvolin.thepryzmanor.sol.model.Round;
import ie.ralvolin.thepryzmanor.sol.model.RoundRecord;

import java.util.ArrayList;
import java.util.List;

public class FirstPodiumOverlay extends SoLViewController {
  
  protected View podiumRoot;
  protected View tryTodayOverlay;
  protected Label error;
  protected List<OptionController> controllers = new ArrayList<OptionController>();
  protected Round round;
  protected Round todaysRound;
  
  public FirstPodiumOverlay(Game parent, Round round, Round todaysRound, MessageStream stream)
  {
    super(parent, false, "npf_podium", stream);
    this.round = round;
    this.todaysRound = todaysRound;
  }

  @Override
  public void loadContent() 
  {
    super.loadContent();
    
    View container = getLayoutManager().getViewById("option_container");
    container.clearChildren();
    this.controllers.clear();
    
    container.attach(getLayoutManager().getTemplate(round.getOptions().size() + "_options"));
    
    RoundRecord playerResults = round.getRecord();
    StringBuilder stringBuilder = new StringBuilder();
    int totalError = 0;
    // The count comes from the record's splits, while the template uses the round's option count,
    // and split i is compared with result i. All three must line up in the same order.
    int numOptions = playerResults.getSplits().size();
    
    for (int i=0; i < numOptions; i++)
    {
      Option.Split split = playerResults.getSplits().get(i);
      Option option = split.getOption();
      OptionController controller = new OptionController(option, 
          container.getChildren().get(i), 
          ImageData.CroppingContext.GUESS_SPLIT, null);
      this.controllers.add(controller);
      // Compared by reference, so only the exact chosen Option instance is marked.
      option.setSelected(option == playerResults.getChosenOption());
      // Bound first: setPercentage writes to the label bind finds.
      controller.bind();
      controller.setPercentage(split.getValue(), round.getDecimalPlaces());
      
      totalError += Math.abs(split.getValue() - round.getResults().get(i).getValue());
    }
    
    // Integer mean: guesses of 5000, 3000 and 2000 against results of 4000, 4000 and 2000 give a
    // total of 2000, and 2000 / 3 = 666.
    error.setText(UnitConverter.getPercentageString(stringBuilder, totalError/numOptions, round.getDecimalPlaces()));    
  }
  
  public void onPlayClicked(View btn)
  {
    podiumRoot.setVisible(false);
    tryTodayOverlay.setVisible(true);
  }
  
  public void onConfirmPlayClicked(View btn)
  {
    game.branchFromScreen(MenuScreen.class, 
        new PickOptionScreen(getGame(), todaysRound, getStream()));
  }

}
