/*
 * Represents a player with an id, username and avatar filled from a Parcel, ordered by id when
 * compared. Its static methods keep per-device counters and the first-play timestamp in a Settings
 * store under fixed keys. Each reads the current value with a default of zero and writes back the
 * updated one.
 */
package ie.ralvolin.thepryzmanor.core.model;

import ie.ralvolin.game.core.settings.Settings;
import ie.ralvolin.game.networking.authentication.model.Player;
import ie.ralvolin.game.networking.message.FieldTypeMismatchException;
import ie.ralvolin.game.networking.message.Parcel;
import ie.ralvolin.game.networking.message.ParcelOverflowException;
import ie.ralvolin.game.networking.message.ParcelUnderflowException;

public class TPMPlayer implements Player, Comparable<Player> {

    /**
     * Keys under which the static values live in Settings; renaming one makes previously stored
     * values unreachable.
     */
    private static final String FIRST_PLAY_KEY = "firstPlay", PLAY_COUNT_KEY = "playCount",
            FRESH_SLICES_KEY = "freshSlices", WON_BLOONS_KEY = "bloonsWon";

    private int id;
    private String username, avatar;

    public TPMPlayer() { }

    public TPMPlayer(int id, String username, String avatar) {
        this.id = id;
        this.username = username;
        this.avatar = avatar;
    }

    @Override
    public void serialize(Parcel parcel) throws ParcelOverflowException {}

    @Override
    public void deserialize(Parcel parcel) throws ParcelUnderflowException, FieldTypeMismatchException {
        // Reads id, username and avatar in that order.
        id = parcel.getInt();
        username = parcel.getString();
        avatar = parcel.getString();
    }

    @Override
    public int getID() {
        return id;
    }

    @Override
    public void setID(int id) {
        this.id = id;
    }

    @Override
    public String getUsername() {
        return username;
    }

    @Override
    public void setUsername(String username) {
        this.username = username;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    @Override
    public int compareTo(Player another) {
        // Orders by ascending id: ids 7 and 3 give 4, so the player with id 3 comes first.
        return getID() - another.getID();
    }

    public static void wonBloons(int count, Settings settings) {
        // Adds count to the stored total, starting from 0 when the key is absent; a count of 3 on
        // a stored 5 stores 8.
        settings.setInt(WON_BLOONS_KEY, settings.getInt(WON_BLOONS_KEY, 0) + count);
    }

    public static int getWonBloons(Settings settings) {
        return settings.getInt(WON_BLOONS_KEY, 0);
    }

    public static long getFirstPlayTime(Settings settings) {
        // Zero means no time has been recorded yet.
        long firstPlay = settings.getLong(FIRST_PLAY_KEY, 0);

        if(firstPlay == 0) {
            // Recorded once in whole seconds since the epoch, so later calls return this same
            // value.
            firstPlay = System.currentTimeMillis() / 1000;
            settings.setLong(FIRST_PLAY_KEY, firstPlay);
        }

        return firstPlay;
    }

    public static void incrementPlayCount(Settings settings) {
        // Each call raises the stored count by one, starting from 0 when the key is absent.
        settings.setInt(PLAY_COUNT_KEY, settings.getInt(PLAY_COUNT_KEY, 0) + 1);
    }

    public static int getPlayCount(Settings settings) {
        return settings.getInt(PLAY_COUNT_KEY, 0);
    }

    public static void incrementFreshSlices(Settings settings) {
        settings.setInt(FRESH_SLICES_KEY, settings.getInt(FRESH_SLICES_KEY, 0) + 1);
    }

    public static int getFreshSliceCount(Settings settings) {
        return settings.getInt(FRESH_SLICES_KEY, 0);
    }
}
