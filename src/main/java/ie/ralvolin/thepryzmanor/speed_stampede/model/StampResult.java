package ie.ralvolin.thepryzmanor.speed_stampede.model;

import ie.ralvolin.game.networking.core.Serializable;
import ie.ralvolin.game.networking.message.FieldTypeMismatchException;
import ie.ralvolin.game.networking.message.Parcel;
import ie.ralvolin.game.networking.message.ParcelOverflowException;
import ie.ralvolin.game.networking.message.ParcelUnderflowException;

import java.util.ArrayList;
import java.util.List;

/**
 * Class for encapsulating the result of a pairing for speed_stampede
 */
public class StampResult implements Serializable
{
  protected int stamp;
  protected int points;
  protected int descriptor;
  /**
   * Starts as an empty list. The quick initialiser and deserialize both replace it with the given
   * list rather than adding to it.
   */
  protected List<Integer> finders = new ArrayList<Integer>();

  /**
   * Default initialiser
   */
  public StampResult()
  {
    // no default instantiation
  }

  /**
   * Quick initialiser
   * 
   * @param descriptor
   *          The id of the descriptor associated with this result
   * @param stamp
   *          The stamp associated with this result
   * @param points
   *          The points received from this result
   * @param finders
   *          The finders of this stamped descriptor
   */
  public StampResult(int descriptor, int stamp, int points,
      List<Integer> finders)
  {
    this.descriptor = descriptor;
    this.stamp = stamp;
    this.points = points;
    this.finders = finders;
  }

  /**
   * Results are only received. Values set through the constructor or setters never reach a parcel.
   */
  @Override
  public void serialize(Parcel parcel) throws ParcelOverflowException
  {
    // nothing to send yet
  }

  @Override
  public void deserialize(Parcel parcel) throws ParcelUnderflowException,
      FieldTypeMismatchException
  {
    // Order is descriptor ID, stamp, points, then the finder ID list. Reordering these reads
    // misaligns every later field.
    descriptor = parcel.getInt();
    stamp = parcel.getInt();
    points = parcel.getInt();
    finders = parcel.getIntList();
  }

  /**
   * @return The ID of the descriptor associated with this result
   */
  public int getDescriptorID()
  {
    return this.descriptor;
  }

  /**
   * @param id
   *          The new descriptor id
   */
  public void setDescriptorID(int id)
  {
    descriptor = id;
  }

  /**
   * @return The stamp associated with this result
   */
  public int getStamp()
  {
    return this.stamp;
  }

  /**
   * @return The points from this result
   */
  public int getPoints()
  {
    return this.points;
  }

  /**
   * @param points
   *          The new points to set for this instance
   */
  public void setPoints(int points)
  {
    this.points = points;
  }

  /**
   * @return The finders of this stamped descriptor
   */
  public List<Integer> getFinders()
  {
    return this.finders;
  }

}
