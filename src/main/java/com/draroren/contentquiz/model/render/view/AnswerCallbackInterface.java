/*
 * Contract through which a question view reports each answer-state change, with the question's
 * position and the answers.
 */
package com.draroren.contentquiz.model.render.view;

import com.draroren.contentquiz.parser.Answer;
import com.draroren.contentquiz.values.QUESTION_STATE;

import java.util.List;

public interface AnswerCallbackInterface {


    void stateChangedCallback(QUESTION_STATE state, int position, List<Answer> answers);
}
