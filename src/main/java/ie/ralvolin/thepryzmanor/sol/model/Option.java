/*
 * A selectable option with an ID, title, description and image, and a nested Split that pairs an
 * option ID with a value. An Option is read from a parcel with its own fields first and the
 * ImageData fields after. A Split travels as two ints in either direction. After a Split is
 * deserialized, assignOption resolves its optionID against a list of options to link the Option
 * object.
 */
package ie.ralvolin.thepryzmanor.sol.model;

import ie.ralvolin.game.networking.core.Serializable;
import ie.ralvolin.game.networking.message.FieldTypeMismatchException;
import ie.ralvolin.game.networking.message.Parcel;
import ie.ralvolin.game.networking.message.ParcelOverflowException;
import ie.ralvolin.game.networking.message.ParcelUnderflowException;

import java.util.List;

public class Option extends ImageData implements Comparable<Option> {
    private int id;
    private String title;
    private String description;
    /**
     * The selected flag is local state; it is never read from or written to the parcel.
     */
    private boolean isSelected;

    @Override
    public void serialize(Parcel parcel) throws ParcelOverflowException {}

    @Override
    public void deserialize(Parcel parcel) throws ParcelUnderflowException, FieldTypeMismatchException {
        id = parcel.getInt();
        title = parcel.getString();
        description = parcel.getString();
        super.deserialize(parcel);
    }

    public int getID() {return id;}

    public String getTitle() {return title;}

    public String getDescription() {return description;}

    public boolean isSelected() { return isSelected; }
    public void setSelected(boolean selected) { isSelected = selected; }

    @Override
    public int compareTo(Option another) {
        return id - another.id;
    }


    public static class Split implements Serializable {
        private Option option;
        private int optionID;
        private int value;

        public Split() {}

        /**
         * The constructor takes the option's ID, not an Option object, so option stays null until
         * assignOption runs.
         */
        public Split(int option, int value) {
            this.optionID = option;
            this.value = value;
        }

        @Override
        public void serialize(Parcel parcel) throws ParcelOverflowException {
            parcel.putInt(optionID);
            parcel.putInt(value);
        }

        @Override
        public void deserialize(Parcel parcel) throws ParcelUnderflowException, FieldTypeMismatchException {
            optionID = parcel.getInt();
            value = parcel.getInt();
        }

        /**
         * A linear scan links the first option with a matching ID. If none matches, option keeps
         * its previous value, which is null for a new split.
         */
        public void assignOption(List<Option> options) {
            for(int i=0; i<options.size(); i++) {
                if(options.get(i).getID() == optionID) {
                    this.option = options.get(i);
                    break;
                }
            }
        }

        public Option getOption() { return option; }
        public int getOptionID() { return optionID; }
        public int getValue() { return value; }
    }
}
