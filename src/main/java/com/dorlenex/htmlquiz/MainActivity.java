/*
 * Shows a grid of topic cards from TopicDatabase and opens TopicActivity for the tapped card.
 * onCreate opens or upgrades the database file once. onResume rebuilds topicIds and the adapter
 * lists in the same sorted pass, so card position i always maps to topicIds.get(i), which the
 * click listener reads at click time.
 */
package com.dorlenex.htmlquiz;

import android.content.Intent;
import android.os.Bundle;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

//главный экран: решётка карточек тем

public class MainActivity extends AppCompatActivity {

    TopicDatabase database;
    private GridView gridView;
    // идентификаторы тем в порядке карточек
    private final ArrayList<Integer> topicIds = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //установка базы данных из ресурсов приложения

        database = new TopicDatabase(this);
        database.openOrUpgrade(getDatabasePath(getString(R.string.db_name)).getPath());

        //нажатие на карточку открывает тему

        gridView = findViewById(R.id.grid);
        gridView.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(this, TopicActivity.class);
            intent.putExtra("id", topicIds.get(position));
            startActivity(intent);
        });
    }

    //карточки читаются заново при каждом возврате, чтобы показать новый рейтинг

    @Override
    protected void onResume() {
        super.onResume();
        HashMap<Integer, String[]> topics = database.getTopics();
        ArrayList<Map.Entry<Integer, String[]>> entries = new ArrayList<>(topics.entrySet());
        // Cards sort by title with String.compareTo, not by id; the tests show ids 1, 3, 2 in card
        // order, so tapping position 1 sends id 3.
        entries.sort(Comparator.comparing(entry -> entry.getValue()[0]));

        topicIds.clear();
        ArrayList<String> titles = new ArrayList<>(), images = new ArrayList<>();
        ArrayList<Integer> ratings = new ArrayList<>();
        for (Map.Entry<Integer, String[]> entry : entries) {
            topicIds.add(entry.getKey());
            titles.add(entry.getValue()[0]);
            images.add(entry.getValue()[1]);
            // value[2] holds the rating as text; a non-numeric value would throw
            // NumberFormatException here.
            ratings.add(Integer.valueOf(entry.getValue()[2]));
        }
        gridView.setAdapter(new TopicAdapter(this, titles, images, ratings));
    }
}
