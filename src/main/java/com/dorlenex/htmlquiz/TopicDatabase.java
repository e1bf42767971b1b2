/*
 * Works on a prebuilt database shipped in the assets rather than creating a schema. openOrUpgrade
 * copies the asset, named by the db_name string, to the given path in three cases: the file is
 * missing, it lacks a topic table, or the stored "db_ver" preference is below 2. Each query method
 * opens the database through the helper and reads rows with a cursor. It collects them into a
 * HashMap keyed by id or an ArrayList, then closes both the cursor and the database. The topic,
 * question and answer tables exist only after that copy, so the queries depend on openOrUpgrade
 * having run.
 */
package com.dorlenex.htmlquiz;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;

//при наследовании класса от SQLiteOpenHelper автоматически требуется переопределение методов

class TopicDatabase extends SQLiteOpenHelper {

    private final Context context;
    private final String dbName;

    //конструктор

    TopicDatabase(Context context) {
        // The same db_name resource names both the helper's database and the asset file, and
        // version 2 matches the "db_ver" value written after a copy.
        super(context, context.getString(R.string.db_name), null, 2);
        this.context = context;
        dbName = context.getString(R.string.db_name);
    }

    private boolean isDatabaseReady(String file) {
        File dbFile = new File(file);
        // The && stops the check as soon as the file is missing, so hasTopicTable runs only when
        // the file exists.
        return dbFile.exists() && hasTopicTable();
    }

    private void installDatabase(String file) {
        // Opens, and if needed creates, the helper's database before the copy overwrites the file
        // at the given path; close() below releases it.
        getReadableDatabase();
        try {
            copyDatabaseFromAssets(file);
            // The version stamp is written only after a successful copy. A failed copy throws an
            // Error first, so "db_ver" keeps its old value.
            androidx.preference.PreferenceManager.getDefaultSharedPreferences(context)
                    .edit()
                    .putInt("db_ver", 2)
                    .apply();
        } catch (IOException exception) {
            throw new Error("Ошибка копирования базы данных");
        }
        close();
    }

    private void copyDatabaseFromAssets(String file) throws IOException {
        InputStream input = context.getAssets().open(dbName);
        OutputStream output = Files.newOutputStream(Paths.get(file));
        byte[] buffer = new byte[1024];
        int length;
        // Copies in 1024-byte chunks; read returns -1 at the end of the stream, which ends the
        // loop.
        while ((length = input.read(buffer)) > 0) {
            output.write(buffer, 0, length);
        }
        output.flush();
        output.close();
        input.close();
    }

    private boolean hasTopicTable() {
        SQLiteDatabase database = getReadableDatabase();

        if (database == null || !database.isOpen()) {
            return false;
        }

        // Counts the sqlite_master rows for a table named topic, so the result is 0 when the table
        // is absent.
        Cursor cursor = database.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = 'topic'", null);
        if (!cursor.moveToFirst()) {
            cursor.close();
            return false;
        }
        int count = cursor.getInt(0);
        cursor.close();
        return count > 0;
    }

    //получение хэш-массива карточек тем

