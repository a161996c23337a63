/*
 * Serves as a base screen for running a quiz. It styles a transparent toolbar, reads the quiz JSON
 * file from storage and shows it in a QuizFragment. It also answers the base activity's questions
 * about progress, checkpoint, repeating and the finish screen. Subclasses supply the toolbar
 * title, the dialog title and what to do when an evaluation ends. The flags shouldShowFinishScreen
 * and shouldChangeProgress are shared state: the leave-confirmation dialog clears both, and the
 * progress getters and shouldShowFinishScreen() read them. onCreate runs initialize, which needs
 * the toolbar views and the content to be ready already.
 */
package com.draroren.contentquiz.model.render;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.draroren.content.base.ContextInfo;
import com.draroren.content.base.render.BaseContentActivity;
import com.draroren.contentquiz.R;
import com.draroren.contentquiz.model.ContentAttempts;
import com.draroren.contentquiz.model.ContentQuiz;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public abstract class QuizContentActivity extends BaseContentActivity {

    private Toolbar toolbar;
    private AppCompatTextView toolbarTitle;
    protected boolean quizFinished;
    protected boolean shouldChangeProgress;
    protected boolean isBackEnabled;
    protected int score;
    protected int currentAttempt;
    /**
     * Set in initialize, forced to true by initQuiz, and cleared when the user confirms leaving.
     */
    protected boolean shouldShowFinishScreen;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initialize();
    }

    @Override
    protected void initViews() {
        //nothing
    }

    @Override
    protected void injectViews() {
        toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        toolbarTitle = (AppCompatTextView) this.findViewById(R.id.toolbar_title);
    }

    public void initialize() {

        toolbar.setTitle("");
        toolbarTitle.setText(getActionBarTitle());
        setSupportActionBar(toolbar);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // With a limit of 0 it is true. With a limit of 3, three attempts give true and two give
        // false. A negative limit gives false.
        if (((ContentQuiz) content).getMaxAttempts() == 0) shouldShowFinishScreen = true;
        else shouldShowFinishScreen = ((ContentQuiz) content).getMaxAttempts() > 0 &&
                ((ContentQuiz) content).getAttempts() >= ((ContentQuiz) content).getMaxAttempts();

        // Tapping the toolbar navigation area asks for confirmation before leaving.
        toolbar.setNavigationOnClickListener(v -> delegateUserFinishQuiz());

        // If styling from the flavor manager fails, the error is only logged and the toolbar keeps
        // its default colors.
        try {
            toolbarTitle.setTextColor(ContextInfo.getInstance().getFlavorManager().getNavTintColor());
            toolbar.setBackgroundColor(ContextInfo.getInstance().getFlavorManager().getNavBgColor());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void delegateUserFinishQuiz() {

        // The dialog cannot be cancelled, so the user must choose. "Yes" clears both flags before
        // closing, so no finish screen is shown and the progress getters return 0 unless progress
        // is already at least 100.
        new AlertDialog.Builder(QuizContentActivity.this, R.style.BaseAppDialogTheme)
                .setTitle(getDialogFinishTitle())
                .setMessage(getDialogFinishMessage())
                .setPositiveButton(R.string.yes, (dialog, which) -> {
                    shouldShowFinishScreen = false;
                    shouldChangeProgress = false;
                    QuizContentActivity.this.finish();
                })
                .setNegativeButton(R.string.no, (dialog, which) -> dialog.dismiss())
                .setCancelable(false)
                .show();
    }

    public abstract String getActionBarTitle();

    public abstract String getDialogFinishTitle();

    public String getDialogFinishMessage() {
        return getString(R.string.dialog_finish_msg);
    }

    /**
     * Deve ser chamado apenas quando o quiz deve mostrar Botão de voltar.
     */
    public void showBackIcon() {
        // Also lets the hardware back button open the leave dialog; otherwise back does nothing.
        isBackEnabled = true;
        toolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.icone_voltar));
        toolbar.getNavigationIcon().setColorFilter(ContextInfo.getInstance().getFlavorManager().getNavTintColor(), PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    public void startContent() {
        score = content.getScore();
        // Records the current score and attempt count before the quiz loads; canRepeatContent uses
        // the count.
        currentAttempt = ((ContentQuiz) content).getAttempts();
        // Only the first path returned by the file manager is used.
        String path = contextInfo.getFileManager().getContentPath(content.getId(), ((ContentQuiz) content).getFilename(), ((ContentQuiz) content).getFileType())[0];
        initQuiz(path);
    }

    public void initQuiz(String filepath) {
        try {
            // Set before reading, so it stays true even if loading fails. Any failure, such as a
            // missing file, is only logged and no fragment is shown.
            shouldShowFinishScreen = true;
            QuizFragment fragment = QuizFragment.newInstance(readJsonFromFile(filepath), content.getId());
            getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(0, 0)
                    .replace(R.id.content_wrapper, fragment)
                    .commitAllowingStateLoss();
            getSupportActionBar().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public abstract void setEvaluationFinished(ContentAttempts attempt);

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored unless showBackIcon has been called.
        if (isBackEnabled) {
            delegateUserFinishQuiz();
        }
    }

    @Override
    public int getActualProgress() {
        // Progress of 100 or more is kept. Otherwise the result depends on shouldChangeProgress:
        // for example, stored progress 40 with the flag false gives 0.
        if (content.getProgress() >= 100) {
            return content.getProgress();
        }
        return shouldChangeProgress ? 100 : 0;
    }

    @Override
    public int getActualCheckpoint() {
        // Uses the same rule as progress and returns the stored progress value as the checkpoint.
        if (content.getProgress() >= 100) {
            return content.getProgress();
        }
        return shouldChangeProgress ? 100 : 0;
    }

    @Override
    public void deleteContentFiles() {
        contextInfo.getFileManager().deleteContent(content.getId(), ((ContentQuiz) content).getFilename());
    }

    public String readJsonFromFile(String filepath) throws IOException {

        // FileReader uses the platform default charset. The finally block closes the reader even
        // when reading throws.
        BufferedReader br = new BufferedReader(new FileReader(filepath));
        try {
            StringBuilder sb = new StringBuilder();
            String line = br.readLine();

            while (line != null) {
                sb.append(line);
                // Every line, including the last, is followed by the system line separator.
                sb.append(System.getProperty("line.separator"));
                line = br.readLine();
            }
            return sb.toString();
        } finally {
            br.close();
        }
    }

    public void setEvaluationUpdated(ContentAttempts attempt) {
        // Saves the attempt through the content manager under this content's id.
        contextInfo.getContentManager().updateAttempts(content.getId(), attempt);
    }

    @Override
    protected boolean canRepeatContent() {
        // A limit of 0 allows any number of attempts, as on the finish screen.
        int maxAttempts = ((ContentQuiz) content).getMaxAttempts();
        // With a limit of 3, attempt count 2 allows a repeat and 3 does not. The count comes from
        // startContent.
        return maxAttempts == 0 || currentAttempt < maxAttempts;
    }

    @Override
    public boolean shouldShowFinishScreen() {
        return shouldShowFinishScreen;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        try {
            // Tints every menu icon. An exception, such as from an item with no icon, stops the
            // loop and is only logged.
            for (int i = 0, size = menu.size(); i < size; i++) {
                menu.getItem(i).getIcon().setColorFilter(ContextInfo.getInstance().getFlavorManager().getNavTintColor(), PorterDuff.Mode.SRC_ATOP);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Always returns true so the menu is shown.
        return true;
    }
}
