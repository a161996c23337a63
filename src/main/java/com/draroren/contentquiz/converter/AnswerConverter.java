/*
 * Turns quiz answer data from one form into another. A parsed Answer's options become
 * ContentOptions pairs. A JSON string for a single question answer is parsed with Gson and becomes
 * a one-element list of Answer, with the options copied out.
 */
package com.draroren.contentquiz.converter;

import com.google.gson.Gson;
import com.draroren.contentquiz.model.ContentOptions;
import com.draroren.contentquiz.parser.Answer;
import com.draroren.contentquiz.parser.AnswerOptions;
import com.draroren.contentquiz.parser.QuestionAnswer;

import java.util.ArrayList;
import java.util.List;

public class AnswerConverter {

    /**
     * Gives one ContentOptions per option, in the same order. The relation id is passed first and
     * the option id second.
     */
    public static List<ContentOptions> toContentOptions(Answer answer) {
        List<ContentOptions> options = new ArrayList<>();
        for (AnswerOptions answerOption : answer.getOptions()) {
            options.add(new ContentOptions(answerOption.getIdRelation(), answerOption.getIdOption()));
        }
        return options;
    }

    public static List<Answer> toAnswerList(String jsonString){
        try {
            Gson gson = new Gson();
            QuestionAnswer questionAnswer = gson.fromJson(jsonString, QuestionAnswer.class);
            List<Answer> answers = new ArrayList<>();
            List<AnswerOptions> answerOptions = new ArrayList<>();
            for (AnswerOptions option : questionAnswer.getOptions()) {
                // Passes the option id first and the relation id second to the AnswerOptions
                // constructor.
                answerOptions.add(new AnswerOptions(option.getIdOption(), option.getIdRelation()));
            }
            // The list always holds exactly one Answer, carrying the parsed correctness flag.
            answers.add(new Answer(questionAnswer.isCorrect(), answerOptions));
            return answers;
        } catch (Exception e) {
            return null;
        }
    }
}
