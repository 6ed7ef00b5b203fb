/*
 * Carries the choices for a decoy phase: a list of stamp IDs, a phase time and a list of
 * selectable powerups. It is either built directly from stamps and a time, with an empty powerup
 * list, or filled from a parcel in the order stamps, phase time, powerups.
 */
package ie.ralvolin.thepryzmanor.speed_stampede.message.setup;

import ie.ralvolin.game.networking.message.FieldTypeMismatchException;
import ie.ralvolin.game.networking.message.Message;
import ie.ralvolin.game.networking.message.Parcel;
import ie.ralvolin.game.networking.message.ParcelUnderflowException;
import ie.ralvolin.thepryzmanor.core.model.SelectablePowerup;
import ie.ralvolin.thepryzmanor.speed_stampede.message.SpeedStampedeMessageMap;

import java.util.ArrayList;
import java.util.List;

public class DecoyOptions extends Message {

    private int phaseTime;
    private List<Integer> stamps;
    private List<SelectablePowerup> powerups;

    public DecoyOptions() {
        super(SpeedStampedeMessageMap.DECOY_OPTIONS.getAddress());
        this.stamps = new ArrayList<Integer>();
        // The powerup list must exist before deserialize runs, because deserialize fills it in
        // place.
        this.powerups = new ArrayList<SelectablePowerup>();
    }

    public DecoyOptions(List<Integer> stamps, int phaseTime) {
        super(SpeedStampedeMessageMap.DECOY_OPTIONS.getAddress());
        this.stamps = stamps;
        this.phaseTime = phaseTime;
        this.powerups = new ArrayList<>();
    }

    @Override
    public void deserialize(Parcel parcel) throws ParcelUnderflowException, FieldTypeMismatchException {
        super.deserialize(parcel);
        // Unlike the powerup list, the stamp list is replaced by whatever getIntList returns.
        this.stamps = parcel.getIntList();
        this.phaseTime = parcel.getInt();
        parcel.getList(this.powerups, SelectablePowerup.class);
    }

    public List<Integer> getStampIDs(){
        return this.stamps;
    }

    public int getPhaseTime() {
        return this.phaseTime;
    }

    public List<SelectablePowerup> getPowerups() {
        return powerups;
    }
}
