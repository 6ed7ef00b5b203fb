/*
 * Reports that a tutorial stage was finished. The stage chooses the address, and the bloons count
 * is sent as the body.
 */
package ie.ralvolin.thepryzmanor.speed_stampede.message.endgame;

import ie.ralvolin.game.networking.message.Message;
import ie.ralvolin.game.networking.message.Parcel;
import ie.ralvolin.game.networking.message.ParcelOverflowException;
import ie.ralvolin.thepryzmanor.speed_stampede.logic.StateMachine;
import ie.ralvolin.thepryzmanor.speed_stampede.message.SpeedStampedeMessageMap;

public class TutorialCompleteMessage extends Message {
    private int bloons;

    public TutorialCompleteMessage(StateMachine.Instructions tutorial, int bloons){
        // STAGE1 maps to TUTORIAL_1_COMPLETE. STAGE2 and STAGE2_SHOWN_DECOY both map to
        // TUTORIAL_2_COMPLETE, so the receiver cannot tell those two variants apart by address.
        super(tutorial == StateMachine.Instructions.STAGE1 ? SpeedStampedeMessageMap.TUTORIAL_1_COMPLETE.getAddress() :
                (tutorial == StateMachine.Instructions.STAGE2 ? SpeedStampedeMessageMap.TUTORIAL_2_COMPLETE.getAddress() :
                        tutorial == StateMachine.Instructions.STAGE2_SHOWN_DECOY ? SpeedStampedeMessageMap.TUTORIAL_2_COMPLETE.getAddress() : null)
                );
        this.bloons = bloons;
    }

    @Override
    public void serialize(Parcel parcel) throws ParcelOverflowException {
        // The header is written first so the bloons int follows it in the parcel.
        super.serialize(parcel);
        parcel.putInt(bloons);
    }
}
