/*
 * Downloads the per-dictionary SQLite files for a list of books, overlays any bundled asset
 * copies, then refreshes the store catalogue from the web service. onStartCommand starts one
 * DBUpdateTask at a time, guarded by isAsyncrunning; the task skips files whose local size equals
 * the server's Content-Length and downloads the rest through a temporary file. When the task ends,
 * on success or failure, it calls the store web service and stops the service. The Retrofit
 * callback loads the catalogue into BookManager and stores its database version in preferences.
 */
package com.dk.services;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import com.dk.connectiondetector.ConnectionDetector;
import com.dk.constants.AppConstants;
import com.dk.models.BookModel;
import com.dk.models.StoreModel;
import com.dk.utils.BookManager;
import com.dk.utils.Prefs;
import com.dk.utils.RetrofitApi;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.apache.commons.io.FileUtils;

import retrofit.Call;
import retrofit.Callback;
import retrofit.GsonConverterFactory;
import retrofit.Response;
import retrofit.Retrofit;

public class DBUpdaterService extends Service implements Callback<StoreModel> {

    ConnectionDetector connectionDetector;
    RetrofitApi retrofitapi;
    Call<StoreModel> response;
    /**
     * Set and cleared only in the task's main-thread callbacks, so a start that arrives while a
     * task runs is logged but starts no second task.
     */
    private boolean isAsyncrunning = false;

    @Override
    public void onCreate() {
        super.onCreate();
        connectionDetector = new ConnectionDetector(getApplicationContext());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        @SuppressWarnings("unchecked")
        ArrayList<BookModel> al = (ArrayList<BookModel>) intent.getSerializableExtra("modeldbupdate");
        // The boolean is read but its value is not used.
        intent.getBooleanExtra("updatedball", false);

        Log.d("DownloadService", "Service Started");

        if (!isAsyncrunning) {
            Log.d("DownloadService", "Download Started");
            new DBUpdateTask().execute(al);
        }

        // If the process is killed before the service stops, the system restarts it with this same
        // intent, so the book list arrives again.
        return Service.START_REDELIVER_INTENT;
    }

    /**
     * The request runs asynchronously; its result arrives in onResponse or onFailure on this
     * service.
     */
    private void callWebService() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(AppConstants.getStoreBaseUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        retrofitapi = retrofit.create(RetrofitApi.class);
        response = retrofitapi.getStoreData();
        response.enqueue(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Returns -1 when offline or on an I/O error; since a file length is never negative, -1 never
     * matches and the file is downloaded again.
     */
    private int getFileSize(URL url) {
        HttpURLConnection c = null;

        int size = -1;
        if (connectionDetector.isConnectingToInternet()) {
            try {
                c = (HttpURLConnection) url.openConnection();
                c.setRequestMethod("HEAD");
                // Opening the input stream sends the HEAD request so the Content-Length header can
                // be read.
                c.getInputStream();
                size = c.getContentLength();
            } catch (IOException e) {
                size = -1;
            } finally {
                c.disconnect();
            }

        }
        return size;
    }

    class DBUpdateTask extends AsyncTask<ArrayList<BookModel>, Integer, Integer> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isAsyncrunning = true;
        }

        @Override
        protected Integer doInBackground(ArrayList<BookModel>... params) {
            try {
                // Only the first list passed to execute is used.
                ArrayList<BookModel> al = params[0];

                for (BookModel bookModel : al) {

                    // A dictionary "German English" gives "German_English.sqlite" and
                    // "German_English_temp.sqlite".
                    String bookModelDbName = bookModel.getDictionary().replace(" ", "_") + ".sqlite";
                    String bookModelTempName = bookModel.getDictionary().replace(" ", "_") + "_temp" + ".sqlite";

                    String strUrl = AppConstants.getStoreBaseUrl() + bookModel.getXmlpath();

                    URL u = new URL(strUrl);

                    String path = AppConstants.APP_TEMP_DIRECTORY + File.separator + bookModelDbName;
                    String temppath = AppConstants.APP_TEMP_DIRECTORY + File.separator + bookModelTempName;

                    File patchfile = new File(path);
                    File temppatchfile = new File(temppath);
                    if (patchfile.exists() && patchfile.length() == getFileSize(u)) {
                        continue;
                    } else {
                        Log.d("DownloadService", "Downloading " + strUrl);

                        // Downloading into the temp file first means a failed transfer throws
                        // before the existing database file is overwritten.
                        FileUtils.copyURLToFile(u, temppatchfile);
                        FileUtils.copyFile(temppatchfile, patchfile);
                        temppatchfile.delete();

                        Log.d("DownloadService", "Downloaded " + strUrl);
                    }
                }

                applyPatchToStoreContent();
                Log.d("DownloadService", "All Downloaded");

                return 1;
            } catch (Exception ex) {
                ex.printStackTrace();
                return 0;
            }

        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            isAsyncrunning = false;
            // Runs whatever the result was, so the catalogue is refreshed even after a failed
            // download.
            callWebService();
            stopSelf();
        }
    }

