/*
 * Holds a list of leaderboard entries, each naming one or more winning players with a score,
 * position and date. Entries come either from addEntry calls or from deserialize, which replaces
 * the whole list with one read from a Parcel. sort then orders them by position, and size and get
 * give bounds-checked access for display.
 */
package ie.ralvolin.thepryzmanor.core.model;

import ie.ralvolin.game.networking.core.Serializable;
import ie.ralvolin.game.networking.message.FieldTypeMismatchException;
import ie.ralvolin.game.networking.message.Parcel;
import ie.ralvolin.game.networking.message.ParcelOverflowException;
import ie.ralvolin.game.networking.message.ParcelUnderflowException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class Leaderboard implements Serializable {
    /**
     * Kept in insertion order until sort is called; size and get read it directly.
     */
    protected List<LeaderboardEntry> entries = new ArrayList<>();

    public void addEntry(LeaderboardEntry entry) {
        entries.add(entry);
    }

    public void addEntry(List<TPMPlayer> winners, int score, int position, Date date) {
        entries.add(new LeaderboardEntry(winners, score, position, date));
    }

    public void addEntry(TPMPlayer winner, int score, int position, Date date) {
        // Wraps the single winner in a one-element list, which the entry constructor then copies
        // into its own ArrayList.
        addEntry(Arrays.asList(winner), score, position, date);
    }

    public void sort() {
        Collections.sort(entries, new Comparator<LeaderboardEntry>() {
            @Override
            public int compare(LeaderboardEntry first, LeaderboardEntry second) {
                // Ascending by position: positions 3 and 1 give 2, so the entry at position 1
                // sorts first.
                return first.position - second.position;
            }
        });
    }

    public int size() {
        return entries.size();
    }

    public LeaderboardEntry get(int index) {
        // Returns null instead of throwing for an index outside 0..size-1, such as get(-1) or
        // get(size()).
        return (index < 0 || index >= entries.size()) ? null : entries.get(index);
    }

    @Override
    public void serialize(Parcel parcel) throws ParcelOverflowException {

    }

    @Override
    public void deserialize(Parcel parcel) throws ParcelUnderflowException, FieldTypeMismatchException {
        // A fresh list is built, so entries added before deserializing are dropped rather than
        // merged.
        this.entries = new ArrayList<>();
        parcel.getList(entries, LeaderboardEntry.class);
    }

    public static class LeaderboardEntry implements Serializable {
        public List<TPMPlayer> winners;
        public int score, position;
        public Date date;

        public LeaderboardEntry() {}

        public LeaderboardEntry(List<TPMPlayer> winners, int score, int position, Date date) {
            // Copying the list means later changes to the caller's list don't alter this entry.
            this.winners = new ArrayList<>(winners);

            this.score = score;
            this.position = position;
            this.date = date;
        }

        @Override
        public void serialize(Parcel parcel) throws ParcelOverflowException {

        }

        @Override
        public void deserialize(Parcel parcel) throws ParcelUnderflowException, FieldTypeMismatchException {
            this.winners = new ArrayList<>();
            parcel.getList(winners, TPMPlayer.class);

            // After the winners list the fields are read as position, then score, then date, so
            // the sender must write them in that order.
            this.position = parcel.getInt();
            this.score = parcel.getInt();
            this.date = parcel.getDate();
        }
    }
}
