/*
 * A request naming a chosen descriptor and, if needed, a player number. When sent, serialize
 * writes the base request fields followed by the descriptor's own serialization. When received,
 * deserialize reads the base fields, then the player integer, then a Descriptor object.
 */
package ie.ralvolin.thepryzmanor.speed_stampede.message.setup;

import ie.ralvolin.game.networking.message.FieldTypeMismatchException;
import ie.ralvolin.game.networking.message.Parcel;
import ie.ralvolin.game.networking.message.ParcelOverflowException;
import ie.ralvolin.game.networking.message.ParcelUnderflowException;
import ie.ralvolin.game.networking.message.Request;
import ie.ralvolin.thepryzmanor.speed_stampede.message.SpeedStampedeMessageMap;
import ie.ralvolin.thepryzmanor.speed_stampede.model.Descriptor;

public class DescriptorChosen extends Request {
    private Descriptor descriptor;
    private int player;

    /**
     * This form is used before deserialize. Until then descriptor stays null and player stays 0.
     */
    public DescriptorChosen() {
        super(SpeedStampedeMessageMap.DESCRIPTOR_CHOSEN.getAddress());
    }


    /**
     * Sets only the descriptor; player keeps its default of 0.
     */
    public DescriptorChosen(Descriptor descriptor) {
        super(SpeedStampedeMessageMap.DESCRIPTOR_CHOSEN.getAddress());
        this.descriptor = descriptor;
    }

    public DescriptorChosen(Descriptor descriptor, int player) {
        super(SpeedStampedeMessageMap.DESCRIPTOR_CHOSEN.getAddress());
        this.descriptor = descriptor;
        this.player = player;
    }

    public int getPlayer() {
        return player;
    }

    public Descriptor getDescriptor(){
        return this.descriptor;
    }

    @Override
    public void serialize(Parcel parcel) throws ParcelOverflowException {
        super.serialize(parcel);
        // The descriptor writes itself into the same parcel, so it must be non-null here. This
        // method does not write the player field.
        descriptor.serialize(parcel);
    }

    @Override
    public void deserialize(Parcel parcel) throws ParcelUnderflowException, FieldTypeMismatchException {
        super.deserialize(parcel);
        this.player=parcel.getInt();
        this.descriptor=parcel.getObject(Descriptor.class);
    }
}
