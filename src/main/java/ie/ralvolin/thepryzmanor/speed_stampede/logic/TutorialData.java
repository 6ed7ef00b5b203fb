/*
 * Loads the settings for a scripted tutorial round from a JSON resource and exposes them through
 * getters. The constructor parses everything at once, so a missing required key aborts
 * construction with a JSONException. The player's descriptors and stamps are shuffled, while the
 * bot lists keep file order so that index i in bots, bot-stamps and bot-descriptors refers to the
 * same bot. Bots are built before the actions list because each action is parsed against that bot
 * list.
 */
package ie.ralvolin.thepryzmanor.speed_stampede.logic;

import ie.ralvolin.game.core.io.Resource;
import ie.ralvolin.game.core.utilities.JSONUtilities;
import ie.ralvolin.thepryzmanor.speed_stampede.bot.Action;
import ie.ralvolin.thepryzmanor.speed_stampede.model.Descriptor;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TutorialData {

    private List<Descriptor> descriptors = new ArrayList<>();
    private List<Integer> stamps = new ArrayList<>();
    private List<Integer> decoys = new ArrayList<>();
    private List<SpeedStampedePlayer> bots = new ArrayList<>();
    private List<Integer> botStamps = new ArrayList<>();
    private List<Integer> botDecoys = new ArrayList<>();
    private List<Descriptor> botDescriptors = new ArrayList<>();
    private List<Action> actions = new ArrayList<>();

    private String blockID;
    private int stamp;

    private int descriptorTime;
    private int gameplayTime;
    private int maxPoints;
    private int minPoints;
    private int decrementTime;
    private int pointsDecrement;
    private int stampedeTime;
    private int decoyTime;

    /**
     * Each getInt, getString or getJSONArray call throws if its key is absent or has the wrong
     * type; only the decoy block is optional.
     */
    public TutorialData(Resource resource) throws UnsupportedEncodingException, IOException, JSONException {
        JSONObject json = JSONUtilities.read(resource);

        blockID = json.getString("block");
        stamp = json.getInt("stamp");

        descriptorTime = json.getInt("descriptor-time");
        gameplayTime = json.getInt("gameplay-time");
        maxPoints = json.getInt("max-points");
        minPoints = json.getInt("min-points");
        decrementTime = json.getInt("decrement-time");
        pointsDecrement = json.getInt("points-decrement");
        stampedeTime = json.getInt("stampede-time");

        JSONArray descriptors = json.getJSONArray("descriptors");
        for (int i = 0; i < descriptors.length(); i++) {
            // The ID is the position in the file, set before the shuffle, so the IDs stay attached
            // to their text after the order changes.
            this.descriptors.add(new Descriptor(i, descriptors.getString(i)));
        }
        Collections.shuffle(this.descriptors);

        JSONArray stamps = json.getJSONArray("stamps");
        for (int i = 0; i < stamps.length(); i++) {
            this.stamps.add(stamps.getInt(i));
        }
        Collections.shuffle(this.stamps);

        JSONArray bots = json.getJSONArray("bots");
        for (int i = 0; i < bots.length(); i++) {
            JSONObject bot = bots.getJSONObject(i);
            this.bots.add(new SpeedStampedePlayer(bot.getInt("id"), bot.getString("name"),
                    bot.getString("avatar"), false));
        }

        JSONArray botStamps = json.getJSONArray("bot-stamps");
        for (int i = 0; i < botStamps.length(); i++) {
            this.botStamps.add(botStamps.getInt(i));
        }

        // Bot descriptor IDs continue after the player's: with 5 descriptors, bot descriptors get
        // IDs 5, 6, 7 and cannot clash with any player descriptor ID.
        JSONArray botDescriptors = json.getJSONArray("bot-descriptors");
        for (int i = 0; i < botDescriptors.length(); i++) {
            this.botDescriptors.add(new Descriptor(this.descriptors.size() + i, botDescriptors.getString(i)));
        }

        // The presence of "bot-decoys" turns on the decoy phase, and then "decoys" and
        // "decoy-time" are required too. Without it, decoys stays empty and decoyTime stays 0.
        if (json.has("bot-decoys")) {
            JSONArray botDecoys = json.getJSONArray("bot-decoys");
            for (int i = 0; i < botDecoys.length(); i++) {
                this.botDecoys.add(botDecoys.getInt(i));
            }

            JSONArray decoys = json.getJSONArray("decoys");
            for (int i = 0; i < decoys.length(); i++) {
                this.decoys.add(decoys.getInt(i));
            }

            decoyTime = json.getInt("decoy-time");
        }

        JSONArray actions = json.getJSONArray("actions");
        for (int i = 0; i < actions.length(); i++) {
            // FromJSON receives the already built bot list; entries for which it returns null are
            // dropped, so actions can be shorter than the JSON array.
            Action action = Action.FromJSON(actions.getJSONObject(i), this.bots);
            if (action != null) {
                this.actions.add(action);
            }
        }
    }

    public String getBlockID() {
        return this.blockID;
    }

    public int getPlayerStamp() {
        return this.stamp;
    }

    /**
     * The getters return the internal lists, not copies, so a caller that changes one changes what
     * every later caller sees.
     */
    public List<Descriptor> getDescriptors() {
        return descriptors;
    }

    public List<Integer> getStamps() {
        return stamps;
    }

    public List<SpeedStampedePlayer> getBots() {
        return bots;
    }

    /**
     * True only when the optional decoy block was present and listed at least one decoy stamp.
     */
    public boolean shouldShowDecoyPhase() {
        return decoys.size() > 0;
    }

    public List<Descriptor> getBotDescriptors() {
        return botDescriptors;
    }

    public List<Integer> getBotStamps() {
        return botStamps;
    }

    public List<Integer> getBotDecoys() {
        return botDecoys;
    }

    public List<Integer> getDecoyStamps() {
        return decoys;
    }

    public List<Action> getActions() {
        return actions;
    }

    public int getDescriptorTime() {
        return descriptorTime;
    }

    public int getDecoyTime() {
        return decoyTime;
    }

    public int getGameplayTime() {
        return gameplayTime;
    }

    public int getMaxPoints() {
        return maxPoints;
    }

    public int getMinPoints() {
        return minPoints;
    }

    public int getPointsDecrement() {
        return pointsDecrement;
    }

    public int getStampedeTime() {
        return stampedeTime;
    }

    public int getDecrementTime() {
        return decrementTime;
    }

}
