package ie.ralvolin.thepryzmanor.speed_stampede.model;

import ie.ralvolin.game.core.logging.Logger;
import ie.ralvolin.game.core.utilities.Hash;
import ie.ralvolin.game.networking.core.Serializable;
import ie.ralvolin.game.networking.message.FieldTypeMismatchException;
import ie.ralvolin.game.networking.message.Parcel;
import ie.ralvolin.game.networking.message.ParcelOverflowException;
import ie.ralvolin.game.networking.message.ParcelUnderflowException;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

/**
 * Tool for verifying guesses locally against hashed answers.
 */
public class LocalGuessVerifier implements Serializable
{
  /**
   * The result of the guess
   */
  public static enum Result
  {
    CORRECT, DECOY, DISTRACTOR, UNKNOWN
  }

  private String correct;
  private List<String> decoys;
  private int descriptor;

  /**
   * Determines whether the given answer for the internal descriptor is correct.
   * 
   * @param guess
   *          The answer to check
   * 
   * @return The correctness of the guess.
   */
  public Result guess(int guess)
  {
    try
    {
      // The guess is hashed as the decimal descriptor ID followed by the decimal guess, so
      // descriptor 12 and guess 7 hash the text "127". Only the first ten characters are compared.
      String hashedGuess = Hash.generate(
          String.valueOf(descriptor) + String.valueOf(guess), Hash.SHA1)
          .substring(0, 10);

      // Case is ignored, so the stored hashes may use either case.
      if (hashedGuess.equalsIgnoreCase(correct))
      {
        return Result.CORRECT;
      }

      for (int i = 0; i < decoys.size(); i++)
      {
        if (hashedGuess.equalsIgnoreCase(decoys.get(i)))
        {
          return Result.DECOY;
        }
      }
    }
    catch (NoSuchAlgorithmException e)
    {
      Logger.debug("Local Guess Verifier",
          "Unable to hash using SHA-1 algorithm");
      return Result.UNKNOWN;
    }

    // A guess that matches neither the correct hash nor any decoy is treated as a distractor.
    return Result.DISTRACTOR;
  }

  /**
   * @return The descriptor ID for which this stamp is matched.
   */
  public int getDescriptorID()
  {
    return this.descriptor;
  }

  // ---------------------------------------------------------------------------
  // Serialization Methods
  // ---------------------------------------------------------------------------

  @Override
  public void serialize(Parcel parcel) throws ParcelOverflowException
  {
    // nothing to send
  }

  @Override
  public void deserialize(Parcel parcel) throws ParcelUnderflowException,
      FieldTypeMismatchException
  {
    this.descriptor = parcel.getInt();

    String code = parcel.getString();

    // The first quarter is the correct hash, the remaining segments are decoys
    decoys = new ArrayList<String>();
    // guess() compares ten-character prefixes, so only 10-character segments can match. A
    // 40-character code gives one correct hash and three decoys.
    int codeLength = code.length() / 4;
    int position = 0;
    // The += both ends the first segment and sets where the decoy loop starts.
    correct = code.substring(position, position += codeLength);
    for (int i = position; i < code.length(); i += codeLength)
    {
      decoys.add(code.substring(i, i + codeLength));
    }

  }
}
