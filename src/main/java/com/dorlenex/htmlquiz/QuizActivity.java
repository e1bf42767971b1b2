/*
 * Runs a quiz for the topic id in the intent. onCreate loads up to five questions from
 * TopicDatabase, showQuestion renders the one at index current with its answers loaded per
 * question, and checkAnswer scores it, advances current and finally shows the result. current and
 * right start at zero and only grow. At least one question is needed, since showQuestion reads
 * index 0 at once.
 */
package com.dorlenex.htmlquiz;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

//викторина по теме: до пяти случайных вопросов по одному на экране

public class QuizActivity extends AppCompatActivity {

    TopicDatabase database;
    private int topic_id;
    private ArrayList<Map.Entry<Integer, String[]>> questions;
    private int current;
    private int right;
    private TextView questionView;
    private RadioGroup answersView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz);
        // Without an id extra the quiz uses topic 1.
        topic_id = getIntent().getIntExtra("id", 1);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getIntent().getStringExtra("title"));
        toolbar.setNavigationOnClickListener(view -> onBackPressed());

        questionView = findViewById(R.id.question_text);
        answersView = findViewById(R.id.answers);
        database = new TopicDatabase(this);
        HashMap<Integer, String[]> quiz = database.getQuestions(topic_id, 5);
        // Question order is the HashMap's entry order; each entry's key is the question id later
        // passed to getAnswers.
        questions = new ArrayList<>(quiz.entrySet());
        showQuestion();
    }

    //вывод текущего вопроса: один верный ответ (тип 1) или несколько (тип 2)

    private void showQuestion() {
        String[] question = questions.get(current).getValue();
        questionView.setText(question[1]);
        answersView.removeAllViews();
        ArrayList<String[]> answers = database.getAnswers(questions.get(current).getKey());
        for (String[] answer : answers) {
            // A RadioGroup keeps only one RadioButton checked, so single-answer questions are
            // exclusive, while CheckBox children stay independent.
            CompoundButton button = "1".equals(question[0]) ? new RadioButton(this) : new CheckBox(this);
            button.setText(answer[0]);
            // The tag records whether this answer is correct (answer[1] equal to "1") for
            // checkAnswer to compare.
            button.setTag("1".equals(answer[1]));
            answersView.addView(button);
        }
    }

    public void showHint(View v) {
        Toast.makeText(this, questions.get(current).getValue()[2], Toast.LENGTH_LONG).show();
    }

    //ответ верен, когда отмечены ровно все правильные варианты

    public void checkAnswer(View v) {
        boolean correct = true;
        for (int i = 0; i < answersView.getChildCount(); i++) {
            CompoundButton button = (CompoundButton) answersView.getChildAt(i);
            // Each button must match its tag: with answers tagged true, false, true, checking only
            // the first leaves the third unmatched, so the question counts as wrong.
            correct &= button.isChecked() == (Boolean) button.getTag();
        }
        if (correct) {
            right++;
        }
        current++;
        if (current < questions.size()) {
            showQuestion();
            return;
        }

        //итог викторины; лучший результат сохраняется как рейтинг темы

        answersView.removeAllViews();
        findViewById(R.id.hint_button).setVisibility(View.GONE);
        findViewById(R.id.check_button).setVisibility(View.GONE);
        questionView.setText(getString(R.string.quiz_result, right, questions.size()));
        // Only a higher score replaces the stored rating, so a later worse run keeps the best.
        if (right > database.getTopicRating(topic_id)) {
            database.setTopicRating(topic_id, right);
        }
    }
}
