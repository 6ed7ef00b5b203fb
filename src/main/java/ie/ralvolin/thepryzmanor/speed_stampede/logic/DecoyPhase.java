/*
 * Tracks the decoy-assignment step for a set of players. onDecoysAssigned stores a player's chosen
 * pairings and tells every registered AssignmentListener. The two checks report whether all
 * players, or just the opponents, have chosen. The decoys list is held separately and is only
 * stored and returned.
 */
package ie.ralvolin.thepryzmanor.speed_stampede.logic;

import ie.ralvolin.game.core.utilities.Publisher;
import ie.ralvolin.thepryzmanor.speed_stampede.model.Pairing;

import java.util.List;
import java.util.Set;

public class DecoyPhase extends Phase
{
    public interface AssignmentListener
    {
        void onDecoysAssigned(DecoyPhase phase, SpeedStampedePlayer player);
    }

    private List<Integer> decoys;
    private Publisher<AssignmentListener> assignmentPublisher;

    public DecoyPhase(List<SpeedStampedePlayer> players)
    {
        super(players);
        assignmentPublisher = new Publisher<>();
    }

    public void onDecoysAssigned(SpeedStampedePlayer player, Set<Pairing> chosenDecoys)
    {
        // A null set leaves the player's decoys as they were, but listeners are still told about
        // the player.
        if (chosenDecoys != null)
        {
            player.setDecoys(chosenDecoys);
        }

        for (AssignmentListener listener : assignmentPublisher.getListeners())
        {
            listener.onDecoysAssigned(this, player);
        }
    }

    /**
     * Returns true for an empty player list; the first player without decoys ends the scan with
     * false.
     */
    public boolean allPlayersHaveAssignedDecoys()
    {
        for (int i = 0; i < getPlayers().size(); i++)
        {
            if (!getPlayers().get(i).hasChosenDecoys())
            {
                return false;
            }
        }

        return true;
    }

    public boolean opponentsHaveAssignedDecoys()
    {
        for (int i = 0; i < getOpponents().size(); i++)
        {
            if (!getOpponents().get(i).hasChosenDecoys())
            {
                return false;
            }
        }

        return true;
    }

    public List<Integer> getDecoys()
    {
        return decoys;
    }

    public void setDecoys(List<Integer> decoys)
    {
        this.decoys = decoys;
    }

    public Publisher<AssignmentListener> getAssignmentPublisher()
    {
        return assignmentPublisher;
    }
}
