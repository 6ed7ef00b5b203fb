package ie.ralvolin.thepryzmanor.speed_stampede.model;

import ie.ralvolin.game.networking.core.Serializable;
import ie.ralvolin.game.networking.message.FieldTypeMismatchException;
import ie.ralvolin.game.networking.message.Parcel;
import ie.ralvolin.game.networking.message.ParcelOverflowException;
import ie.ralvolin.game.networking.message.ParcelUnderflowException;

/**
 * Class to track a particular player's progress completing the phrase in
 * speed_stampede
 */
public class PlayerProgress implements Serializable
{
  protected int playerID;
  protected float progress;

  /**
   * Default initialiser
   */
  public PlayerProgress()
  {
    // nothing to instantiate by default
  }

  /**
   * Quick initialiser
   * 
   * @param playerID
   *          The ID of the player associated with this instance
   * @param progress
   *          The progress this player has made
   */
  public PlayerProgress(int playerID, float progress)
  {
    this.playerID = playerID;
    this.progress = progress;
  }

  /**
   * Progress is only received here. serialize writes nothing, so values from the quick initialiser
   * or setProgress never reach a parcel.
   */
  @Override
  public void serialize(Parcel parcel) throws ParcelOverflowException
  {
    // nothing to send
  }

  @Override
  public void deserialize(Parcel parcel) throws ParcelUnderflowException,
      FieldTypeMismatchException
  {
    // The player ID is read as an int and then progress as a float. This order must match the
    // layout of the incoming parcel.
    playerID = parcel.getInt();
    progress = parcel.getFloat();
  }

  /**
   * @return The id associated with this instance of progress
   */
  public int getPlayerID()
  {
    return playerID;
  }

  /**
   * @return The current progress for this player
   */
  public float getProgress()
  {
    return progress;
  }

  /**
   * @param progress
   *          The new progress to set for this player.
   */
  public void setProgress(float progress)
  {
    this.progress = progress;
  }

}
