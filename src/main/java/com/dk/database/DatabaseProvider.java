/*
 * Reads page content from a SQLite database that DatabaseHandler copies into place when the
 * provider is built. The data is spread over four tables, Chapter, Article, section and Word, each
 * with a page number column and with columns prefixed by the table's name. Both public queries
 * call open, walk the tables in that fixed order by recursion while carrying a running maximum or
 * a growing list, and close the helper afterwards. Page queries cover two consecutive page numbers
 * at once.
 */
package com.dk.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dk.models.ItemModel;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;

public class DatabaseProvider {


    private static final String WORD_TABLE = "Word";
    private static final String WORD = "word";
    private static final String WORD_NO = "wordpagenumber";

    private static final String ARTICLE_TABLE = "Article";
    private static final String ARTICLE = "article";
    private static final String ARTICLE_NO = "articlepagenumber";

    private static final String SECTION_TABLE = "section";
    private static final String SECTION = "section";
    private static final String SECTION_NO = "sectionpagenumber";

    private static final String CHAPTER_TABLE = "Chapter";
    private static final String CHAPTER = "chapter";
    private static final String CHAPTER_NO = "chapterpagenumber";

    //Word Table column names
    private static final String ID = "refid";
    private static final String ORTH = "name";
    private static final String TRANS = "trans";
    private static final String ORTH_AUDIO = "audioref";
    private static final String TRANS_AUDIO = "audiotransref";
    private static final String TRAN_AUDIO = "audiotranref";


    private SQLiteDatabase mDb;
    private DatabaseHandler m_objDbhelper;
    private final Context mContext;


    protected static final String TAG = "DatabaseProvider";

