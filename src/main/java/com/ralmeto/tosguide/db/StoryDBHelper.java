/*
 * Gives read access to the story database. One shared helper opens the file through
 * SQLiteOpenHelper and turns single rows of the story_wiki and story tables into StoryCard and
 * Story beans. Each query method opens a readable database, runs a WHERE query with one bound
 * argument and no column list, maps the first row by the fixed column positions from the table
 * classes, and closes its cursor. Callers get null when no row matches or when any exception
 * occurs; the cause goes only to the log.
 */
package com.ralmeto.tosguide.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralmeto.tosguide.bean.Story;
import com.ralmeto.tosguide.bean.StoryCard;
import com.ralmeto.tosguide.db.table.TableStory;
import com.ralmeto.tosguide.db.table.TableStoryWiki;
import com.ralmeto.tosguide.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 资料数据库类
 */
public class StoryDBHelper extends SQLiteOpenHelper {
    /**
     * File name given to SQLiteOpenHelper, which opens or creates the database under this name in
     * the app's databases directory.
     */
    private static final String DBNAME = "tosstory.db";    // 数据库名称

    public final static String DB_FOLDER = "/data/data/com.ralmeto.tosguide/databases/";// 数据库目录
    /**
     * Full path to the same file, built by joining the folder string and DBNAME.
     */
    public final static String DB_FULL_PATH = DB_FOLDER + DBNAME;    // 自动创建的数据库存放路径

    /**
     * Version 1, with onCreate and onUpgrade both empty: raising this number would run onUpgrade,
     * which changes nothing.
     */
    private static final int DB_VERSION = 1;    // 数据库版本

    private Context context;

    // 资料卡片列表
    private ArrayList<HashMap<String ,Object>> cardStoryList;

    /**
     * Holds whichever instance the first getInstance call built; both getInstance overloads are
     * synchronized static methods, so they lock on the class.
     */
    private static StoryDBHelper instance;

    public StoryDBHelper(Context context) {
        super(context, DBNAME, null, DB_VERSION);
        this.context = context;
        // Both constructors call init, so the card list exists whichever constructor was used.
        init();
    }

    /**
     * Passes a DBErrorHandler to SQLiteOpenHelper as its DatabaseErrorHandler, which Android calls
     * when it finds the database file corrupt. The handler is installed whatever the boolean's
     * value.
     */
    public StoryDBHelper(Context context, boolean needsErrorHandling) {

        // 开启错误处理功能
        super(context, DBNAME, null, DB_VERSION, new DBHelper.DBErrorHandler(context));
        this.context = context;
        init();
    }

    /**
     * Returns the first instance ever built; later calls ignore their context. If this overload
     * runs first, a later call to the two-argument overload still gets the instance that has no
     * error handler.
     */
    public synchronized static StoryDBHelper getInstance(Context context) {
        if (instance == null) {
            instance = new StoryDBHelper(context);
        }

        return instance;
    }

    public synchronized static StoryDBHelper getInstance(Context context, boolean needErrorHandling) {
        if (instance == null) {
            instance = new StoryDBHelper(context, needErrorHandling);
        }

        return instance;
    }

    /**
     * Creates no tables, so the queries only succeed if the story and story_wiki tables already
     * exist in the file; otherwise the query throws and the caller gets null.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    private void init() {
        cardStoryList = new ArrayList<>();
    }

    /**
     * 根据编号查询卡片资料
     * @param num   编号
     */
    public StoryCard queryCardByNum(int num) {
        // Example: num 12 is bound as the string "12" to number = ?. If several rows share that
        // number, only the first returned row is mapped; with no rows, bean stays null.
        StoryCard bean = null;
        String sql = "number = ?";

        String[] selectionArgs = new String[] {
                String.valueOf(num)
        };

        Cursor cursor = null;

        try {
            SQLiteDatabase db = getReadableDatabase();

            // A null column list selects every column in table order, which is what lets
            // dataToCardBean read by fixed positions.
            cursor = db.query(TableStoryWiki.TABLE_NAME,
                    null, sql, selectionArgs,
                    null, null, null);

            if (cursor.moveToFirst()) {
                bean = dataToCardBean(cursor);
            }
        } catch (Exception ex) {
            // Any failure, including a missing table or a column index past the row width, is
            // logged and swallowed, so the method returns null.
            LogUtils.d(this, "queryStoryCardByNum ex:%1$s", ex);
        } finally {

            // Closing in finally releases the cursor on a match, on no match and on an exception
            // alike; the null check covers a failure before query returned.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return bean;
    }

    /**
     * 根据名称查询故事资料
     * @param storyName 故事名称
     */
    public Story queryStoryByName(String storyName) {
        Story bean = null;
        // Matches on the story_title column, not the name column, by equality with the bound
        // string.
        String sql = TableStory.STORY_TITLE + " = ?";
        String[] selectionArgs = new String[] {
                storyName
        };

        Cursor cursor = null;

        try {
            SQLiteDatabase db = getReadableDatabase();

            cursor = db.query(TableStory.TABLE_NAME,
                    null, sql, selectionArgs,
                    null, null, null);

            // Only the first matching row becomes a Story; null is returned when no row matches.
            if (cursor.moveToFirst()) {
                bean = dataToStoryBean(cursor);
            }
        } catch (Exception ex) {
            LogUtils.d(this, "queryStoryByName:%1$s", ex);
        } finally {

            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return bean;
    }

    /**
     * 数据转bean
     */
    private StoryCard dataToCardBean(Cursor cursor) {
        // Reads TableStoryWiki IDX_NUMBER to IDX_SUB4 (1 to 10), and column 0 (id) is skipped.
        StoryCard bean = new StoryCard();

        bean.setNumber(cursor.getInt(TableStoryWiki.IDX_NUMBER));
        bean.setName(cursor.getString(TableStoryWiki.IDX_NAME));
        bean.setEthnicity(cursor.getString(TableStoryWiki.IDX_ETHNICITY));
        bean.setProperty(cursor.getString(TableStoryWiki.IDX_PROPERTY));
        bean.setNameStory(cursor.getString(TableStoryWiki.IDX_NAME_STORY));
        bean.setNameLiberation(cursor.getString(TableStoryWiki.IDX_LIBERATION));
        bean.setNameSub1(cursor.getString(TableStoryWiki.IDX_SUB1));
        bean.setNameSub2(cursor.getString(TableStoryWiki.IDX_SUB2));
        bean.setNameSub3(cursor.getString(TableStoryWiki.IDX_SUB3));
        bean.setNameSub4(cursor.getString(TableStoryWiki.IDX_SUB4));

        return bean;
    }


    /**
     * 数据转bean
     */
    private Story dataToStoryBean(Cursor cursor) {
        Story bean = new Story();

        // Reads columns 1 to 4 by position, so the story table's columns must keep the order given
        // by TableStory's IDX constants for each value to land in the right field.
        bean.setNumber(cursor.getInt(TableStory.IDX_NUMBER));
        bean.setName(cursor.getString(TableStory.IDX_NAME));
        bean.setStoryTitle(cursor.getString(TableStory.IDX_STORY_TITLE));
        bean.setStoryContent(cursor.getString(TableStory.IDX_STORY_CONTENT));

        return bean;
    }
}
