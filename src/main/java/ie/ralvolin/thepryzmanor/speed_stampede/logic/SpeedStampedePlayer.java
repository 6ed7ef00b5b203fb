/*
 * Extends the shared player model with per-match Speed Stampede state: the chosen descriptor, the
 * decoy pairings, a stamp ID, a progress fraction, the results and whether this is the local
 * player. Setting a descriptor or decoys also raises the matching "chosen" flag. Setting results
 * also copies the player's own stamp ID out of them. Those setters should therefore be used rather
 * than writing the fields and flags separately.
 */
package ie.ralvolin.thepryzmanor.speed_stampede.logic;

import ie.ralvolin.thepryzmanor.core.model.TPMPlayer;
import ie.ralvolin.thepryzmanor.speed_stampede.model.Descriptor;
import ie.ralvolin.thepryzmanor.speed_stampede.model.Pairing;
import ie.ralvolin.thepryzmanor.speed_stampede.model.PlayerResult;

import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

/**
 * Represents a SpeedStampedePlayer
 * Additional information has been added to the base TPMPlayer through this
 * class
 * States the Descriptor this player has chosen, the decoys they have chosen, if they
 * are local, and their results. This class also contains methods for toggling
 * if the player had chosen a Descriptor and/or decoys yet
 */
public class SpeedStampedePlayer extends TPMPlayer
{
    /**
     * Null until setDescriptor is called; lookups by descriptor ID elsewhere dereference it, so
     * they need it set for every player.
     */
    private Descriptor descriptor;
    private PlayerResult results;
    private int stamp;
    private boolean choseDescriptor = false;
    /**
     * A TreeSet built without a comparator, so every Pairing put in it must be Comparable;
     * setDecoys replaces the whole set.
     */
    private Set<Pairing> decoys = new TreeSet<>();
    private boolean choseDecoys = false;
    private float progress = 0f;
    private boolean isLocal = false;

    /**
     * Leaves isLocal false and the other fields at their defaults.
     */
    public SpeedStampedePlayer()
    {
        super();
    }

    public SpeedStampedePlayer(int ID, final String username, final String avatar, final boolean isLocal)
    {
        super(ID, username, avatar);
        this.isLocal = isLocal;
    }

    public SpeedStampedePlayer(final TPMPlayer player, final boolean isLocal)
    {
        // Copies only the ID, username and avatar from the given player.
        this(player.getID(), player.getUsername(), player.getAvatar(), isLocal);
    }

    public Descriptor getDescriptor()
    {
        return this.descriptor;
    }

    public void setDescriptor(final Descriptor descriptor)
    {
        this.descriptor = descriptor;
        this.setHasChosenDescriptor(true);
    }

    public Set<Pairing> getDecoys()
    {
        return this.decoys;
    }

    /**
     * Linear scan that returns the first decoy whose stamp equals ID, or null when none matches or
     * the set is empty.
     */
    public Pairing getDecoyByStampID(final int ID)
    {
        for (final Pairing pairing : this.decoys)
        {
            if (pairing.getStamp() == ID)
            {
                return pairing;
            }
        }

        return null;
    }

    public void setDecoys(final Set<Pairing> decoys)
    {
        // Keeps the caller's set itself, so later changes made through that reference show up
        // here.
        this.decoys = decoys;
        this.setHasChosenDecoys(true);
    }

    public float getProgress()
    {
        return this.progress;
    }

    public void setProgress(final float progress)
    {
        // Clamps into 0..1, so 1.4 is stored as 1 and -0.2 as 0.
        this.progress = progress > 1.f ? 1.f : progress < 0.f ? 0.f : progress;
    }

    public PlayerResult getResults()
    {
        return this.results;
    }

    public void setResults(final PlayerResult results)
    {
        this.results = results;
        // results must be non-null and carry an own stamp result; its stamp overwrites any stamp
        // ID set earlier.
        this.setStampID(results.getOwnStampResult().getStamp());
    }

    public int getStampID()
    {
        return this.stamp;
    }

    public void setStampID(final int stamp)
    {
        this.stamp = stamp;
    }

    public boolean isLocal()
    {
        return this.isLocal;
    }

    public void setIsLocal(final boolean local)
    {
        this.isLocal = local;
    }

    public boolean hasChosenDescriptor()
    {
        return this.choseDescriptor;
    }

    public void setHasChosenDescriptor(final boolean choseDescriptor)
    {
        this.choseDescriptor = choseDescriptor;
    }

    public boolean hasChosenDecoys()
    {
        return this.choseDecoys;
    }

    public void setHasChosenDecoys(final boolean choseDecoys)
    {
        this.choseDecoys = choseDecoys;
    }
}