    /**
     * Constructs a new provider and copies the database into place
     */
    public DatabaseProvider(Context context, String db_path, int version) {

        mContext = context;

        // Splits the given path into its file name and the rest, so "dir/book.sqlite" gives name
        // "book.sqlite" and path "dir/".
        String DB_NAME = new File(db_path).getName();
        String DB_PATH = db_path.replace(DB_NAME, "");
        m_objDbhelper = new DatabaseHandler(context, DB_PATH, DB_NAME, version);

        Log.d("DB_PATH", DB_PATH);
        Log.d("DB_NAME", DB_NAME);
        try {
            // Copy failures surface as an Error rather than an exception, while a SQLException is
            // only printed here.
            createDatabase();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    public DatabaseProvider createDatabase() throws SQLException {
        try {
            m_objDbhelper.createDataBase();
        } catch (IOException mIOException) {
            Log.e(TAG, mIOException.toString() + "  UnableToCreateDatabase");
            throw new Error("UnableToCreateDatabase");
        }
        return this;
    }

    /**
     * Opens the copied file directly once, closes it together with the helper, then keeps the
     * helper's readable database in mDb for the queries. Any SQLException is logged, and mDb keeps
     * its previous value.
     */
    public DatabaseProvider open() {

        try {
            m_objDbhelper.openDataBase();
            m_objDbhelper.close();
            mDb = m_objDbhelper.getReadableDatabase();
        } catch (SQLException mSQLException) {
            Log.e(TAG, "open >>" + mSQLException.toString());
        }
        return this;
    }


    public void close() {
        m_objDbhelper.close();
    }


    /**
     * Returns the highest page number found in any of the four tables.
     */
    public int getNumberofPages() {
        open();
        ArrayList<ItemModel> m_ArrayList = new ArrayList<>();

        int pages = getMaxPageNumber(CHAPTER_TABLE, CHAPTER_NO, 0);
        close();
        return pages;
    }

    public ArrayList<ItemModel> getDataforPage(int page_no) {
        open();
        ArrayList<ItemModel> m_ArrayList = new ArrayList<>();

        m_ArrayList = getDataforPage(page_no, CHAPTER , CHAPTER_TABLE, CHAPTER_NO, m_ArrayList);
        close();
        return m_ArrayList;
    }

    /**
     * oldPageNumber carries the maximum from tables already visited: Chapter 40, Article 120,
     * section 90 and Word 326 return 326. The recursive call runs inside the try, so each level's
     * finally closes its cursor and the helper only after all deeper tables have been queried. An
     * exception at a level is printed, and that level returns the maximum from earlier tables
     * without visiting later ones; a table name outside the four also returns it.
     */
    public int getMaxPageNumber(String table, String pageNumberColoumName, int oldPageNumber) {
        Cursor cursor = null;
        try {
            int maxPageNumber = 0;
            String curQuery = "SELECT MAX(" + pageNumberColoumName + ") FROM " + table;
            cursor = mDb.rawQuery(curQuery, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    maxPageNumber = cursor.getInt(0);
                }
            }

            if (table.equals(CHAPTER_TABLE)) {
                if (maxPageNumber > oldPageNumber) {
                    oldPageNumber = maxPageNumber;
                }
                return getMaxPageNumber(ARTICLE_TABLE, ARTICLE_NO, oldPageNumber);
            } else if (table.equals(ARTICLE_TABLE)) {
                if (maxPageNumber > oldPageNumber) {
                    oldPageNumber = maxPageNumber;
                }
                return getMaxPageNumber(SECTION_TABLE, SECTION_NO, oldPageNumber);
            } else if (table.equals(SECTION_TABLE)) {
                if (maxPageNumber > oldPageNumber) {
                    oldPageNumber = maxPageNumber;
                }
                return getMaxPageNumber(WORD_TABLE, WORD_NO, oldPageNumber);
            } else if (table.equals(WORD_TABLE)) {
                if (maxPageNumber > oldPageNumber) {
                    oldPageNumber = maxPageNumber;
                }
                return oldPageNumber;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            close();
        }

        return oldPageNumber;
    }

    public ArrayList<ItemModel> getDataforPage(int page_no, String table_prefix, String table, String pageColoumName, ArrayList<ItemModel> m_ArrayList) {

        // Matches both pages of a spread, so page 10 selects rows with page number 10 or 11.
        String condition = " where " + pageColoumName + "=" + page_no + " OR " + pageColoumName + "=" + (page_no + 1);
        Cursor cursor = null;
        try {
            String curQuery = "SELECT * FROM " + table + "  " + condition;
            cursor = mDb.rawQuery(curQuery, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int i = 0;
                    do {
                        /** Producing Titles **/
                        ItemModel itemModel = new ItemModel();
                        int int_Val;

                        // Columns carry the table's prefix, such as chapterrefid and chaptername
                        // for Chapter.
                        int_Val = cursor.getColumnIndex(table_prefix + "refid");
                        itemModel.setId(cursor.getString(int_Val));

                        int_Val = cursor.getColumnIndex(table_prefix + "name");
                        itemModel.setOrth(cursor.getString(int_Val));

                        int_Val = cursor.getColumnIndex(table_prefix + "trans");
                        itemModel.setTrans(cursor.getString(int_Val));

                        int_Val = cursor.getColumnIndex(table_prefix + "audioref");
                        itemModel.setOrth_audio(cursor.getString(int_Val));

                        // Tries the audiotransref column first and falls back to audiotranref; if
                        // neither exists, the transcription audio stays unset.
                        int_Val = cursor.getColumnIndex(table_prefix + "audiotransref");
                        if (int_Val != -1) {
                            itemModel.setTrans_audio(cursor.getString(int_Val));
                        } else {
                            int_Val = cursor.getColumnIndex(table_prefix + "audiotranref");
                            if (int_Val != -1) {
                                itemModel.setTrans_audio(cursor.getString(int_Val));
                            }
                        }

                        // i counts rows added from this table and restarts at 0 on each table's
                        // call, so the first row added from each table is marked head. A skipped
                        // row leaves i at 0, and the next row is marked instead.
                        if (i == 0) {
                            itemModel.setType("head");
                        }

                        // Rows with a transcription are added unless the list already contains an
                        // equal item; rows without one are added the same way except on page 324.
                        if (itemModel.getTrans() != null && !itemModel.getTrans().isEmpty()) {

                            if (!m_ArrayList.contains(itemModel)) {
                                m_ArrayList.add(itemModel);
                                i++;
                            }
                        } else {
                            if (324 != page_no) {
                                if (!m_ArrayList.contains(itemModel)) {
                                    m_ArrayList.add(itemModel);
                                    i++;
                                }
                            }
                        }



                    } while (cursor.moveToNext());
                }
            }

            // The order is Chapter, Article, section, Word, so rows from earlier tables come first
            // in the list. Each level's cursor and the helper are closed only after the deeper
            // calls return.
            if (table.equals(CHAPTER_TABLE)) {
                return getDataforPage(page_no, ARTICLE , ARTICLE_TABLE, ARTICLE_NO, m_ArrayList);
            } else if (table.equals(ARTICLE_TABLE)) {
                return getDataforPage(page_no, SECTION, SECTION_TABLE, SECTION_NO, m_ArrayList);
            } else if (table.equals(SECTION_TABLE)) {
                return getDataforPage(page_no, WORD, WORD_TABLE, WORD_NO, m_ArrayList);
            } else if (table.equals(WORD_TABLE)) {
                return m_ArrayList;
            } else {
                return m_ArrayList;
            }


        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            close();
        }

        // Reached only after an exception, returning whatever rows were collected before it.
        return m_ArrayList;
    }

}
