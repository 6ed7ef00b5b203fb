/*
 * Builds the API call that sends an invite for one vault transaction to an email address, with a
 * personal message. The constructor only stores the three values. getParameters adds them to the
 * base request's parameter map, and both getResponse overloads wrap the reply in a plain
 * APIResponse.
 */
package ie.ralvolin.thepryzmanor.vault.api;

import ie.ralvolin.game.networking.api.APIRequest;
import ie.ralvolin.game.networking.api.APIResponse;
import ie.ralvolin.thepryzmanor.vault.model.VaultItemTransaction;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteSendRequest extends APIRequest {

    private static final String URL = "invite/send";
    private static final String MESSAGE_KEY = "message";
    private static final String EMAIL_KEY = "email";
    private static final String TRANSACTION_KEY = "transaction";

    /**
     * Result codes 100 to 102 concern the transaction and 103 to 104 the email address; none of
     * them is read in this class.
     */
    public static final int NO_SUCH_TRANSACTION_ERROR = 100;
    public static final int INVALID_TRANSACTION_ERROR = 101;
    public static final int TRANSACTION_USED_ERROR = 102;

    public static final int INVALID_EMAIL_ERROR = 103;
    public static final int EMAIL_ADDRESS_EXISTS_ERROR = 104;

    private VaultItemTransaction transaction;
    private String emailAddress;
    private String message;

    /**
     * Nothing is checked here, so a null transaction only fails later, when getParameters calls
     * getID.
     */
    public InviteSendRequest(VaultItemTransaction transaction, String emailAddress, String message) {
        super(URL, true, true);
        this.transaction = transaction;
        this.emailAddress = emailAddress;
        this.message = message;
    }

    @Override
    public Map<String, String> getParameters() {
        // Builds on the map from APIRequest rather than a fresh one, so any parameters the base
        // class supplies are kept alongside these three.
        Map<String, String> parameters = super.getParameters();
        parameters.put(EMAIL_KEY, emailAddress);
        parameters.put(MESSAGE_KEY, message);
        // The transaction goes as its numeric ID in text form, so an ID of 42 is sent as "42".
        parameters.put(TRANSACTION_KEY, String.valueOf(transaction.getID()));
        return parameters;
    }

    @Override
    public APIResponse getResponse(JSONObject responseData) throws JSONException {
        return new APIResponse(responseData);
    }

    @Override
    public APIResponse getResponse(int code, String message) {
        return new APIResponse(code, message);
    }
}
