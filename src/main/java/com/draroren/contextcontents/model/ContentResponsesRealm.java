/*
 * Holds one stored answer to a quiz question: the question id, its weight, whether it was correct,
 * and the chosen options, kept as a nested list of option rows.
 */
package com.draroren.contextcontents.model;

import io.realm.RealmList;
import io.realm.RealmObject;

/**
 * Stored form of ContentResponses, the answer given to one question of an attempt.
 */
public class ContentResponsesRealm extends RealmObject {

    private int questionId;
    private int weight;
    private boolean correct;
    /**
     * ContentAttemptsRealmConverter fills this with one row per non-null chosen option, so
     * converted answers have an empty list rather than null; reading back treats null as no
     * options.
     */
    private RealmList<ContentOptionsRealm> contentOptionsList;

    public ContentResponsesRealm() {
    }

    public int getQuestionId() {
        return questionId;
    }

    public void setQuestionId(int questionId) {
        this.questionId = questionId;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public boolean isCorrect() {
        return correct;
    }

    public void setCorrect(boolean correct) {
        this.correct = correct;
    }

    public RealmList<ContentOptionsRealm> getContentOptionsList() {
        return contentOptionsList;
    }

    public void setContentOptionsList(RealmList<ContentOptionsRealm> contentOptionsList) {
        this.contentOptionsList = contentOptionsList;
    }
}
