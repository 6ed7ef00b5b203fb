/*
 * A base screen that splits percentages across a round's options using a pie sprite. The
 * constructor sizes the pie with one slice per option. Once the layout is built, populateOptions
 * creates one OptionController per option, and loadContent binds them. Every update copies each
 * slice's percentage into the controller at the same index, so slices and controllers must match
 * in count and order. Activating a powerup first resets every icon and controller, then reveals
 * the icon for the decoded type.
 */
package ie.ralvolin.thepryzmanor.sol.gamescreen;

import ie.ralvolin.game.Game;
import ie.ralvolin.game.core.logging.Logger;
import ie.ralvolin.game.graphics.layout.Layout;
import ie.ralvolin.game.graphics.layout.LayoutManager;
import ie.ralvolin.game.graphics.layout.Template;
import ie.ralvolin.game.graphics.view.Label;
import ie.ralvolin.game.graphics.view.View;
import ie.ralvolin.game.networking.Sloth;
import ie.ralvolin.game.networking.core.utilities.Decoder;
import ie.ralvolin.game.networking.message.MessageStream;
import ie.ralvolin.thepryzmanor.core.model.Powerup;
import ie.ralvolin.thepryzmanor.sol.controller.OptionController;
import ie.ralvolin.thepryzmanor.sol.gamescreen.overlay.OptionInfoOverlay;
import ie.ralvolin.thepryzmanor.sol.model.ImageData;
import ie.ralvolin.thepryzmanor.sol.model.Option;
import ie.ralvolin.thepryzmanor.sol.model.Pie;
import ie.ralvolin.thepryzmanor.sol.model.Round;
import ie.ralvolin.thepryzmanor.sol.powerup.PowerupType;
import ie.ralvolin.thepryzmanor.sol.utilities.OptionSelectListener;
import ie.ralvolin.thepryzmanor.sol.view.PieSprite;

import java.util.ArrayList;
import java.util.List;

public abstract class BasePieScreen extends SoLViewController implements OptionSelectListener {

    private static final String TAG = "SoL Pie Screen";

    protected Pie pie;
    protected List<OptionController> controllers;
    protected Round round;
    protected Sloth connection;
    protected View powerupIcon;
    protected View preciseSliceIcon;
    protected View doubleDipIcon;
    protected View bigSliceIcon;
    protected View powerupButton;
    private Option selectedOption;
    protected Powerup selectedPowerup;

    public BasePieScreen(Game parent, Round round, String layout, MessageStream stream) {
        super(parent, false, layout, stream);
        this.round = round;
        controllers = new ArrayList<>();
        // The second argument is two more than the round's decimal places, so a round shown to 1
        // decimal place passes 3.
        pie = new Pie(round.getOptions().size(), round.getDecimalPlaces() + 2);
    }

    @Override
    public void onLayoutConstructed(LayoutManager manager, Layout layout) {
        super.onLayoutConstructed(manager, layout);
        // populateOptions looks up views by id, so it must run after the superclass has finished
        // constructing the layout.
        populateOptions();
    }

    @Override
    public void loadContent() {
        super.loadContent();
        // The controllers are created in populateOptions, so binding here depends on the layout
        // having been constructed first.
        for(OptionController controller : controllers) {
            controller.bind();
        }
    }

    @Override
    public boolean update(double delta) {
        super.update(delta);
        Pie.Slice[] slices = pie.getSlices();
        // Slice i is paired with controller i, so populateOptions must have added one controller
        // per option; with fewer controllers, get would throw.
        for(int i = 0; i < slices.length; ++i) {
            controllers.get(i).setPercentage(slices[i].getPercentage(), round.getDecimalPlaces());
        }
        return true;
    }

