package com.dorlenex.htmlquiz;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;

//Открытие активности activity_topic.xml

public class TopicActivity extends androidx.appcompat.app.AppCompatActivity {

    TopicDatabase database;
    private String topic_title;
    private int topic_id;

    /**
     * The toolbar's navigation arrow does the same as the system back button.
     */
    private void on_navigation_clicked(View view) {
        onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        //вызов прародителя

        super.onCreate(savedInstanceState);

        //загружаем разметку из XML

        setContentView(R.layout.activity_topic);

        //получение идентификатора темы из интента

        topic_id = getIntent().getIntExtra("id", 1);

        //вызов класса TopicDatabase и его метода получения полей таблицы topic по идентификатору темы

        database = new TopicDatabase(this);
        ArrayList topic = database.getTopic(topic_id);

        // getTopic gives title then text for the row. An id with no row gives an empty list, so
        // get(0) throws. A missing "id" extra falls back to topic 1.
        topic_title = (String) topic.get(0);
        String topic_text = (String) topic.get(1);

        //вызов стандартной панели действий

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Both calls are skipped when there is no action bar, so the back arrow and title need it.
        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        toolbar.setNavigationOnClickListener(this::on_navigation_clicked);
        getSupportActionBar().setTitle(topic_title);

        //вывод текстового описания темы

        TextView textView = findViewById(R.id.topic_description);
        textView.setText(topic_text);
    }

    //метод обработки нажатия кнопки запуска викторины

    public void startQuiz(View v) {
        Intent intent = new Intent(this, QuizActivity.class);
        // QuizActivity reads the same "id" key this activity received, plus the title shown here.
        intent.putExtra("title", topic_title);
        intent.putExtra("id", topic_id);
        startActivity(intent);
    }
}
