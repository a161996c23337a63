/*
 * Shows a quiz parsed from JSON one question at a time inside a web-view holder, runs an optional
 * countdown, scores the chosen answers and hands the finished attempt to the hosting
 * QuizContentActivity. Arguments from newInstance are read in onCreateView, the JSON is parsed in
 * onActivityCreated, and each question is loaded by populateViewHolderWith. The holder reports
 * progress through stateChangedCallback, where a FINALIZED state stores the answers and then
 * either advances through showNextQuestion or ends the attempt. The clock chain, showNextQuestion
 * and that callback share current, hasTimedOut and the semaphore, so any change to one path must
 * keep the others' checks intact.
 */
package com.draroren.contentquiz.model.render;

import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.draroren.content.base.ContextInfo;
import com.draroren.content.base.utils.AppUtils;
import com.draroren.content.base.utils.BackgroundExecutor;
import com.draroren.content.base.utils.UiThreadExecutor;
import com.draroren.contentquiz.R;
import com.draroren.contentquiz.converter.AnswerConverter;
import com.draroren.contentquiz.model.ContentAttempts;
import com.draroren.contentquiz.model.ContentResponses;
import com.draroren.contentquiz.model.render.view.AnswerCallbackInterface;
import com.draroren.contentquiz.model.render.view.QuestionAnswerWebViewViewHolder;
import com.draroren.contentquiz.parser.Answer;
import com.draroren.contentquiz.parser.Question;
import com.draroren.contentquiz.parser.QuizParsed;
import com.draroren.contentquiz.values.QUESTION_FEEDBACK;
import com.draroren.contentquiz.values.QUESTION_STATE;
import com.draroren.contentquiz.values.TIME_TYPE;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;

import org.apache.commons.text.StringEscapeUtils;

/**
 * Acts as the holder's AnswerCallbackInterface; populateViewHolderWith registers it again for
 * every question it loads.
 */
public class QuizFragment extends Fragment implements AnswerCallbackInterface {

    private static final String EXTRA_JSON = "json";
    private static final String EXTRA_ID = "id";

    /**
     * Five minutes, used both as the per-question inactivity limit and as the whole-evaluation
     * limit when the parsed maxTime is 0.
     */
    private static final int MAX_INACTIVE_TIME_IN_SECONDS = 5 * 60;

    private String json;
    private int id;

    private QuizParsed quizParsed;
    private Question[] questions;
    /**
     * Zero-based index of the question on screen; only showNextQuestion advances it, and clock
     * ticks compare against it to know whether they are stale.
     */
    private int current = 0;

    private QuestionAnswerWebViewViewHolder quizWrapper;
    private RelativeLayout evaluationLayout;
    private TextView evaluationTitle;
    private TextView evaluationCurrent;
    private TextView time;
    private LinearLayout timeWrapper;
    private Button next;
    private ImageView clock;
    private ProgressBar progressBar;

    /**
     * Keyed by question index; a second put for the same index replaces the earlier list, and
     * scoring reads only these lists.
     */
    private Map<Integer, List<Answer>> answers;
    private Date startTime;
    private boolean showActions = true;
    /**
     * Set when a countdown expires or when the last question has been passed; while true, clock
     * ticks stop rescheduling and showNextQuestion does nothing. questionTimeOut clears it so
     * per-question timing can continue.
     */
    private boolean hasTimedOut = false;

    private float fontSize;
    private float minFontSize;
    private float maxFontSize;
    private float spSize;
    private View titleView;

    private ArrayList<ContentResponses> contentResponsesList;
    /**
     * A single permit, so the expiry branch of a clock tick and the advance in showNextQuestion
     * test and set hasTimedOut one at a time.
     */
    private final Semaphore semaphore = new Semaphore(1);

