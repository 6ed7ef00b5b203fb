/*
 * Carries a list of PlayerProgress entries decoded from the body after the base header.
 */
package ie.ralvolin.thepryzmanor.speed_stampede.message.gameplay;

import ie.ralvolin.game.networking.message.FieldTypeMismatchException;
import ie.ralvolin.game.networking.message.Message;
import ie.ralvolin.game.networking.message.Parcel;
import ie.ralvolin.game.networking.message.ParcelUnderflowException;
import ie.ralvolin.thepryzmanor.speed_stampede.message.SpeedStampedeMessageMap;
import ie.ralvolin.thepryzmanor.speed_stampede.model.PlayerProgress;

import java.util.ArrayList;
import java.util.List;

public class ProgressUpdate extends Message {

    protected List<PlayerProgress> progress;

    public ProgressUpdate() {
        super(SpeedStampedeMessageMap.PROGRESS_UPDATE.getAddress());
        // Starts with an empty list so deserialize has a list to fill.
        progress = new ArrayList<>();
    }

    public ProgressUpdate(List<PlayerProgress> progress) {
        super(SpeedStampedeMessageMap.PROGRESS_UPDATE.getAddress());
        // The given list is stored as is, so a later deserialize call hands the caller's own list
        // to getList.
        this.progress = progress;
    }

    @Override
    public void deserialize(Parcel data) throws ParcelUnderflowException, FieldTypeMismatchException {
        super.deserialize(data);
        // Passes the existing list to getList instead of creating a new one. A list supplied
        // through the list-taking constructor must therefore be non-null.
        data.getList(progress, PlayerProgress.class);
    }

    public List<PlayerProgress> getProgress() {
        return progress;
    }

}
