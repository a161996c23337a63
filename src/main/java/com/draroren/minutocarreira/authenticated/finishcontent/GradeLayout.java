package com.draroren.minutocarreira.authenticated.finishcontent;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.draroren.content.base.ContextInfo;
import com.draroren.minutocarreira.R;
import com.draroren.minutocarreira.authenticated.baseui.BaseActivity;

import java.util.Locale;

/**
 * Finish-screen middle view for scored items and courses: shows the user's grade from 0 to 10
 * (the 0 to 100 score divided by ten, one decimal). It assumes its Context is a
 * FinishItemActivity.
 */
public class GradeLayout extends LinearLayout {

    protected AppCompatTextView gradeLabel;
    protected AppCompatTextView gradeValue;

    public GradeLayout(Context context) {
        super(context);
        initialize();
    }

    public GradeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public GradeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    protected void initialize() {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        inflate(getContext(), R.layout.view_finish_grade, this);
        gradeLabel = findViewById(R.id.finish_grade_label);
        gradeValue = findViewById(R.id.finish_grade_value);

        // The cast throws ClassCastException if the view is inflated under any other Context.
        final FinishItemActivity activity = (FinishItemActivity) getContext();
        gradeValue.setText(formatGrade(activity.getUserScore()));

        // Built in initCompleted, after BaseActivity has read the flavor colours.
        final int primaryColor = ((BaseActivity) getContext()).getPrimaryColor();
        // 0 means no flavor colour, and the value keeps the text colour from the layout.
        if (primaryColor != 0) {
            gradeValue.setTextColor(primaryColor);
        }
    }

    /**
     * 65 gives "6.5" (with the app locale's decimal separator); scores outside 0..100 are clamped.
     */
    public static String formatGrade(int score) {
        // Out-of-range scores are clamped first, so 105 gives "10.0" and -5 gives "0.0".
        final int clamped = Math.max(0, Math.min(100, score));
        Locale locale = Locale.getDefault();
        // The app locale, when set, takes precedence over the device default. It decides between
        // "6.5" and "6,5".
        if (ContextInfo.getInstance().getAppLocale() != null) {
            locale = ContextInfo.getInstance().getAppLocale().getLocale();
        }
        // Dividing by 10.0 keeps the fraction. An integer division would turn 65 into 6.
        return String.format(locale, "%.1f", clamped / 10.0);
    }
}