    /**
     * Packs the quiz JSON and the id into the arguments bundle so they are restored with the
     * fragment and read back by injectExtras.
     */
    public static QuizFragment newInstance(String json, int id) {
        QuizFragment fragmentFirst = new QuizFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_JSON, json);
        args.putInt(EXTRA_ID, id);
        fragmentFirst.setArguments(args);
        return fragmentFirst;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The base Fragment has no layout of its own here, so the quiz layout is inflated whenever
        // the superclass returns null.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_quiz_show, container, false);
        }
        // Enables the font-size menu built in onCreateOptionsMenu.
        setHasOptionsMenu(true);
        injectExtras();
        injectViews(view);
        initViews();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Parsing waits until the activity exists because a cancellable quiz casts getActivity()
        // to QuizContentActivity.
        ParseEvaluationAndShow();
    }

    protected void injectExtras() {
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey(EXTRA_JSON)) {
                this.json = args.getString(EXTRA_JSON);
            }
            if (args.containsKey(EXTRA_ID)) {
                this.id = args.getInt(EXTRA_ID);
            }
        }
    }

    protected void injectViews(View view) {
        this.evaluationLayout = (RelativeLayout) view.findViewById(R.id.evaluation_layout);
        this.evaluationTitle = (TextView) view.findViewById(R.id.evaluation_title);
        this.evaluationCurrent = (TextView) view.findViewById(R.id.evaluation_current);
        this.time = (TextView) view.findViewById(R.id.time);
        this.timeWrapper = (LinearLayout) view.findViewById(R.id.time_wrapper);
        this.next = (Button) view.findViewById(R.id.next);
        this.clock = (ImageView) view.findViewById(R.id.clock);
        this.titleView = view.findViewById(R.id.title_fixed);

        this.quizWrapper = (QuestionAnswerWebViewViewHolder) view.findViewById(R.id.quiz_wrapper);
        this.progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

    }

    protected void initViews() {
        try {
            titleView.setBackgroundColor(ContextInfo.getInstance().getFlavorManager().getNavBgColor());
            evaluationTitle.setTextColor(ContextInfo.getInstance().getFlavorManager().getNavTintColor());
            evaluationCurrent.setTextColor(ContextInfo.getInstance().getFlavorManager().getNavTintColor());
            time.setTextColor(ContextInfo.getInstance().getFlavorManager().getNavTintColor());
            clock.setColorFilter(ContextInfo.getInstance().getFlavorManager().getNavTintColor(), PorterDuff.Mode.SRC_ATOP);


            // The button background must be a StateListDrawable with at least four
            // GradientDrawable children; indices 0 to 3 are recoloured gray, darkened primary
            // twice, and primary.
            StateListDrawable sld = (StateListDrawable) next.getBackground();
            DrawableContainer.DrawableContainerState dcs = (DrawableContainer.DrawableContainerState) sld.getConstantState();
            Drawable[] children = dcs.getChildren();
            GradientDrawable grayStateDrawable = (GradientDrawable) children[0];
            grayStateDrawable.setColor(Color.parseColor("#c7c7c7"));
            GradientDrawable normalStateDrawable = (GradientDrawable) children[1];
            normalStateDrawable.setColor(AppUtils.getDarkenColor(ContextInfo.getInstance().getFlavorManager().getPrimaryColor()));
            GradientDrawable somethingStateDrawable = (GradientDrawable) children[2];
            somethingStateDrawable.setColor(AppUtils.getDarkenColor(ContextInfo.getInstance().getFlavorManager().getPrimaryColor()));
            GradientDrawable pressStateDrawable = (GradientDrawable) children[3];
            pressStateDrawable.setColor(ContextInfo.getInstance().getFlavorManager().getPrimaryColor());

            progressBar.getIndeterminateDrawable().setColorFilter(ContextInfo.getInstance().getFlavorManager().getPrimaryColor(), PorterDuff.Mode.SRC_ATOP);

            progressBar.setBackgroundColor(Color.TRANSPARENT);

            // Kept hidden until the first question is loaded and faded in by
            // populateViewHolderWith.
            quizWrapper.setVisibility(View.GONE);

            // The click only asks the holder to finalize; moving on happens later through the
            // FINALIZED callback.
            next.setOnClickListener(view -> next());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void ParseEvaluationAndShow() {
        initializeFontSizes();
        // Everything below reads quizParsed, so json must have come through the arguments before
        // this runs.
        quizParsed = new Gson().fromJson(json, QuizParsed.class);
        if (quizParsed.cancellable) {
            ((QuizContentActivity) getActivity()).showBackIcon();
        }
        // Created before the first question loads so that saveResponseObject always has a list to
        // append to.
        contentResponsesList = new ArrayList<>();
        showAndStartTimerIfNecessary();
        evaluationLayout.setVisibility(View.VISIBLE);
        showParsedEvaluation();
    }

    private void initializeFontSizes() {
        // All sizes are pixels converted from sp with the display metrics; at a scaled density of
        // 2 the start is 36 px, the range 26 to 46 px, and each step 2 px.
        fontSize = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, 18,
                getResources().getDisplayMetrics());
        minFontSize = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, 13,
                getResources().getDisplayMetrics());
        maxFontSize = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, 23,
                getResources().getDisplayMetrics());
        spSize = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, 1,
                getResources().getDisplayMetrics());
    }

    private void showAndStartTimerIfNecessary() {
        // A missing time type is treated like NO_TIME. EVALUATION starts one clock here for the
        // whole quiz, while QUESTION and INACTIVITY clocks are started per question in
        // populateViewHolderWith.
        if (quizParsed.timeType == null || quizParsed.timeType.equals(TIME_TYPE.NO_TIME)) {
            timeWrapper.setVisibility(View.GONE);
        } else {
            timeWrapper.setVisibility(View.VISIBLE);
            if (quizParsed.timeType != null && quizParsed.timeType.equals(TIME_TYPE.EVALUATION)) {
                showTimerAndQuitWhenFinishTime(quizParsed.maxTime != 0 ? quizParsed.maxTime : MAX_INACTIVE_TIME_IN_SECONDS, current);
            }
        }
    }

    protected void showTimerAndQuitWhenFinishTime(final int seconds, final int currentQuestion) {
        if (time == null) {
            return;
        }
        // Splits seconds into hours, minutes and seconds; 3725 shows as 01:02:05.
        time.setText(String.format("%02d:%02d:%02d", seconds / 3600, (seconds % 3600) / 60, (seconds % 60)));
        if (!hasTimedOut) {
            clockThread(seconds - 1, currentQuestion);
        }
    }

    /**
     * Each tick shows the remaining time and, while not timed out, schedules the next tick with
     * one second less, so the countdown is a chain of single delayed runnables rather than a loop.
     */
    protected void clockThread(final int secondsToFinish, final int currentQuestion) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                try {
                    if (time == null) {
                        return;
                    }
                    // For QUESTION and INACTIVITY timing, a tick started for an earlier question
                    // stops its chain once current has moved on, so only the newest question's
                    // clock keeps running; EVALUATION ticks skip this check.
                    if (quizParsed.timeType != null && quizParsed.timeType.equals(TIME_TYPE.QUESTION)) {
                        if (currentQuestion != current) {
                            return;
                        }
                    }

                    if (quizParsed.timeType != null && quizParsed.timeType.equals(TIME_TYPE.INACTIVITY)) {
                        if (currentQuestion != current) {
                            return;
                        }
                    }

                    time.setText(String.format("%02d:%02d:%02d", secondsToFinish / 3600, (secondsToFinish % 3600) / 60, (secondsToFinish % 60)));
                    // On expiry a per-question limit makes the holder time out the question, while
                    // any other timing finalizes it so the FINALIZED callback ends the evaluation.
                    if (secondsToFinish <= 0) {
                        semaphore.acquire();
                        if (!hasTimedOut) {
                            hasTimedOut = true;
                            if (quizParsed.timeType != null && quizParsed.timeType.equals(TIME_TYPE.QUESTION)) {
                                quizWrapper.timeOut();
                            } else {
                                quizWrapper.finalizeQuestion();
                            }
                        }
                        semaphore.release();
                    } else {
                        if (!hasTimedOut) {
                            clockThread(secondsToFinish - 1, currentQuestion);
                        }
                    }

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }, 1000);
    }

    private void showParsedEvaluation() {
        try {
            // The title is treated as HTML markup.
            this.evaluationTitle.setText(Html.fromHtml(quizParsed.title));
            this.questions = quizParsed.getQuestions();
            this.answers = new HashMap<>();
            startTime = new Date();
            // The start time is taken just before the first question loads, and finishEvaluation
            // measures time spent from it.
            populateViewHolderWith(current);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void populateViewHolderWith(final int index) {
        // The counter is one-based; the third of five questions shows as "3/5" after the
        // question_title string.
        evaluationCurrent.setText(getString(R.string.question_title) + " " + (current + 1) + "/" + questions.length);
        // On the last question the button reads as finish; finishing itself happens in
        // showNextQuestion once current passes the end.
        if (index == questions.length - 1) {
            next.setText(getString(R.string.quiz_finish));
        }
        if (quizParsed.timeType != null && quizParsed.timeType.equals(TIME_TYPE.QUESTION)) {
            showTimerAndQuitWhenFinishTime(questions[index].getMaxTime(), current);
        }

        if (quizParsed.timeType != null && quizParsed.timeType.equals(TIME_TYPE.INACTIVITY)) {
            showTimerAndQuitWhenFinishTime(MAX_INACTIVE_TIME_IN_SECONDS, current);
        }

        // Fades the holder out over 200 ms and keeps next disabled until the holder reports
        // COMPLETELY_FILLED or a question timeout.
        ObjectAnimator.ofFloat(quizWrapper, View.ALPHA, 1, 0).setDuration(200).start();
        next.setEnabled(false);

        quizWrapper.setAnswer(QUESTION_FEEDBACK.getEnum(quizParsed.questionFeedback), id, current);
        // The question is serialised back to JSON with Gson and Java-escaped before being passed
        // to initWebView.
        quizWrapper.initWebView(StringEscapeUtils.escapeJava(new Gson().toJson(questions[index])));
        quizWrapper.setCallbackInterface(this);
        // The holder is shown and faded in one second after loading starts.
        quizWrapper.postDelayed(new Runnable() {
            @Override
            public void run() {
                quizWrapper.setVisibility(View.VISIBLE);
                ObjectAnimator.ofFloat(quizWrapper, View.ALPHA, 0, 1).setDuration(200).start();
            }
        }, 1000);
        // Reapplies the user's chosen size to each newly loaded question.
        changeFontSize();
    }

    /**
     * Disabling the button first blocks a second click until the holder reports a new state.
     */
    protected synchronized void next() {
        ContextInfo.getInstance().getBaseManager().onClickSound();
        next.setEnabled(false);
        quizWrapper.finalizeQuestion();
    }

    /**
     * Adds one ContentResponses per chosen answer, carrying the question's weight and id, the
     * answer's correctness and its converted options; a null list adds nothing.
     */
    protected void saveResponseObject(final int current, final List<Answer> answerList) {
        if (answerList != null) {
            for (Answer answer : answerList) {
                contentResponsesList.add(new ContentResponses(questions[current].getWeight(),
                        answer.isCorrect(), AnswerConverter.toContentOptions(answer), questions[current].getId()));
            }
        }
    }

    protected void showNextQuestion() {

        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                try {
                    semaphore.acquire();
                    if (!hasTimedOut) {
                        current++;
                        // Passing the last question sets hasTimedOut so that any clock chain still
                        // running stops and later calls here do nothing.
                        if (current >= questions.length) {
                            hasTimedOut = true;
                            finishEvaluation();
                        } else {
                            populateViewHolderWith(current);
                        }
                    }
                    semaphore.release();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        }, 100);
    }

    /**
     * Score is taken from the answers map, which is filled on the UI thread before this runs.
     */
    private void finishEvaluation() {
        int userScore = getUserScore();
        hideMenuButtons();
        final Date finishTime = new Date();
        // milisegundoak segundutan.
        long timeSpent = (finishTime.getTime() - startTime.getTime()) / 1000;
        sendFinishRequest(userScore, (int) timeSpent);
    }

    private void sendFinishRequest(int userScore, int timeSpent) {
        ((QuizContentActivity) getActivity()).setEvaluationFinished(new ContentAttempts(startTime, userScore, timeSpent, contentResponsesList));
    }

    private void hideMenuButtons() {
        showActions = false;
        // Rebuilding the menu runs onPrepareOptionsMenu, which hides the font items now that
        // showActions is false.
        getActivity().supportInvalidateOptionsMenu();
    }

    /**
     * Returns a whole-number percentage truncated toward zero; weights 2, 0 and 3 give a total of
     * 6, and fully correct answers on the first two give 3, so 300 / 6 = 50.
     */
    private int getUserScore() {
        int totalWeight = getTotalWeight();
        if (totalWeight == 0) {
            return 0;
        }
        int userWeight = getUserScoreWeight();
        return userWeight == 0 ? 0 : ((userWeight * 100) / totalWeight);
    }

    private int getUserScoreWeight() {
        int userScore = 0;
        // A question earns its weight only if it has at least one chosen answer and every chosen
        // answer is correct; one wrong choice loses the whole question.
        for (Map.Entry<Integer, List<Answer>> entry : answers.entrySet()) {
            if (entry.getValue() == null) {
                continue;
            }
            List<Answer> answersList = entry.getValue();
            if (answersList == null || answersList.isEmpty()) {
                continue;
            }
            boolean incorrect = false;
            for (Answer answer : answersList) {
                if (!answer.isCorrect()) {
                    incorrect = true;
                    break;
                }
            }
            if (!incorrect) {
                // A weight of 0 counts as 1, matching getTotalWeight so the percentage cannot
                // exceed 100.
                userScore += questions[entry.getKey()].getWeight() == 0 ? 1 : questions[entry.getKey()].getWeight();
            }
        }
        return userScore;
    }

    private int getTotalWeight() {
        int totalWeight = 0;
        for (Question question : questions) {
            totalWeight += question.getWeight() == 0 ? 1 : question.getWeight();
        }
        return totalWeight;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.quiz_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.font_greater) {
            fontGreater();
            return true;
        }
        if (itemId == R.id.font_smaller) {
            fontSmaller();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void fontGreater() {
        ContextInfo.getInstance().getBaseManager().onClickSound();
        // Grows by one sp only while below the maximum, so starting from 18 sp it takes five steps
        // to reach 23 sp.
        fontSize = fontSize < maxFontSize ? fontSize + spSize : fontSize;
        changeFontSize();
    }

    private void fontSmaller() {
        ContextInfo.getInstance().getBaseManager().onClickSound();
        fontSize = fontSize > minFontSize ? fontSize - spSize : fontSize;
        changeFontSize();
    }

    private void changeFontSize() {
        // The pixel size is truncated to an int before it reaches the holder.
        quizWrapper.setFontSize((int) fontSize);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem font_greater = menu.findItem(R.id.font_greater);
        MenuItem font_smaller = menu.findItem(R.id.font_smaller);

        // Both font items stay visible until finishEvaluation clears showActions.
        font_greater.setVisible(showActions);
        font_smaller.setVisible(showActions);

        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Called after a per-question timeout; clearing the flag lets the FINALIZED path advance
     * normally instead of ending the evaluation, and enabling next lets the user move on.
     */
    private void questionTimeOut() {
        hasTimedOut = false;
        next.setEnabled(true);
    }

    private void finishByTimeOut() {
        finishEvaluation();
    }

    @Override
    public void stateChangedCallback(final QUESTION_STATE state, final int position, final List<Answer> answerList) {
        // Every state is handled 100 ms later through UiThreadExecutor, so the holder's call
        // returns before the button or question changes.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                switch (state) {
                    // Next stays disabled until the holder reports that the question is completely
                    // filled.
                    case NOT_FILLED:
                    case PARTIALLY_FILLED:
                        next.setEnabled(false);
                        break;
                    case COMPLETELY_FILLED:
                        next.setEnabled(true);
                        break;
                    case TIMED_OUT:
                        questionTimeOut();
                        break;
                    case FINALIZED:
                        next.setEnabled(false);
                        // hasTimedOut here means the whole evaluation expired: the answers
                        // chosen on this question still count, and the attempt is sent.
                        if (hasTimedOut) {
                            saveResponseCallback(position, answerList);
                            finishByTimeOut();
                        } else {
                            saveResponseCallback(position, answerList);
                            showNextQuestion();
                        }
                        break;
                }
            }
        }, 100);
    }

    /**
     * The map write and the response list build run on the calling UI thread, the same thread
     * that later reads them for scoring.
     */
    public void saveResponseCallback(final int position, final List<Answer> answerList) {
        answers.put(position, answerList);
        saveResponseObject(position, answerList);
    }
}
