package ie.ralvolin.thepryzmanor.speed_stampede.model;

import ie.ralvolin.game.networking.core.Serializable;
import ie.ralvolin.game.networking.message.FieldTypeMismatchException;
import ie.ralvolin.game.networking.message.Parcel;
import ie.ralvolin.game.networking.message.ParcelOverflowException;
import ie.ralvolin.game.networking.message.ParcelUnderflowException;

/**
 * A word or phrase a player can give their stamp in speed_stampede. Descriptors are told apart by
 * their ID; the text is what the player sees.
 */
public class Descriptor implements Serializable
{
	private int id;
	private String text;

	/**
	 * Default initialiser, for reading from a parcel
	 */
	public Descriptor()
	{
		// filled by deserialize
	}

	/**
	 * @param id
	 *          The ID of the descriptor
	 * @param text
	 *          The text shown for it
	 */
	public Descriptor(int id, String text)
	{
		this.id = id;
		this.text = text;
	}

	/**
	 * Field order must match deserialize: ID first, then text.
	 */
	@Override
	public void serialize(Parcel parcel) throws ParcelOverflowException
	{
		parcel.putInt(id);
		parcel.putString(text);
	}

	@Override
	public void deserialize(Parcel parcel) throws ParcelUnderflowException,
			FieldTypeMismatchException
	{
		id = parcel.getInt();
		text = parcel.getString();
	}

	/**
	 * @return The ID of the descriptor.
	 */
	public int getID()
	{
		return id;
	}

	/**
	 * @return The text of the descriptor.
	 */
	public String getText()
	{
		return text;
	}
}