    HashMap getTopics() {

        HashMap topic = new HashMap<>();

        //получение доступа к БД

        SQLiteDatabase database = getReadableDatabase();

        Cursor cursor;

        try {
            //SQL-запрос на выборку всех тем, отсортированных по заголовку
            cursor = database.rawQuery("SELECT topic_id, topic_title, topic_img, topic_rating FROM topic ORDER BY topic_title ASC", null);
            if (cursor == null) {
                return null;
            }
            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex("topic_id"));
                // Each entry is {title, image name, rating as a decimal string}, keyed by
                // topic_id.
                String[] values = {
                        cursor.getString(cursor.getColumnIndex("topic_title")),
                        cursor.getString(cursor.getColumnIndex("topic_img")),
                        String.valueOf(cursor.getInt(cursor.getColumnIndex("topic_rating")))
                };
                topic.put(id, values);
            }
        } catch (Exception exception) {
            // Any failure while querying or reading rows is rethrown as an Error.
            throw new Error("Не могу открыть таблицу topic.");
        }
        cursor.close();
        // Every query method closes the database at the end, so each call opens a new one through
        // the helper.
        database.close();
        return topic;
    }

    ArrayList getTopic(int topicId) {
        ArrayList topic = new ArrayList();
        SQLiteDatabase database = getReadableDatabase();
        Cursor cursor;
        try {
            // Each matching row adds two entries, title and then text. A single match gives
            // [title, text], and no match gives an empty list.
            cursor = database.rawQuery("SELECT * FROM topic WHERE topic_id=" + topicId, null);
            if (cursor == null) {
                return null;
            }
            while (cursor.moveToNext()) {
                String topic_title = cursor.getString(cursor.getColumnIndex("topic_title"));
                String topic_text = cursor.getString(cursor.getColumnIndex("topic_text"));
                topic.add(topic_title);
                topic.add(topic_text);
            }
        } catch (Exception exception) {
            throw new Error("Не могу открыть таблицу topic.");
        }
        cursor.close();
        database.close();
        return topic;
    }

    HashMap getQuestions(int topicId, int limit) {
        HashMap quiz = new HashMap<>();
        SQLiteDatabase database = getReadableDatabase();
        Cursor cursor;

        try {

            //SQL-запрос на выборку нескольких случайных заданий по теме

            cursor = database.rawQuery("SELECT question_id, question_text, question_hint, question_type FROM question " +
                    "WHERE topic_id=" + topicId + " " +
                    "ORDER BY random() " +
                    "LIMIT " + limit, null);

            if (cursor == null) {
                return null;
            }

            //итерация полученных данных в цикле

            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex("question_id"));
                // The array order, {type, text, hint}, differs from the column order in the
                // SELECT.
                String[] values = {
                        String.valueOf(cursor.getInt(cursor.getColumnIndex("question_type"))),
                        cursor.getString(cursor.getColumnIndex("question_text")),
                        cursor.getString(cursor.getColumnIndex("question_hint"))
                };
                quiz.put(id, values);
            }
        } catch (Exception exception) {
            throw new Error("Не могу открыть таблицу question.");
        }
        cursor.close();
        database.close();
        return quiz;
    }

    //тоже самое, что вышеописанный метод, но относится к полям таблицы answer

    ArrayList getAnswers(int questionId) {
        ArrayList answers = new ArrayList();
        SQLiteDatabase database = getReadableDatabase();
        Cursor cursor;
        try {
            // Answer order is shuffled again on every call.
            cursor = database.rawQuery("SELECT answer_text, answer_correct FROM answer " +
                    "WHERE question_id=" + questionId + " " +
                    "ORDER BY random()", null);
            if (cursor == null) {
                return null;
            }
            while (cursor.moveToNext()) {
                // Each entry is {answer text, answer_correct as a decimal string}.
                String[] answer = {
                        cursor.getString(cursor.getColumnIndex("answer_text")),
                        String.valueOf(cursor.getInt(cursor.getColumnIndex("answer_correct")))
                };
                answers.add(answer);
            }
        } catch (Exception exception) {
            throw new Error("Не могу открыть таблицу answer.");
        }
        cursor.close();
        database.close();
        return answers;
    }

    int getTopicRating(int topicId) {
        // Returns 0 when no topic row has this id.
        SQLiteDatabase database = getWritableDatabase();
        Cursor cursor;
        int ratingValue;
        try {
            cursor = database.rawQuery("SELECT topic_rating FROM topic WHERE topic_id=" + topicId, null);
            ratingValue = cursor.moveToFirst()
                ? cursor.getInt(cursor.getColumnIndex("topic_rating"))
                : 0;
        } catch (Exception exception) {
            throw new Error("Не могу открыть таблицу topic.");
        }
        cursor.close();
        database.close();
        return ratingValue;
    }

    void setTopicRating(int topicId, int ratingValue) {
        SQLiteDatabase database = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("topic_rating", ratingValue);
        // When no row has this id, nothing is changed.
        database.update("topic", cv, "topic_id=" + topicId, null);
        database.close();
    }

    /**
     * Example: an existing database with no "db_ver" stored reads the default 1. Since 1 < 2, the
     * file is deleted and copied again, and then 2 is stored. A later call reads 2 and leaves the
     * file as it is.
     */
    void openOrUpgrade(String file) {
        if (!isDatabaseReady(file)) {
            installDatabase(file);
        } else {
            int version = androidx.preference.PreferenceManager
                    .getDefaultSharedPreferences(context)
                    .getInt("db_ver", 1);
            if (2 > version) {
                context.deleteDatabase(file);
                installDatabase(file);
            }
        }
    }

    /**
     * Left empty because the tables come only from the copied asset. Version changes are handled
     * by the "db_ver" check in openOrUpgrade rather than by onUpgrade.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // With write-ahead logging off, the database stays in rollback-journal mode, so its
        // contents live in the single file that copyDatabaseFromAssets replaces.
        db.disableWriteAheadLogging();
    }
}
