/*
 * Carries the descriptor choices for one round: a descriptor list, a stamp, a block ID string, a
 * phase time and a powerup list. It is built through a constructor or decoded from a parcel in the
 * order descriptors, stamp, block ID, phase time, powerups.
 */
package ie.ralvolin.thepryzmanor.speed_stampede.message.setup;

import ie.ralvolin.game.networking.message.FieldTypeMismatchException;
import ie.ralvolin.game.networking.message.Message;
import ie.ralvolin.game.networking.message.Parcel;
import ie.ralvolin.game.networking.message.ParcelUnderflowException;
import ie.ralvolin.thepryzmanor.core.model.SelectablePowerup;
import ie.ralvolin.thepryzmanor.speed_stampede.message.SpeedStampedeMessageMap;
import ie.ralvolin.thepryzmanor.speed_stampede.model.Descriptor;

import java.util.ArrayList;
import java.util.List;

public class DescriptorOptions extends Message {

    private List<Descriptor> descriptors;
    private int stamp;
    private String blockID;

    private int phaseTime;
    /**
     * Initialised at its declaration, so every constructor leaves a list here, and deserialize
     * fills this list in place.
     */
    private List<SelectablePowerup> powerups = new ArrayList<SelectablePowerup>();

    public DescriptorOptions() {
        super(SpeedStampedeMessageMap.DESCRIPTOR_OPTIONS.getAddress());
        // Only this constructor creates its own descriptor list, which deserialize then fills in
        // place; the other constructors keep the caller's list.
        this.descriptors = new ArrayList<>();
    }

    /**
     * Leaves phaseTime at 0.
     */
    public DescriptorOptions(List<Descriptor> descriptors, int primaryStamp, String blockID) {
        super(SpeedStampedeMessageMap.DESCRIPTOR_OPTIONS.getAddress());
        this.descriptors = descriptors;
        this.stamp = primaryStamp;
        this.blockID = blockID;
    }

    public DescriptorOptions(List<Descriptor> descriptors, int stamp, String blockID, int phaseTime) {
        super(SpeedStampedeMessageMap.DESCRIPTOR_OPTIONS.getAddress());
        this.descriptors = descriptors;
        this.stamp = stamp;
        this.blockID = blockID;
        this.phaseTime = phaseTime;
    }

    @Override
    public void deserialize(Parcel parcel) throws ParcelUnderflowException, FieldTypeMismatchException {
        super.deserialize(parcel);
        // Lists are filled in place while the other fields are assigned. Each read takes the next
        // value, so the order of these reads fixes the parcel layout.
        parcel.getList(this.descriptors, Descriptor.class);
        this.stamp = parcel.getInt();
        this.blockID = parcel.getString();
        this.phaseTime = parcel.getInt();
        parcel.getList(this.powerups, SelectablePowerup.class);
    }

    public int getStamp(){
        return stamp;
    }

    public int getPhaseTime() {
        return this.phaseTime;
    }

    public List<SelectablePowerup> getPowerups() {
        return powerups;
    }

    public List<Descriptor> getDescriptors(){
        return descriptors;
    }
    public String getBlockID(){
        return blockID;
    }
}