    @Override
    public void onResponse(Response<StoreModel> response, Retrofit retrofit) {
        // Retrofit gives a null body for a non-2xx reply, which is why the check below is needed.
        StoreModel book = response.body();
        // A failed request has no body and is taken like a failure.
        if (book == null) {
            onFailure(null);
            return;
        }
        BookManager.getInstance().initBooksfromStore(book);
        Log.d("BVD", "Library Response");
        Prefs.getFloat(getApplicationContext(), "pref_db_version", 0);
        // A dbversion that is not a number throws here, after the books have already been loaded
        // into BookManager.
        float new_version = Float.parseFloat(book.getDbversion());
        Prefs.saveFloat(getApplicationContext(), "pref_db_version", new_version);
    }

    @Override
    public void onFailure(Throwable t) {
        // Fetches the current book list and discards it, so a failed request changes nothing.
        BookManager.getInstance().getBookList();
    }

    /**
     * Update existing store file with patch file from asset folder
     */
    public void applyPatchToStoreContent() {
        String path = AppConstants.APP_TEMP_DIRECTORY;
        Log.d("Files", "Path: " + path);
        File f = new File(path);
        // listFiles returns null if the folder does not exist, making the length read throw;
        // inside the task that is caught and the task returns 0.
        File file[] = f.listFiles();
        Log.d("Files", "Size: " + file.length);
        for (int i = 0; i < file.length; i++) {
            String fileName = file[i].getName();
            Log.d("STORE", "FileName:" + file[i].getName());
            // Only file names containing "German" are replaced from the bundled copies.
            if (fileName.contains("German")) {
                if (file[i].exists()) {
                    copyFile(file[i].getName(), path);
                }
            }
        }
    }

    //----------copy file from assets to data folder -----------------
    private void copyFile(String dbName, String path) {
        try {
            File dir = new File(path);
            // If the directory doesn't exists create it
            if (!dir.exists()) {
                dir.mkdirs();
            }

            // AssetManager.open throws when the asset is absent, so files with no bundled copy are
            // left untouched and only logged.
            InputStream mInput = getAssets().open("Android_Sqlite/" + dbName);
            if (mInput != null) {
                // Delete old db file
                deleteFile(path, dbName);
            }
            OutputStream mOutput = new FileOutputStream(path + "/" + dbName);
            // Copies the asset in 1024-byte chunks until read returns -1.
            byte[] mBuffer = new byte[1024];
            int mLength;
            while ((mLength = mInput.read(mBuffer)) != -1) {
                mOutput.write(mBuffer, 0, mLength);
            }
            mInput.close();
            mOutput.flush();
            mOutput.close();

        } catch (FileNotFoundException e) {
            Log.e("tag", e.getMessage());
        } catch (Exception e) {
            Log.e("tag", e.getMessage());
        }
    }

    private void deleteFile(String path, String dbName) {
        try {
            File fdelete = new File(path, dbName);
            // The delete result is logged with the file name as its tag.
            Log.d(dbName, String.valueOf(fdelete.delete()));
        } catch (Exception e) {
            Log.e("tag", e.getMessage());
        }
    }
}
