/*
 * Marks a book's download as finished or failed when the system DownloadManager reports that a
 * download has completed. The broadcast's download id is looked up through the DownloadHelper's
 * manager to read its status, then matched against the two download slots of each book in
 * BookManager's list. On success a list of cloned books is flagged and handed to ZipDownlaodFile
 * to unpack the book's zip. On failure the stored books are flagged, the list is saved back, the
 * current download index preference is reset and a toast is shown.
 */
package com.dk.receivers;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.widget.Toast;

import com.dk.constants.AppConstants;
import com.dk.models.BookModel;
import com.dk.utils.BookManager;
import com.dk.utils.DownloadHelper;
import com.dk.utils.Prefs;
import com.dk.utils.ZipDownlaodFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class DownloadCompleteReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        //check if the broadcast message is for our Enqueued download
        String action = intent.getAction();
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
            try {
                // A broadcast without the extra yields id 0, which then matches only a book whose
                // slot holds 0.
                long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);

                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(downloadId);
                // Filtering by one id gives at most one row; an empty cursor skips all handling
                // and only closes the cursor.
                Cursor c = DownloadHelper.getInstance().getDownloadManager().query(query);
                if (c.moveToFirst()) {

                    int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    // Any status other than STATUS_SUCCESSFUL takes the failure branch below.
                    if (DownloadManager.STATUS_SUCCESSFUL == status) {

                        ArrayList<BookModel> alTemp = new ArrayList<BookModel>();

                        BookModel bookModelForExtract = null;
                        int index = 0;

                        ArrayList<BookModel> alTempBookList = BookManager.getInstance().getBookList();
                        Iterator<BookModel> iterator = alTempBookList.iterator();

                        while (iterator.hasNext()) {

                            BookModel bookModel = iterator.next();
                            // The success path works on clones and does not write them back to
                            // BookManager here; the cloned list is what ZipDownlaodFile receives.
                            BookModel bookModelTemp = (BookModel) bookModel.clone();

                            // Each book holds two download ids, one per slot; for a book with ids
                            // {17, 18}, a broadcast id of 17 clears isdownloading[0] and sets
                            // ispackdownloaded[0].
                            if (bookModelTemp.getDownload_id()[0] == downloadId) {

                                index = 0;

                                boolean[] isdownloading = bookModelTemp.getIsdownloading();
                                boolean[] ispackdownloaded = bookModelTemp.getIspackdownloaded();

                                isdownloading[0] = false;
                                ispackdownloaded[0] = true;

                                bookModelTemp.setIsdownloading(isdownloading);
                                bookModelTemp.setIspackdownloaded(ispackdownloaded);

                            } else if (bookModelTemp.getDownload_id()[1] == downloadId) {

                                index = 1;

                                boolean[] isdownloading = bookModelTemp.getIsdownloading();
                                boolean[] ispackdownloaded = bookModelTemp.getIspackdownloaded();

                                isdownloading[1] = false;
                                ispackdownloaded[1] = true;

                                bookModelTemp.setIsdownloading(isdownloading);
                                bookModelTemp.setIspackdownloaded(ispackdownloaded);

                                // Only a slot-1 match sets the extraction target, so a finished
                                // slot-0 download updates flags but starts no unzip; index keeps
                                // the value from the last matching book.
                                bookModelForExtract = bookModelTemp;
                            }

                            // Every book, matched or not, is added so the list passed on keeps the
                            // full library in its original order.
                            alTemp.add(bookModelTemp);
                        }

                        if (bookModelForExtract != null) {

                            // For a book named "Atlas" this gives "<public
                            // APP_TEMP_DIRECTORY_SHORTPATH>/Atlas.zip" as the source and
                            // "APP_TEMP_DIRECTORY/Atlas/" as the target folder.
                            String strDArray[] = {Environment.getExternalStoragePublicDirectory(AppConstants.APP_TEMP_DIRECTORY_SHORTPATH) + "/" + bookModelForExtract.getBook_name() + ".zip",
                                    AppConstants.APP_TEMP_DIRECTORY + File.separator + bookModelForExtract.getBook_name() + File.separator};
                            new ZipDownlaodFile(context, index, alTemp).execute(strDArray);
                        }
                    } else {
                        // Unlike the success path, the stored book objects are changed in place
                        // and the rebuilt list is saved.
                        ArrayList<BookModel> alTemp = new ArrayList<BookModel>();

                        ArrayList<BookModel> alTempBookList = BookManager.getInstance().getBookList();
                        Iterator<BookModel> iterator = alTempBookList.iterator();

                        while (iterator.hasNext()) {
                            BookModel bookModel = iterator.next();

                            if (bookModel.getDownload_id()[0] == downloadId) {

                                boolean[] isdownloading = bookModel.getIsdownloading();
                                boolean[] ispackdownloaded = bookModel.getIspackdownloaded();

                                isdownloading[0] = false;
                                ispackdownloaded[0] = false;

                                bookModel.setIsdownloading(isdownloading);
                                bookModel.setIspackdownloaded(ispackdownloaded);

                                // -1 is written whichever slot matched.
                                Prefs.saveInt(context, "current_download_index", -1);

                            } else if (bookModel.getDownload_id()[1] == downloadId) {

                                boolean[] isdownloading = bookModel.getIsdownloading();
                                boolean[] ispackdownloaded = bookModel.getIspackdownloaded();

                                isdownloading[1] = false;
                                ispackdownloaded[1] = false;

                                bookModel.setIsdownloading(isdownloading);
                                bookModel.setIspackdownloaded(ispackdownloaded);
                                Prefs.saveInt(context, "current_download_index", -1);
                            }

                            alTemp.add(bookModel);
                        }

                        // Saves the list even when no book matched the id.
                        BookManager.getInstance().setBookList(alTemp, context);

                        String strFailedDownloadMsg = "Download Failed";
                        Toast.makeText(context, strFailedDownloadMsg, Toast.LENGTH_SHORT).show();
                    }
                }
                c.close();

            } catch (Exception ex) {
                // Failures are only logged, so a bad cursor or book entry leaves the book flags as
                // they were before the failing step.
                ex.printStackTrace();
            }
        }
    }
}