    protected void populateOptions() {
        View container = getLayoutManager().getViewById("option_container");
        // Both the views and the controllers are cleared so that a repeated call rebuilds them
        // instead of adding to them.
        container.clearChildren();
        controllers.clear();
        // The template name comes from the option count, so a three-option round looks up
        // "3_options".
        Template template = getLayoutManager().getTemplate(round.getOptions().size() + "_options");
        Template controls = getLayoutManager().getTemplate("slice-controls");
        assert template != null;
        container.attach(template);
        List<Option> options = round.getOptions();
        List<Label> titleLabels = new ArrayList<>();
        for(int i = 0; i < round.getOptions().size(); ++i) {
            Option option = options.get(i);
            // This assumes the attached template has one child per option, in the same order as
            // the round's options.
            View optionContainer = container.getChildren().get(i);
            OptionController controller = new OptionController(option, optionContainer, ImageData.CroppingContext.GUESS_SPLIT, this);
            controllers.add(controller);
            Label titleLabel = (Label) optionContainer.getViewById("title");
            if(titleLabel != null) {
                titleLabels.add((Label) optionContainer.getViewById("title"));
            }
            // If several options report selected, the last one in the list wins.
            if(option.isSelected()) {
                selectedOption = option;
            }
        }

        // Each title label is registered with every label in the list, itself included.
        for (Label label : titleLabels) {
            for (Label other : titleLabels) {
                label.addScaleMatchedLabel(other, true);
            }
        }

        ((PieSprite) getLayoutManager().getViewById("pie")).setup(pie, controls);
    }

    public void onPowerupClicked(View sender) { }

    /**
     * The model powerup is stored, and its ID is decoded into a PowerupType, falling back to
     * INVALID. A null powerup stays null, which only resets the display.
     */
    protected void activatePowerup(Powerup powerup) {
        this.selectedPowerup = powerup;
        activatePowerup(powerup == null ? null : Decoder.decode(PowerupType.values(), powerup.getID(), PowerupType.INVALID));
    }

    protected void activatePowerup(PowerupType powerup) {
        // Reset first: hide the powerup icon and all its children, show the button, disable the
        // big slice and pass the type to every controller. Only then is the matching icon enabled.
        powerupIcon.setVisible(false);
        powerupButton.setVisible(true);
        for (View child : powerupIcon.getChildren()) {
            child.setVisible(false);
        }
        getPieSprite().disableBigSlice();
        for (OptionController controller : controllers) {
            controller.setPowerup(powerup);
        }
        if(powerup != null) {
            switch(powerup) {
                case BIG_SLICE:
                    getPieSprite().enableBigSlice();
                    bigSliceIcon.setVisible(true);
                    break;
                case PRECISE_SLICE:
                    preciseSliceIcon.setVisible(true);
                    break;
                case DOUBLE_DIP:
                    doubleDipIcon.setVisible(true);
                    break;
                // INVALID, or any other unhandled type, returns before the button is hidden. The
                // reset state remains, although the controllers have already received the value.
                default:
                    Logger.error(TAG, "Failed to decode powerup type");
                    return;
            }
            powerupButton.setVisible(false);
            powerupIcon.setVisible(true);
        }
    }

    @Override
    public void onOptionSelected(Option option) {
        selectedOption = option;
    }

    @Override
    public void onInfoSelected(Option option) {
        Logger.activity(TAG, "Player Tapped Info Button");
        // The overlay opens at this option's index in the round's list; indexOf gives -1 if the
        // option is absent.
        OptionInfoOverlay overlay = new OptionInfoOverlay(getGame(), round.getOptions(), round.getOptions().indexOf(option), null);
        presentModalScreen(overlay);
        overlay.onOptionSelected(option);
    }

    protected Powerup getSelectedPowerup() {
        return selectedPowerup;
    }

    protected Option getSelectedOption() {
        return selectedOption;
    }

    /**
     * The sprite is looked up by id on each call rather than cached.
     */
    protected PieSprite getPieSprite() {
        return (PieSprite) getLayoutManager().getViewById("pie");
    }
}
