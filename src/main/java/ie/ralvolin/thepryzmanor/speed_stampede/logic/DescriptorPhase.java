/*
 * Tracks the step in which players pick descriptors for their stamps. The local player's stamp
 * comes from the head of a queue set by setStamps, switchStamp advances that queue, and powerups
 * can replace the stamp or the offered descriptors. Each such change is announced to
 * PowerupListeners, while picks go to ChoiceListeners. setStamps needs a local player among the
 * players and must run before getStamp or switchStamp.
 */
package ie.ralvolin.thepryzmanor.speed_stampede.logic;

import ie.ralvolin.game.core.utilities.Publisher;
import ie.ralvolin.thepryzmanor.core.model.Powerup;
import ie.ralvolin.thepryzmanor.speed_stampede.model.Descriptor;
import ie.ralvolin.thepryzmanor.speed_stampede.model.Dictionary;
import ie.ralvolin.thepryzmanor.speed_stampede.model.Swap;

import java.util.List;
import java.util.Queue;

public class DescriptorPhase extends Phase
{
    public interface ChoiceListener
    {
        void onDescriptorChosen(DescriptorPhase phase, SpeedStampedePlayer player, Descriptor descriptor);
    }

    public interface PowerupListener
    {
        void onStampSwitched(DescriptorPhase phase, int oldStampID, int newStampID);

        void onDescriptorsSwitched(DescriptorPhase phase, List<Descriptor> descriptors);
    }

    /**
     * The head of this queue is the current stamp; entries ahead of it are discarded as the player
     * switches.
     */
    private Queue<Integer> stamps;
    private String blockID;
    private Publisher<ChoiceListener> choicePublisher;
    private Publisher<PowerupListener> powerupPublisher;
    private List<Descriptor> descriptors;

    public DescriptorPhase (List<SpeedStampedePlayer> players)
    {
        super(players);
        choicePublisher = new Publisher<>();
        powerupPublisher = new Publisher<>();
    }

    /**
     * Peeks without removing, so repeated calls return the same ID until switchStamp polls.
     */
    public int getStamp()
    {
        return stamps.peek();
    }

    public Descriptor getChosenDescriptor()
    {
        return getLocalPlayer().getDescriptor();
    }

    public boolean switchStamp()
    {
        // The last stamp is never polled, so the queue keeps a head for getStamp; with a single
        // entry nothing changes and false is returned.
        if (stamps.size() == 1)
            return false;
        // For a queue [4, 9, 2] this removes 4, makes 9 the head and the local player's stamp, and
        // announces the switch from 4 to 9.
        int oldStamp = stamps.poll(), newStamp = stamps.peek();
        getLocalPlayer().setStampID(newStamp);

        PowerupListener listener;
        for (int i = 0; i < powerupPublisher.getListenerCount(); i++)
        {
            listener = powerupPublisher.getListener(i);
            listener.onStampSwitched(this, oldStamp, newStamp);
        }

        return true;
    }

    public void onDescriptorChosen(SpeedStampedePlayer picker, Descriptor descriptor)
    {
        picker.setDescriptor(descriptor);
        for (ChoiceListener listener : choicePublisher.getListeners())
        {
            // Listeners receive the descriptor as read back from the player after it was stored.
            listener.onDescriptorChosen(this, picker, picker.getDescriptor());
        }
    }

    public boolean allPlayersHaveChosenDescriptors()
    {
        for (int i = 0; i < getPlayers().size(); i++)
        {
            if (!getPlayers().get(i).hasChosenDescriptor())
            {
                return false;
            }
        }

        return true;
    }

    /**
     * Like allPlayersHaveChosenDescriptors but over the opponents only, so it is true when the
     * local player is the only player.
     */
    public boolean opponentsHaveChosenDescriptors()
    {
        for (int i = 0; i < getOpponents().size(); i++)
        {
            if (!getOpponents().get(i).hasChosenDescriptor())
            {
                return false;
            }
        }

        return true;
    }

    public List<Descriptor> getDescriptors()
    {
        return descriptors;
    }

    public void setDescriptors(List<Descriptor> descriptors)
    {
        this.descriptors = descriptors;
    }

    public Publisher<ChoiceListener> getChoicePublisher()
    {
        return choicePublisher;
    }

    public Publisher<PowerupListener> getPowerupPublisher()
    {
        return powerupPublisher;
    }

    public String getBlockID()
    {
        return blockID;
    }

    public void setStamps(Queue<Integer> stamps)
    {
        this.stamps = stamps;
        // Assigning the queue also gives the local player the queue's head as its stamp.
        getLocalPlayer().setStampID(getStamp());
    }

    public void setBlockID(String blockID)
    {
        this.blockID = blockID;
    }

    @Override
    public void onPowerupActivated(Powerup powerup, SpeedStampedePlayer player)
    {
        super.onPowerupActivated(powerup, player);
        // Only the local player's powerups change this phase; for other players only the base
        // class runs, and it does nothing for them either.
        if (player.isLocal())
        {
            PowerupListener listener;
            // The stamp ID is captured before the swap so listeners can be told both the old and
            // the new ID; powerups other than Swap and Dictionary notify no listener.
            int oldStamp = getLocalPlayer().getStampID();
            if (powerup instanceof Swap)
                getLocalPlayer().setStampID(((Swap) powerup).getSwappedStampID());
            else if (powerup instanceof Dictionary)
                setDescriptors(((Dictionary) powerup).getDescriptors());
            int size = getPowerupPublisher().getListenerCount();
            for (int i = 0; i < size; i++)
            {
                if (powerup instanceof Swap)
                {
                    getLocalPlayer().setStampID(((Swap) powerup).getSwappedStampID());
                    listener = getPowerupPublisher().getListener(i);
                    listener.onStampSwitched(this, oldStamp,
                                             ((Swap) powerup).getSwappedStampID());
                }
                else if (powerup instanceof Dictionary)
                {
                    setDescriptors(((Dictionary) powerup).getDescriptors());
                    listener = getPowerupPublisher().getListener(i);
                    listener.onDescriptorsSwitched(this, getDescriptors());
                }
            }
        }
    }
}
