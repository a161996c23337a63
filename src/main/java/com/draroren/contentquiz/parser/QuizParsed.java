/*
 * Gson model of a whole quiz: id, title, random flag, time limit and time type, categories,
 * whether it can be cancelled, and the feedback setting as a string. getQuestions builds the final
 * question sequence from the categories on every call.
 */
package com.draroren.contentquiz.parser;

import com.google.gson.annotations.SerializedName;
import com.draroren.contentquiz.values.TIME_TYPE;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

public class QuizParsed {
    @SerializedName("id")
    public final int id;

    @SerializedName("title")
    public final String title;

    @SerializedName("random")
    public final boolean random;

    @SerializedName("time")
    public final int maxTime;

    @SerializedName("timeType")
    public final TIME_TYPE timeType;

    @SerializedName("categories")
    private final QuestionCategory[] categories;

    @SerializedName("cancellable")
    public final boolean cancellable;


    @SerializedName("questionFeedback")
    public final String questionFeedback;

    public QuizParsed(int id, String title, boolean random, int maxTime, TIME_TYPE timeType,
                      QuestionCategory[] categories, boolean cancellable, String questionFeedback) {
        this.id = id;
        this.title = title;
        this.random = random;
        this.maxTime = maxTime;
        this.timeType = timeType;
        this.categories = categories;
        this.cancellable = cancellable;
        this.questionFeedback = questionFeedback;
    }

    /**
     * Collects whatever QuestionsSelector.select returns for each category, then either shuffles
     * the result or sorts it by id, depending on random.
     */
    public Question[] getQuestions() {

		/*Step1 Get questions from categories
		Step2 Add all the questions in List
		Step3 Order question list
		 */

        List<Question> selectedQuestion = new ArrayList<>();
        // Categories are visited in array order, so before any reordering the questions are
        // grouped by category.
        for(QuestionCategory category: categories){
            //Select questions according to question settings for this category.
            selectedQuestion.addAll(QuestionsSelector.select(category));
        }

        //Load questions to array
        int finalSize = selectedQuestion.size();
        Question[] finalArray = new Question[finalSize];

        //Take the questions in random order
        if(random){
            // A new unseeded Random is created on every call, so two calls give different orders.
            Random rand = new Random();
            for(int i = 0; i < finalSize; i++){
                // Draws without replacement: each step removes a uniformly chosen remaining
                // question. With 3 questions the draws are nextInt(3), nextInt(2) and nextInt(1),
                // and the list is empty at the end.
                finalArray[i] = selectedQuestion.remove(rand.nextInt(selectedQuestion.size()));
                ((ArrayList<Question>)selectedQuestion).trimToSize();
            }
        }else{
            // When random is false, the array is then sorted by ascending question id, so category
            // order is lost. For example, ids [5, 2] from one category and [3] from another come
            // out as 2, 3, 5.
            selectedQuestion.toArray(finalArray);
        }

        //Reorder questions
        if(!random) Arrays.sort(finalArray, new Comparator<Question>() {
            @Override
            public int compare(Question o1, Question o2) {
                Integer id1 = o1.getId();
                Integer id2 = o2.getId();
                return id1.compareTo(id2);
            }
        });

        return finalArray;
    }


}
