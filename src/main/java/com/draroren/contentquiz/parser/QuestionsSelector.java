/*
 * Picks quiz questions without repeats. The array form draws a random subset by removing each pick
 * from a working copy of the input. The category form applies the category's count and random
 * flag, and when the flag is off it keeps the first questions in their order.
 */
package com.draroren.contentquiz.parser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class QuestionsSelector {

    /**
     * A count of 0 returns the input array itself. A larger count is capped, so asking for 10 of 4
     * yields all 4 in random order.
     */
    public static Question[] select(Question[] questions, int numberQuestions) {
        if(numberQuestions == 0){
            return questions;
        }
        if(numberQuestions > questions.length){
            numberQuestions = questions.length;
        }

        ArrayList<Question> qlistCopy = new ArrayList<>(Arrays.asList(questions));
        Question[] selectedQuestion = new Question[numberQuestions];

        Random rand = new Random();
        for(int i = 0; i < numberQuestions; i++){
            // Removing each pick keeps the draws unique, and the index range shrinks by one on
            // each pass.
            selectedQuestion[i] = qlistCopy.remove(rand.nextInt(qlistCopy.size()));
            qlistCopy.trimToSize();
        }
        return selectedQuestion;
    }


    /**
     * A negative nrQuestions leaves the result as an empty list.
     */
    public static List<Question> select(QuestionCategory category){
        List<Question> selectedQuestions = new ArrayList<>();

        // As in the array form, 0 (or no number) takes all the category's questions.
        if(category.nrQuestions>= 0){
            ArrayList<Question> questions = new ArrayList<>(Arrays.asList(category.getQuestions()));
            // For example, with 5 questions an nrQuestions of 3 gives 3, while 0 or 8 gives 5.
            int qNumbers = category.nrQuestions == 0 || category.nrQuestions> questions.size() ? questions.size() : category.nrQuestions;
            if(category.random){
                Question[] selectedQuestion = new Question[qNumbers];

                Random rand = new Random();
                for(int i = 0; i < qNumbers; i++){
                    selectedQuestion[i] = questions.remove(rand.nextInt(questions.size()));
                    questions.trimToSize();
                }
                selectedQuestions = new ArrayList<>(Arrays.asList(selectedQuestion));
            }else{

                // This returns a view of the local copy, holding the first qNumbers questions in
                // their original order.
                selectedQuestions = questions.subList(0, qNumbers);
            }
        }

        return selectedQuestions;
    }

}
