/*
 * Response carrying the avatars a player may choose from. deserialize reads the base response
 * fields, then a list of entries, each read as an int id, a name string and a URL string. An entry
 * serializes only its id, which is what AvatarSelectRequest writes to pick it.
 */
package ie.ralvolin.thepryzmanor.core.message;

import ie.ralvolin.game.networking.core.Serializable;
import ie.ralvolin.game.networking.message.FieldTypeMismatchException;
import ie.ralvolin.game.networking.message.Parcel;
import ie.ralvolin.game.networking.message.ParcelOverflowException;
import ie.ralvolin.game.networking.message.ParcelUnderflowException;
import ie.ralvolin.game.networking.message.Response;
import ie.ralvolin.thepryzmanor.core.PlayerMessageMap;

import java.util.ArrayList;
import java.util.List;

public class AvatarListResponse extends Response {
    
    public static class AvatarListEntry implements Serializable {
        
        private int id;
        private String name, url;
        
        @Override
        public void deserialize(Parcel source) throws ParcelUnderflowException, FieldTypeMismatchException {
            id = source.getInt();
            name = source.getString();
            url = source.getString();
        }
        
        /**
         * Writes the id alone, so the form written is shorter than the form read.
         */
        @Override
        public void serialize(Parcel target) throws ParcelOverflowException {
            target.putInt(id);
        }
        
        public int getID() {
            return id;
        }
        
        public String getName() {
            return name;
        }
        
        public String getURL() {
            return url;
        }
        
    }
    
    private List<AvatarListEntry> list;
    
    public AvatarListResponse() {
        super(PlayerMessageMap.AVATAR_LIST_RESPONSE.getAddress());
    }
    
    @Override
    public void deserialize(Parcel source) throws ParcelUnderflowException, FieldTypeMismatchException {
        super.deserialize(source);
     
        // A new list on each deserialize means reading again replaces the entries; getList returns
        // null until deserialize has run.
        list = new ArrayList<AvatarListEntry>();
        source.getList(list, AvatarListEntry.class);
    }
    
    public List<AvatarListEntry> getList() {
        return list;
    }
    
}
