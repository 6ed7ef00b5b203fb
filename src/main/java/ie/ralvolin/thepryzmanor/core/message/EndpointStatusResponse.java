/*
 * Response listing endpoint statuses, read as a list of EndpointStatus after the base response
 * fields.
 */
package ie.ralvolin.thepryzmanor.core.message;

import ie.ralvolin.game.networking.core.system.model.EndpointStatus;
import ie.ralvolin.game.networking.message.FieldTypeMismatchException;
import ie.ralvolin.game.networking.message.Parcel;
import ie.ralvolin.game.networking.message.ParcelUnderflowException;
import ie.ralvolin.game.networking.message.Response;
import ie.ralvolin.thepryzmanor.core.PlayerMessageMap;

import java.util.ArrayList;
import java.util.List;

public class EndpointStatusResponse extends Response {
    
    private List<EndpointStatus> status;
    
    public EndpointStatusResponse() {
        super(PlayerMessageMap.ENDPOINT_STATUS_RESPONSE.getAddress());
        // Created in the constructor and filled by deserialize, so getStatus returns a non-null
        // list even before any message is read.
        this.status = new ArrayList<EndpointStatus>();
    }
    
    @Override
    public void deserialize(Parcel source) throws ParcelUnderflowException, FieldTypeMismatchException {
        super.deserialize(source);
        
        source.getList(status, EndpointStatus.class);
    }
    
    public List<EndpointStatus> getStatus() {
        return status;
    }
    
}
