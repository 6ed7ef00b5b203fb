/*
 * Records whether a chat stream exists for a phase: the one-argument constructor marks chat
 * unavailable and leaves the stream ID at 0, while the other stores the given ID and marks chat
 * available.
 */
package ie.ralvolin.thepryzmanor.speed_stampede.logic;

import java.util.List;

public class ChatPhase extends Phase
{
    private boolean chatAvailable;
    private int chatStreamID;

    public ChatPhase(List<SpeedStampedePlayer> player)
    {
        super(player);
        chatAvailable = false;
    }

    public ChatPhase(List<SpeedStampedePlayer> player, int streamID)
    {
        super(player);
        chatStreamID = streamID;
        chatAvailable = true;
    }

    public boolean isChatAvailable()
    {
        return chatAvailable;
    }

    public int getChatStreamID()
    {
        return chatStreamID;
    }
}
