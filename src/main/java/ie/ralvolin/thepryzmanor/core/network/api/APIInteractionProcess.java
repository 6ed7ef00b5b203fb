/*
 * Runs an API request as a task on the background executor and hands the response to the chained
 * follow-up task. The constructor chains the callback. run passes the response on only when the
 * next task is an APIResponseProcess, and does nothing when the request is null.
 */
package ie.ralvolin.thepryzmanor.core.network.api;

import ie.ralvolin.game.core.task.BackgroundTaskExecutor;
import ie.ralvolin.game.core.task.Task;
import ie.ralvolin.game.networking.api.API;
import ie.ralvolin.game.networking.api.APIRequest;
import ie.ralvolin.game.networking.api.APIResponse;

public class APIInteractionProcess extends Task {

    private APIRequest request = null;

    public APIInteractionProcess(APIRequest request, APIResponseProcess callback) {
        super(BackgroundTaskExecutor.getInstance());
        this.request = request;
        chain(callback);
    }

    @Override
    public void run() {
        if(request != null) {
            API api = API.getInstance();
            APIResponse response = api.request(request);
            if(getNext() != null && getNext() instanceof APIResponseProcess) {
                ((APIResponseProcess)getNext()).setResponse(response);
            }
        }
    }

    public void setRequest(APIRequest request) {
        this.request = request;
    }
}
