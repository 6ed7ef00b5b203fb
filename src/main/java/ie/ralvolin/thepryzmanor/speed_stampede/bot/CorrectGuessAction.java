/*
 * A correct-guess bot move that carries the stamp number and slot index, which `Action.FromJSON`
 * reads from the "stamp" and "slot" keys.
 */
package ie.ralvolin.thepryzmanor.speed_stampede.bot;

import ie.ralvolin.thepryzmanor.speed_stampede.logic.SpeedStampedePlayer;

public class CorrectGuessAction
        extends Action
{
    private int stamp;
    private int slot;

    public CorrectGuessAction(int stamp,
                              int slot,
                              float time,
                              SpeedStampedePlayer bot)
    {
        super(time, Type.CORRECT_GUESS, bot);
        this.stamp = stamp;
        this.slot = slot;
    }

    public int getStamp()
    {
        return stamp;
    }

    public int getSlotIndex()
    {
        return slot;
    }
}
