/*
 * Success reply to an answer submission. It carries no fields of its own, only the
 * ANSWER_SUBMISSION_SUCCESS address given to the base Response.
 */
package ie.ralvolin.thepryzmanor.salon.message.question;

import ie.ralvolin.game.networking.message.Response;
import ie.ralvolin.thepryzmanor.salon.message.SalonMessageMap;

/**
 * Success mesage associated with the AnswerSubmission request.
 */
public class AnswerSubmissionSuccess extends Response {

  public AnswerSubmissionSuccess() {
    super(SalonMessageMap.ANSWER_SUBMISSION_SUCCESS.getAddress());
  }
}
