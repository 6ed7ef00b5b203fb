package ie.ralvolin.thepryzmanor.speed_stampede.model;

import ie.ralvolin.game.networking.core.Serializable;
import ie.ralvolin.game.networking.message.FieldTypeMismatchException;
import ie.ralvolin.game.networking.message.Parcel;
import ie.ralvolin.game.networking.message.ParcelOverflowException;
import ie.ralvolin.game.networking.message.ParcelUnderflowException;

import java.util.List;

/**
 * Class for handling pairings of descriptors and stamps for speed_stampede
 */
public class Pairing implements Serializable, Comparable<Pairing>
{

  protected int descriptorID;
  protected int stamp;

  /**
   * Default initialiser
   */
  public Pairing()
  {
    // default initialiser
  }

  /**
   * Simplified initialiser
   * 
   * @param descriptor
   *          The descriptor to pair.
   * @param stamp
   *          The code of the stamp to pair to it.
   */
  public Pairing(Descriptor descriptor, int stamp)
  {
    // Only the descriptor's ID is kept, so the pairing goes onto the parcel as two ints.
    this.descriptorID = descriptor.getID();
    this.stamp = stamp;
  }

  /**
   * Field order must match deserialize: descriptor ID first, then stamp.
   */
  @Override
  public void serialize(Parcel parcel) throws ParcelOverflowException
  {
    parcel.putInt(descriptorID);
    parcel.putInt(stamp);
  }

  @Override
  public void deserialize(Parcel parcel) throws ParcelUnderflowException,
      FieldTypeMismatchException
  {
    descriptorID = parcel.getInt();
    stamp = parcel.getInt();
  }

  /**
   * @return The id of the paired descriptor.
   */
  public int getDescriptorID()
  {
    return this.descriptorID;
  }

  /**
   * Matches the current pairing's descriptor ID to the matching descriptor in
   * the given list.
   * 
   * @param descriptors
   *          The set of descriptors to search.
   * @return The paired descriptor.
   */
  public Descriptor getDescriptor(List<Descriptor> descriptors)
  {
    // Linear search that returns the first descriptor with a matching ID. Returns null when none
    // matches, including for an empty list.
    Descriptor descrip = null;

    for (int i = 0; i < descriptors.size(); i++)
    {
      descrip = descriptors.get(i);
      if (descrip.getID() == descriptorID)
      {
        return descrip;
      }
    }

    return null;
  }

  /**
   * @return The code for the paired stamp.
   */
  public int getStamp()
  {
    return stamp;
  }

  /**
   * @param stamp
   *          The new stamp code to place in this pairing.
   */
  public void setStamp(int stamp)
  {
    this.stamp = stamp;
  }

  @Override
  public int compareTo(Pairing another)
  {
    // Orders by stamp first and then by descriptor ID, so pairings that share a stamp still sort
    // consistently. Returns zero only when both fields are equal.
    return stamp == another.stamp ? descriptorID - another.descriptorID : stamp
        - another.stamp;
  }
}
