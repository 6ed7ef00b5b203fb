/*
 * Response holding the players the server returned, read as a list of TPMPlayer after the base
 * response fields. Lookups scan the list in order and return the first match, by exact id or by
 * username ignoring case; the contains methods report whether that lookup found a player.
 */
package ie.ralvolin.thepryzmanor.core.message;

import ie.ralvolin.game.networking.message.FieldTypeMismatchException;
import ie.ralvolin.game.networking.message.Parcel;
import ie.ralvolin.game.networking.message.ParcelUnderflowException;
import ie.ralvolin.game.networking.message.Response;
import ie.ralvolin.thepryzmanor.core.PlayerMessageMap;
import ie.ralvolin.thepryzmanor.core.model.TPMPlayer;

import java.util.ArrayList;
import java.util.List;

public class PlayerListResponse extends Response {
    
    private List<TPMPlayer> players;
    
    public PlayerListResponse() {
        super(PlayerMessageMap.PLAYER_LIST_RESPONSE.getAddress());
    }
    
    @Override
    public void deserialize(Parcel source) throws ParcelUnderflowException, FieldTypeMismatchException {
        super.deserialize(source);
        // Rebuilt on each deserialize, so reading again replaces the earlier players.
        players = new ArrayList<TPMPlayer>();
        source.getList(players, TPMPlayer.class);
    }
    
    public boolean contains(int id) {
        return getByID(id) != null;
    }
    
    public TPMPlayer getByID(int id) {
        for(int i = 0; i < players.size(); i++) {
            if(players.get(i).getID() == id) {
                return players.get(i);
            }
        }
        return null;
    }
    
    public boolean contains(String username) {
        return getByUsername(username) != null;
    }
    
    public TPMPlayer getByUsername(String username) {
        for(int i = 0; i < players.size(); i++) {
            // Case is ignored, so "Ann" finds a player named "ann"; a null argument matches no
            // one.
            if(players.get(i).getUsername().equalsIgnoreCase(username)) {
                return players.get(i);
            }
        }
        return null;
    }
    
    public List<TPMPlayer> getPlayers() {
        return players;
    }
    
}
