/*
 * Response listing past rounds plus an optional preview of the next round. deserialize reads the
 * preview object first and then the list of rounds. includesPreview reports whether the preview
 * read was non-null.
 */
package ie.ralvolin.thepryzmanor.sol.message.setup;

import ie.ralvolin.game.networking.message.FieldTypeMismatchException;
import ie.ralvolin.game.networking.message.Parcel;
import ie.ralvolin.game.networking.message.ParcelUnderflowException;
import ie.ralvolin.game.networking.message.Response;
import ie.ralvolin.thepryzmanor.sol.message.SliceOfLifeMessageMap;
import ie.ralvolin.thepryzmanor.sol.model.Round;
import ie.ralvolin.thepryzmanor.sol.model.RoundPreview;

import java.util.ArrayList;
import java.util.List;

public class PastGamesResponse extends Response {
    private RoundPreview tomorrow;
    private List<Round> rounds;

    public PastGamesResponse() {
        super(SliceOfLifeMessageMap.PAST_GAMES_RESPONSE.getAddress());
        // The list is created up front because deserialize hands it to getList to fill. As a
        // result, getRounds returns this list even before any data arrives.
        rounds = new ArrayList<Round>();
    }

    @Override
    public void deserialize(Parcel parcel) throws ParcelUnderflowException, FieldTypeMismatchException {
        tomorrow = parcel.getObject(RoundPreview.class);
        parcel.getList(rounds, Round.class);
    }

    public List<Round> getRounds() {
        return rounds;
    }

    public boolean includesPreview() {
        return (tomorrow != null);
    }

    public RoundPreview getPreview() {
        return tomorrow;
    }
}
