/*
 * Describes one scripted bot move as a time, a type and the player who makes it. `FromJSON` reads
 * the "action", "time" and "bot" keys, picks the player by index and builds the subclass that
 * matches the type. Any missing key, unknown action name or bad value makes it return null.
 */
package ie.ralvolin.thepryzmanor.speed_stampede.bot;

import ie.ralvolin.thepryzmanor.speed_stampede.logic.SpeedStampedePlayer;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Action
{
    private float time;
    private Type type;

    private SpeedStampedePlayer bot;

    public Action(float time, Type type, SpeedStampedePlayer bot)
    {
        this.time = time;
        this.type = type;
        this.bot = bot;
    }

    public float getTime()
    {
        return time;
    }

    public Type getType()
    {
        return type;
    }

    public SpeedStampedePlayer getBot()
    {
        return bot;
    }

    public static Action FromJSON(JSONObject json,
                                  List<SpeedStampedePlayer> bots)
    {
        Action action = null;

        try
        {
            // Without all three keys, no action is built and null is returned.
            if (json.has("action")
                    && json.has("time")
                    && json.has("bot"))
            {
                // Uppercasing with `Locale.US` maps "correct_guess" to `CORRECT_GUESS`. An unknown
                // name throws `IllegalArgumentException`, which is caught below.
                Type type = Type.valueOf(json.getString("action").toUpperCase(
                        Locale.US));

                int botIndex = json.getInt("bot");

                float time = (float) json.getDouble("time");

                SpeedStampedePlayer bot;
                // An index past the end falls back to the first bot. Example: bot 5 with three
                // bots uses `bots.get(0)`. The list must not be empty.
                if (botIndex < bots.size())
                {
                    bot = bots.get(botIndex);
                }
                else
                {
                    bot = bots.get(0);
                }

                switch (type)
                {
                case CORRECT_GUESS:
                    // Correct guesses also need "stamp" and "slot" keys. A missing key throws
                    // `JSONException` and yields null.
                    action = new CorrectGuessAction(json.getInt("stamp"),
                                                    json.getInt("slot"),
                                                    time,
                                                    bot);
                    break;
                case DECOY_GUESS:
                    action = new DecoyGuessAction(time, bot, json.getInt(
                            "decoy"));
                    break;
                }
            }
        }
        catch (IllegalArgumentException | JSONException e)
        {
            // Errors are only printed; the caller receives null.
            e.printStackTrace();
        }

        return action;
    }

    public enum Type
    {
        CORRECT_GUESS, DECOY_GUESS
    }
}
