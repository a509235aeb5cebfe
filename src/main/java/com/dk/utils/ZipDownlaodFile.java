package com.dk.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.dk.models.BookModel;

import java.util.ArrayList;

/**
 * Extracts a downloaded language pack (params: the zip, the target folder), then stores the book
 * list it was handed, with the pack not downloaded if the extraction failed, and clears the
 * current download.
 */
public class ZipDownlaodFile extends AsyncTask<String, Integer, Integer> {

    private final Context mContext;
    private final int mIndex;
    private final ArrayList<BookModel> mBookList;

    public ZipDownlaodFile(Context context, int index, ArrayList<BookModel> bookList) {
        mContext = context;
        mIndex = index;
        mBookList = bookList;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        DownloadHelper.getInstance().isextracting = true;
    }

    @Override
    protected Integer doInBackground(String... params) {
        if (!DownloadHelper.getInstance().unzipwithprogress(params[0], params[1])) {
            // A failed extraction leaves the book's pack to be downloaded again.
            for (BookModel book : mBookList) {
                if (params[0].endsWith("/" + book.getBook_name() + ".zip")) {
                    book.getIspackdownloaded()[mIndex] = false;
                }
            }
        }
        BookManager.getInstance().setBookList(mBookList, mContext);
        Prefs.saveInt(mContext, "current_download_index", -1);
        DownloadHelper.getInstance().isextracting = false;
        return mIndex;
    }
}
