/*
 * Robolectric end-to-end tests of the quiz app. They start MainActivity, tap grid cards, and drive
 * TopicActivity and QuizActivity through their views. They read the bundled database directly with
 * SQL to learn the right answers and hints. Each test starts from a fresh application, so the
 * database is installed anew within the test and persists between its activities.
 */
package com.dorlenex.htmlquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HtmlQuizTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static ActivityController<MainActivity> startApp() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // setup() runs create, start and resume; idling lets the grid lay out its card views,
        // which cards reads.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static List<String> cards(MainActivity activity) {
        ViewGroup grid = activity.findViewById(R.id.grid);
        List<String> cards = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            View card = grid.getChildAt(i);
            cards.add(((TextView) card.findViewById(R.id.grid_text)).getText() + " "
                    + (int) ((RatingBar) card.findViewById(R.id.grid_rating)).getRating());
        }
        return cards;
    }

    private static View findByText(android.app.Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Takes the first view whose text matches; an absent text fails with an
        // IndexOutOfBoundsException.
        return found.get(0);
    }

    private Intent tapCard(MainActivity activity, int position) {
        GridView grid = activity.findViewById(R.id.grid);
        // performItemClick calls MainActivity's listener; the shadow records the started intent
        // instead of launching it, and the intent is returned for the caller to inspect.
        grid.performItemClick(grid.getChildAt(position), position, position);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Plays a quiz of topic id 2, checking exactly the right answers or none; returns what it ends with. */
    private String playQuiz(boolean answerRight) {
        QuizActivity quiz = Robolectric.buildActivity(QuizActivity.class, new Intent(context, QuizActivity.class)
                .putExtra("title", "Формы").putExtra("id", 2)).setup().get();
        // A second handle on the same database file, used as the source of truth for hints,
        // question types and correct answers.
        SQLiteDatabase database = new TopicDatabase(context).getReadableDatabase();
        TextView question = quiz.findViewById(R.id.question_text);
        ViewGroup answers = quiz.findViewById(R.id.answers);
        int asked = 0;
        // checkAnswer hides the check button after the last question, which ends the loop.
        while (quiz.findViewById(R.id.check_button).getVisibility() == View.VISIBLE) {
            // Rows are found by question text, so question texts are assumed unique; the first
            // match is used.
            Cursor row = database.rawQuery("SELECT question_type, question_hint FROM question WHERE question_text = ?",
                    new String[]{question.getText().toString()});
            row.moveToFirst();
            quiz.findViewById(R.id.hint_button).performClick();
            assertEquals(row.getString(1), ShadowToast.getTextOfLatestToast());
            for (int i = 0; i < answers.getChildCount(); i++) {
                CompoundButton answer = (CompoundButton) answers.getChildAt(i);
                assertEquals(row.getInt(0) == 1, answer instanceof RadioButton);
                Cursor correct = database.rawQuery("SELECT answer_correct FROM answer JOIN question USING (question_id)"
                        + " WHERE question_text = ? AND answer_text = ?",
                        new String[]{question.getText().toString(), answer.getText().toString()});
                correct.moveToFirst();
                // Clicking checks a RadioButton and toggles a CheckBox; with answerRight false
                // nothing is checked, so every question that has a correct answer scores as wrong.
                if (answerRight && correct.getInt(0) == 1) {
                    answer.performClick();
                }
                correct.close();
            }
            row.close();
            quiz.findViewById(R.id.check_button).performClick();
            asked++;
        }
        // Topic 2 must supply the full five questions.
        assertEquals(5, asked);
        assertEquals("Формы", quiz.getSupportActionBar().getTitle());
        return question.getText().toString();
    }

    @Test
    public void startShowsTopicsInTitleOrderWithRatings() {
        assertEquals(Arrays.asList("Основы HTML 0", "Ссылки и изображения 0", "Формы 0"), cards(startApp().get()));
    }

    @Test
    public void tapOnCardOpensThatTopic() {
        // Cards sort by title, so position 1 is the topic with id 3.
        Intent intent = tapCard(startApp().get(), 1);
        assertEquals(3, intent.getIntExtra("id", 0));
        TopicActivity topic = Robolectric.buildActivity(TopicActivity.class, intent).setup().get();
        Toolbar toolbar = topic.findViewById(R.id.toolbar);
        assertEquals("Ссылки и изображения", toolbar.getTitle());
        assertTrue(((TextView) topic.findViewById(R.id.topic_description)).getText().toString().startsWith("Ссылка создаётся"));
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // The toolbar's navigation icon is an ImageButton child; clicking it must finish the
            // activity.
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(topic.isFinishing());
    }

    @Test
    public void quizButtonStartsQuizWithTitleAndId() {
        TopicActivity topic = Robolectric.buildActivity(TopicActivity.class, tapCard(startApp().get(), 2)).setup().get();
        findByText(topic, context.getString(R.string.start_quiz)).performClick();
        Intent quiz = shadowOf(topic).getNextStartedActivity();
        assertEquals(QuizActivity.class.getName(), quiz.getComponent().getClassName());
        assertEquals("Формы", quiz.getStringExtra("title"));
        assertEquals(2, quiz.getIntExtra("id", 0));
    }

    @Test
    public void rightQuizStoresRatingThatGridShowsAndLowerScoreLeavesIt() {
        ActivityController<MainActivity> main = startApp();
        assertEquals("Правильных ответов: 5 из 5", playQuiz(true));
        // Pausing and resuming runs MainActivity.onResume again, which rebuilds the cards with the
        // new rating.
        main.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Формы 5", cards(main.get()).get(2));

        assertEquals("Правильных ответов: 0 из 5", playQuiz(false));
        // A fresh start after the 0-of-5 run still shows 5, because only a higher score is stored.
        assertEquals("Формы 5", cards(startApp().get()).get(2));
    }

    @Test
    public void openOrUpgradeCopiesAgainWhenNoTopicTableOrOldVersion() {
        String file = context.getDatabasePath(context.getString(R.string.db_name)).getPath();
        // The name "x" only locates the databases directory, created here because opening an
        // SQLite file does not create parent folders.
        context.getDatabasePath("x").getParentFile().mkdirs();
        // An empty database file with no topic table; openOrUpgrade is expected to replace it with
        // the bundled copy.
        SQLiteDatabase.openOrCreateDatabase(file, null).close();
        TopicDatabase database = new TopicDatabase(context);
        database.openOrUpgrade(file);
        assertEquals(3, database.getTopics().size());

        database.setTopicRating(1, 4);
        // A stored db_ver of 1 must count as outdated, so openOrUpgrade copies again and the saved
        // rating of 4 is gone.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("db_ver", 1).apply();
        database.openOrUpgrade(file);
        assertEquals(0, database.getTopicRating(1));
        // An unknown topic id is expected to read as rating 0.
        assertEquals(0, database.getTopicRating(99));
    }

    @Test
    public void topicWithoutIdShowsTopicOne() {
        // MainActivity installs the database first; TopicActivity without extras then shows topic
        // 1.
        startApp();
        TopicActivity topic = Robolectric.buildActivity(TopicActivity.class).setup().get();
        assertEquals("Основы HTML", ((Toolbar) topic.findViewById(R.id.toolbar)).getTitle());
    }
}
