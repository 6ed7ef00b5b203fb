/*
 * Request for player data on a batch of ids or usernames. Each add call wraps its argument in a
 * RequestEntry, and serialize writes the base request fields and then the entries as a list. An
 * entry whose constructor rejected its input keeps type -1 and writes nothing, though it stays in
 * the list passed to putList.
 */
package ie.ralvolin.thepryzmanor.core.message;

import ie.ralvolin.game.networking.core.Serializable;
import ie.ralvolin.game.networking.message.FieldTypeMismatchException;
import ie.ralvolin.game.networking.message.Parcel;
import ie.ralvolin.game.networking.message.ParcelOverflowException;
import ie.ralvolin.game.networking.message.ParcelUnderflowException;
import ie.ralvolin.game.networking.message.Request;
import ie.ralvolin.thepryzmanor.core.PlayerMessageMap;

import java.util.ArrayList;
import java.util.List;

/**
 * Message Format
 *   List of entries to request TPMPlayer data for, each an int type
 *   (0: by ID, 1: by username) followed by the int ID or String username
 */
public class PlayerListRequest extends Request {
    
    public static class RequestEntry implements Serializable {
        private static final int BY_ID = 0;
        private static final int BY_NAME = 1;
        private static final int INVALID = -1;
        
        private int type;
        private int id;
        private String username;
        
        /**
         * Only a positive id is accepted; 0 or a negative id leaves the entry INVALID.
         */
        public RequestEntry(int id) {
            this.type = INVALID;
            if(id > 0) {
                type = BY_ID;
                this.id = id;
            }
        }
        
        /**
         * A null or empty username leaves the entry INVALID.
         */
        public RequestEntry(String username) {
            this.type = INVALID;
            if(username != null && username.length() > 0) {
                type = BY_NAME;
                this.username = username;
            }
        }
        
        /**
         * Consumes nothing from the parcel.
         */
        @Override
        public void deserialize(Parcel source) throws ParcelUnderflowException, FieldTypeMismatchException {
        }

        /**
         * Writes the type, then the value: id 42 becomes int 0 then int 42, and username "ann"
         * becomes int 1 then string "ann".
         */
        @Override
        public void serialize(Parcel target) throws ParcelOverflowException {
            if(type == BY_NAME) {
                target.putInt(BY_NAME);
                target.putString(username);
            } else if(type == BY_ID) {
                target.putInt(BY_ID);
                target.putInt(id);
            }
        }
    }
    
    private List<RequestEntry> requests;
    
    public PlayerListRequest() {
        super(PlayerMessageMap.PLAYER_LIST_REQUEST.getAddress(), false);
        requests = new ArrayList<RequestEntry>();
    }
    
    public void add(int id) {
        requests.add(new RequestEntry(id));
    }
    
    public void add(String username) {
        requests.add(new RequestEntry(username));
    }
    
    @Override
    public void serialize(Parcel target) throws ParcelOverflowException {
        super.serialize(target);
        
        target.putList(requests);
    }
    
}
