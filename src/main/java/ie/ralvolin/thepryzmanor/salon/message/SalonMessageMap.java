package ie.ralvolin.thepryzmanor.salon.message;

import ie.ralvolin.game.networking.message.Message;
import ie.ralvolin.game.networking.message.MessageMap;
import ie.ralvolin.game.networking.message.Request;
import ie.ralvolin.game.networking.routing.Address;
import ie.ralvolin.thepryzmanor.core.message.GameEndpoint;
import ie.ralvolin.thepryzmanor.salon.message.forum.ChatStream;
import ie.ralvolin.thepryzmanor.salon.message.forum.ThreadListResponse;
import ie.ralvolin.thepryzmanor.salon.message.forum.ThreadRequest;
import ie.ralvolin.thepryzmanor.salon.message.forum.ThreadUnavailable;
import ie.ralvolin.thepryzmanor.salon.message.question.Answer;
import ie.ralvolin.thepryzmanor.salon.message.question.AnswerSubmissionFailure;
import ie.ralvolin.thepryzmanor.salon.message.question.AnswerSubmissionSuccess;
import ie.ralvolin.thepryzmanor.salon.message.question.QuestionResponse;
import ie.ralvolin.thepryzmanor.salon.message.question.TodaysWinnerResponse;

/**
 * This class contains a map for request addresses to the model to instantiate their corresponding reply object.
 */
public enum SalonMessageMap implements MessageMap.Entry
{
    /**
     * Entries built without a model class return null from getModel.
     */
    QUESTION_REQUEST                    (0),
    QUESTION_RESPONSE                   (1, QuestionResponse.class),
    ANSWER_SUBMISSION                   (2, Answer.class),
    ANSWER_SUBMISSION_SUCCESS           (3, AnswerSubmissionSuccess.class),
    ANSWER_SUBMISSION_FAILURE           (4, AnswerSubmissionFailure.class),
    WINNER_REQUEST                      (5),
    WINNER_RESPONSE                     (6, TodaysWinnerResponse.class),
    THREAD_LIST_REQUEST                 (7),
    THREAD_LIST_RESPONSE                (8, ThreadListResponse.class),
    THREAD_REQUEST                      (9, ThreadRequest.class),
    /**
     * Command codes come from the constructor argument, not the ordinal. CHAT_STREAM (11) is
     * declared before THREAD_UNAVAILABLE (10), so ordinal and code differ here.
     */
    CHAT_STREAM                         (11, ChatStream.class),
    THREAD_UNAVAILABLE                  (10, ThreadUnavailable.class);

    /** The address of the request */
    private Address address;
    /** The model to instantiate to provide a response to the request */
    private Class<? extends Message> model;

    /**
     * Constructor used to reduce the footprint of request map creations
     * @param command The command code for the request message
     * @param model The message to instantiate
     */
    SalonMessageMap(int command, Class<? extends Message> model)
    {
        // Every entry shares the SALON endpoint ID, so the command code alone tells entries apart
        // and must be unique.
        address = new Address(GameEndpoint.SALON.getID(), command);
        this.model = model;
    }

    /**
     * Constructor used to create mappings to messages without an associated model
     * @param command The command code for the request message
     */
    SalonMessageMap(int command)
    {
        // The model field is left null.
        address = new Address(GameEndpoint.SALON.getID(), command);
    }

    @Override
    public Address getAddress()
    {
        return address;
    }
    @Override
    public Class<? extends Message> getModel()
    {
        return model;
    }
    /**
     * Each call builds a new message on this entry's address; nothing is cached.
     */
    public Message getMessage() { return new Message(address); }
    public Request getRequest() { return new Request(address); }
}
