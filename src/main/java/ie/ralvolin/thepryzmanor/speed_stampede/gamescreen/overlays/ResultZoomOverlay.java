/*
 * Zooms into one stamp or decoy from the results and shows who found it. The owner's avatar and a
 * "Your"/"name's" stamp-or-decoy caption are set, one of four matched or not-matched labels is
 * shown, and the remaining slots are filled with every other player. Slots belonging to players
 * who did not find the stamp are crossed out and faded.
 */
package ie.ralvolin.thepryzmanor.speed_stampede.gamescreen.overlays;

import ie.ralvolin.game.Game;
import ie.ralvolin.game.graphics.view.Label;
import ie.ralvolin.game.graphics.view.View;
import ie.ralvolin.thepryzmanor.core.gamescreen.view.Avatar;
import ie.ralvolin.thepryzmanor.speed_stampede.logic.SpeedStampedePlayer;
import ie.ralvolin.thepryzmanor.speed_stampede.logic.StateMachine;
import ie.ralvolin.thepryzmanor.speed_stampede.model.Descriptor;
import ie.ralvolin.thepryzmanor.speed_stampede.model.StampResult;
import ie.ralvolin.thepryzmanor.speed_stampede.view.DescriptorView;

import java.util.List;

public class ResultZoomOverlay extends ZoomOverlay {

    private List<View> players;
    private Label ownerMessage;
    private Avatar ownerAvatar;
    private DescriptorView descriptorView;

    private Label matchedStamp, matchedDecoy;
    private Label notMatchedStamp, notMatchedDecoy;

    private StateMachine state;
    private SpeedStampedePlayer owner;
    private Descriptor descriptor;

    private StampResult result;
    private boolean isDecoy;

    public ResultZoomOverlay(Game parent, StateMachine state, SpeedStampedePlayer owner, Descriptor descriptor, StampResult result, boolean isDecoy) {
        // The zoomed stamp is taken from the result, so the result must not be null.
        super(parent, result.getStamp(), "zoom_results");

        this.state = state;
        this.owner = owner;
        this.descriptor = descriptor;
        this.result = result;
        this.isDecoy = isDecoy;
    }

    @Override
    public void loadContent() {
        super.loadContent();

        // Set descriptor
        descriptorView.setDescriptor(descriptor);

        // Set player
        ownerAvatar.setPlayer(owner);
        // A local owner with a decoy reads "Your decoy"; a remote owner's stamp reads
        // "<username>'s stamp".
        ownerMessage.setText((owner.isLocal() ? "Your " : owner.getUsername() + "'s ") + (isDecoy ? "decoy" : "stamp"));

        // Show the label matching the result
        Label l;
        // An empty finders list means nobody found it, which selects a not-matched label.
        if (result.getFinders().isEmpty())
            l = isDecoy ? notMatchedDecoy : notMatchedStamp;
        else
            l = isDecoy ? matchedDecoy : matchedStamp;

        l.setVisible(true);

        int count = 0;
        // i walks every player while count walks the slot views, skipping the owner; with players
        // A, B, C, owner B and two slots, A fills slot 0 and C slot 1. The loop stops when slots
        // or players run out.
        for (int i = 0; count < players.size() && i < state.getAllPlayers().size(); i++) {
            SpeedStampedePlayer p = state.getAllPlayers().get(i);
            if (p.getID() != owner.getID()) {
                View player = players.get(count++);
                Avatar avatar = (Avatar) player.getViewById("avatar");
                Label username = (Label) player.getViewById("username");

                avatar.setPlayer(p);
                username.setText(p.getUsername());

                // Finders are compared by player ID; anyone not in the list gets a cross and 0.4
                // opacity on avatar and name.
                if (!result.getFinders().contains(p.getID())) {
                    // Add a cross
                    player.getViewById("cross").setVisible(true);
                    // Set both the image and label to slight opacity
                    avatar.setOpacity(0.4f);
                    username.setOpacity(0.4f);
                }
            }
        }
    }
}
