/*
 * Loads a dictionary's word data off the UI thread and publishes it in the shared
 * `Singleton.wordmaplist`. `startParsing` records the book and runs an AsyncTask. That task
 * notifies listeners of the start on the UI thread and clears the shared map. It then fills the
 * map from BookManager's cache, or by parsing the dictionary's XML file and caching the result,
 * and notifies listeners of the end. `init` must supply the context beforehand.
 */
package com.dk.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dk.constants.AppConstants;
import com.dk.listener.ParseCompleteListener;
import com.dk.models.BookModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class ParseHelper {

    private static ParseHelper ourInstance = new ParseHelper();
    /**
     * The task reads this field when it runs rather than a copy taken at start, so each
     * `startParsing` call replaces the book it sees.
     */
    private BookModel mCurrentBook = null;
    private Context mContext;
    /**
     * Listeners are only ever added here; null entries are skipped when events are dispatched.
     */
    private ArrayList<ParseCompleteListener> parselisteners = new ArrayList<>();


    private ParseHelper() {
    }

    public static ParseHelper getInstance() {
        return ourInstance;
    }

    public void init(Context context) {
        mContext = context;
    }

    /**
     * AsyncTask's `execute` must be called on the main thread, and each call starts a new,
     * separate task.
     */
    public void startParsing(BookModel currentBook) {
        this.mCurrentBook = currentBook;
        new XmlParserTask().execute();
    }

    public void addParseListener(ParseCompleteListener mListener) {
        parselisteners.add(mListener);
    }

    private void onParseEnd() {
        for (ParseCompleteListener listener : parselisteners) {
            if (listener != null)
                listener.onParseEnd();
        }
    }

    private void onParseStart() {
        for (ParseCompleteListener listener : parselisteners) {
            if (listener != null)
                listener.onParseStart();
        }
    }

    private class XmlParserTask extends AsyncTask<Integer, Long, Integer> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            onParseStart();
            mCurrentBook.getDictionary().replace(" ", "_");
            // Setting the map to null lets readers tell that data is being loaded until
            // `doInBackground` assigns it.
            Singleton.getInstance().wordmaplist = null;
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            XmlParser xmlParser = new XmlParser(mContext);
            Arrays.asList(AppConstants.DEFAULT_DICTIONARIES);
            try {

                // Spaces are replaced by underscores to form the file name: "My Dict" becomes
                // "My_Dict.xml" in the temp directory.
                String dictionaryFileName = mCurrentBook.getDictionary().replace(" ", "_");
                String filePath = AppConstants.APP_TEMP_DIRECTORY +
                        File.separator + dictionaryFileName + ".xml";

                long t = System.currentTimeMillis();
                String bookname = mCurrentBook.getDictionary().replace(" ", "_");
                // use cached word data when present, otherwise parse the XML and cache the result
                Singleton.getInstance().wordmaplist = BookManager.getInstance().getWordData(mContext, bookname);
                if (Singleton.getInstance().wordmaplist == null) {
                    Singleton.getInstance().wordmaplist = xmlParser.parseBookXml(filePath);
                    Log.d("XMLPARSE", "total time:-" + (System.currentTimeMillis() - t));
                    BookManager.getInstance().setWordData(mContext, bookname, Singleton.getInstance().wordmaplist);
                }
                Log.d("XMLPARSE", "total time:-" + (System.currentTimeMillis() - t));

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            onParseEnd();
        }

    }

}
