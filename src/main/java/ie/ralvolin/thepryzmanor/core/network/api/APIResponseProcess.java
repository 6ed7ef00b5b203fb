/*
 * Base for tasks chained after an API call: the preceding task stores the response with
 * setResponse so the subclass can read it with getResponse.
 */
package ie.ralvolin.thepryzmanor.core.network.api;

import ie.ralvolin.game.core.task.Task;
import ie.ralvolin.game.core.task.TaskExecutor;
import ie.ralvolin.game.networking.api.APIResponse;

public abstract class APIResponseProcess extends Task {

    private APIResponse response;

    public APIResponseProcess(TaskExecutor executor) {
        super(executor);
    }

    public void setResponse(APIResponse response) {
        this.response = response;
    }

    public APIResponse getResponse() {
        return response;
    }
}
