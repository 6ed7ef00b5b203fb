package ie.ralvolin.thepryzmanor.speed_stampede.model;

import ie.ralvolin.game.networking.core.Serializable;
import ie.ralvolin.game.networking.message.FieldTypeMismatchException;
import ie.ralvolin.game.networking.message.Parcel;
import ie.ralvolin.game.networking.message.ParcelOverflowException;
import ie.ralvolin.game.networking.message.ParcelUnderflowException;

import java.util.ArrayList;
import java.util.List;

/**
 * Class for encapsulating results sent to players for speed_stampede
 */
public class PlayerResult implements Serializable
{
  /**
   * totalPoints is not read from the parcel. It is derived at the end of deserialize, and the
   * bonus and stamp setters never recompute it.
   */
  protected int playerID, totalPoints, bonusPoints;
  protected StampResult ownStamp = new StampResult();
  protected List<StampResult> othersStamps = new ArrayList<StampResult>();
  protected List<StampResult> decoys = new ArrayList<StampResult>();

  /**
   * Default initialiser
   */
  public PlayerResult()
  {
    // nothing to instantiate by default
  }

  /**
   * Quick initialiser
   * 
   * @param id
   *          The id of this player
   */
  public PlayerResult(int id)
  {
    playerID = id;
  }

  @Override
  public void serialize(Parcel parcel) throws ParcelOverflowException
  {
    // nothing to send
  }

  @Override
  public void deserialize(Parcel parcel) throws ParcelUnderflowException,
      FieldTypeMismatchException
  {
    // Read order is player ID, bonus points, own stamp, others' stamps, then decoys. Reordering
    // these reads misaligns every later field.
    playerID = parcel.getInt();
    bonusPoints = parcel.getInt();
    ownStamp = parcel.getObject(StampResult.class);

    // New lists replace the defaults so entries from an earlier read are never kept.
    othersStamps = new ArrayList<StampResult>();
    parcel.getList(othersStamps, StampResult.class);

    decoys = new ArrayList<StampResult>();
    parcel.getList(decoys, StampResult.class);

    // The sum runs only after every list is read. For example, bonus 5, own stamp 3, decoy 2 and
    // others 4 and 1 give a total of 15.
    totalPoints = bonusPoints + ownStamp.getPoints();

    for (int i = 0; i < decoys.size(); i++)
    {
      totalPoints += decoys.get(i).getPoints();
    }

    for (int i = 0; i < othersStamps.size(); i++)
    {
      totalPoints += othersStamps.get(i).getPoints();
    }
  }

  /**
   * @return The id of this player
   */
  public int getPlayerID()
  {
    return playerID;
  }

  /**
   * @return The total points earned during this round (sum of
   *         {@link #bonusPoints} and the points associated with
   *         {@link #ownStamp}, {@link #decoys} and {@link #othersStamps})
   */
  public int getTotalPoints()
  {
    return this.totalPoints;
  }

  /**
   * @param points
   *          The new total points earned during this round
   */
  public void setTotalPoints(int points)
  {
    this.totalPoints = points;
  }

  /**
   * @return The bonus points awarded to a winner (0 if no-one won)
   */
  public int getBonusPoints()
  {
    return bonusPoints;
  }

  /**
   * @param points
   *          The new bonus points for this player.
   */
  public void setBonusPoints(int points)
  {
    this.bonusPoints = points;
  }

  /**
   * @return This player's stamp result instance
   */
  public StampResult getOwnStampResult()
  {
    return this.ownStamp;
  }

  /**
   * @param result
   *          The new own result instance to set for this player
   */
  public void setOwnStampResult(StampResult result)
  {
    this.ownStamp = result;
  }

  /**
   * @return The list of other stamp results
   */
  public List<StampResult> getOthersStampResults()
  {
    return othersStamps;
  }

  /**
   * @param results
   *          the new list of other stamp results
   */
  public void setOthersStampResults(List<StampResult> results)
  {
    this.othersStamps = results;
  }

  /**
   * @return A list of stamps which were decoys for the players
   */
  public List<StampResult> getDecoyResults()
  {
    return this.decoys;
  }

  /**
   * @return Whether or not this player won based on their bonus points.
   */
  public boolean isWinner()
  {
    // Any positive bonus counts as a win. Zero or a negative bonus does not.
    return bonusPoints > 0;
  }
}
