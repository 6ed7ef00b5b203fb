/*
 * A decoy bot move that stores a position into a decoy list. `getDecoy` turns that position into
 * the stamp of the pairing there, or null when the index is past the end. Example: index 2 with
 * two decoys gives null.
 */
package ie.ralvolin.thepryzmanor.speed_stampede.bot;

import ie.ralvolin.thepryzmanor.speed_stampede.logic.SpeedStampedePlayer;
import ie.ralvolin.thepryzmanor.speed_stampede.model.Pairing;

import java.util.List;

public class DecoyGuessAction
        extends Action
{

    private int decoyIndex;

    public DecoyGuessAction(float time,
                            SpeedStampedePlayer bot,
                            int decoyIndex)
    {
        super(time, Type.DECOY_GUESS, bot);
        this.decoyIndex = decoyIndex;
    }

    public Integer getDecoy(List<Pairing> decoys)
    {
        return decoyIndex < decoys.size() ? decoys.get(decoyIndex).getStamp() : null;
    }
}
