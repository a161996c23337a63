/*
 * Turns stored quiz attempts into the payload objects sent during sync. Each attempt becomes a
 * payload with a formatted date, an optional score and its responses. Each response becomes a
 * question id with its chosen options, and each option becomes a pair of integer ids. Every
 * converter returns null for null input. The list converters map element by element in the same
 * order, so a null element yields a null entry in the result.
 */
package com.draroren.minutocarreira.initializer.content;

import com.draroren.content.base.utils.DateUtils;
import com.draroren.contentquiz.model.ContentAttempts;
import com.draroren.contentquiz.model.ContentOptions;
import com.draroren.contentquiz.model.ContentResponses;
import com.draroren.minutocarreira.initializer.sync.payload.send.EvaluationAnswerPayload;
import com.draroren.minutocarreira.initializer.sync.payload.send.EvaluationAnswersPayload;
import com.draroren.minutocarreira.initializer.sync.payload.send.EvaluationAttemptPayload;

import java.util.ArrayList;
import java.util.List;

public class AttemptsConverter {

    public static EvaluationAttemptPayload toEvaluationAttemptPayload(ContentAttempts contentAttempts, boolean withResult) {
        if( contentAttempts == null) return null;
        // The score is sent only when withResult is true; otherwise the payload carries null in
        // its place, while the date and answers are always filled.
        return new EvaluationAttemptPayload(DateUtils.getStringFromDate(contentAttempts.getAttemptDate()),
                withResult? contentAttempts.getScore() : null,
                toEvaluationAnswerPayloadList(contentAttempts.getContentResponsesList()));
    }

    public static List<EvaluationAttemptPayload> toEvaluationAttemptPayloadList(List<ContentAttempts> attemptsList, boolean withResult){
        if( attemptsList == null) return null;
        List<EvaluationAttemptPayload> payloads = new ArrayList<>();
        for( ContentAttempts attempts : attemptsList ){
            payloads.add(toEvaluationAttemptPayload(attempts, withResult));
        }
        return payloads;
    }

    public static EvaluationAnswersPayload toEvaluationAnswersPayload(ContentResponses contentResponses) {
        if( contentResponses == null) return null;
        return new EvaluationAnswersPayload(contentResponses.getQuestionId(),
                toEvaluationAnswerListPayload(contentResponses.getOptions()));
    }

    public static List<EvaluationAnswersPayload> toEvaluationAnswerPayloadList(List<ContentResponses> responsesList) {
        if( responsesList == null) return null;
        List<EvaluationAnswersPayload> payloads = new ArrayList<>();
        for( ContentResponses contentResponses : responsesList ){
            payloads.add(toEvaluationAnswersPayload(contentResponses));
        }
        return payloads;
    }

    public static List<EvaluationAnswerPayload> toEvaluationAnswerListPayload(List<ContentOptions> options) {
        if( options == null) return null;
        List<EvaluationAnswerPayload> payloads = new ArrayList<>();
        for( ContentOptions contentOptions : options ){
            // This call resolves to the ContentOptions overload below, not the ContentResponses
            // one with the same name, because overloads are chosen by argument type.
            payloads.add(toEvaluationAnswersPayload(contentOptions));
        }
        return payloads;
    }

    public static EvaluationAnswerPayload toEvaluationAnswersPayload(ContentOptions contentOptions) {
        if( contentOptions == null) return null;
        // Missing ids are sent as 0 rather than null. For example, an option with id 5 and no
        // relation id becomes the pair (5, 0).
        return new EvaluationAnswerPayload(contentOptions.getIdOption() != null? contentOptions.getIdOption() :0,
                contentOptions.getIdRelation() != null? contentOptions.getIdRelation() :0);
    }
}
