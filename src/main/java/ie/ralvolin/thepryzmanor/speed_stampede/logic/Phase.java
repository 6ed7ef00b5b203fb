/*
 * Base state shared by every game phase: the player list split into the local player and the
 * opponents, optional powerups with a used flag, and a start time and length from which the
 * remaining time is computed.
 */
package ie.ralvolin.thepryzmanor.speed_stampede.logic;

import ie.ralvolin.thepryzmanor.core.model.Powerup;
import ie.ralvolin.thepryzmanor.core.model.SelectablePowerup;

import java.util.ArrayList;
import java.util.List;

public abstract class Phase
{
    private List<SpeedStampedePlayer> players;
    private List<SpeedStampedePlayer> opponents;
    private SpeedStampedePlayer localPlayer;
    private List<SelectablePowerup> powerups;
    private boolean powerupUsed = false;
    private long startTime;
    private long length;

    public Phase(List<SpeedStampedePlayer> players)
    {
        this.players = players;

        // Setup opponents list, identify local player
        this.opponents = new ArrayList<>();
        // If no player is local, localPlayer stays null; if several are, the last one wins.
        // Opponents keep the players' order.
        for (SpeedStampedePlayer player : players)
        {
            if (player.isLocal())
                localPlayer = player;
            else
                opponents.add(player);
        }
    }

    public List<SpeedStampedePlayer> getPlayers()
    {
        return players;
    }

    public List<SpeedStampedePlayer> getOpponents()
    {
        return opponents;
    }

    public SpeedStampedePlayer getLocalPlayer()
    {
        return localPlayer;
    }

    public long getStartTime()
    {
        return startTime;
    }

    public void setStartTime(long startTime)
    {
        this.startTime = startTime;
    }

    public void setPhaseLength(long length)
    {
        this.length = length;
    }

    public long getPhaseLength()
    {
        return length;
    }

    /**
     * startTime is in milliseconds and length in seconds; integer division drops partial seconds,
     * so with length 60 and 12,500 ms elapsed the result is 60 - 12 = 48. Once the phase is over
     * the result turns negative.
     */
    public long getRemainingTime()
    {
        // Subtract the elapsed time in seconds from the phase length to get the remaining time
        return length - ((System.currentTimeMillis() - startTime) / 1_000);
    }

    public List<SelectablePowerup> getPowerups()
    {
        return powerups;
    }

    public void setPowerups(List<SelectablePowerup> powerups)
    {
        this.powerups = powerups;
    }

    public boolean powerupWasUsed()
    {
        return powerupUsed;
    }

    public void setPowerupWasUsed(boolean wasUsed)
    {
        this.powerupUsed = wasUsed;
    }

    public void onPowerupActivated(Powerup powerup, SpeedStampedePlayer player)
    {
        // Only the local player's activations set the used flag, and this method never clears it.
        if (player.isLocal())
        {
            setPowerupWasUsed(true);
        }
    }
}
