/*
 * Drives app start-up. It asks for storage and then camera permission, prepares directories,
 * analytics and the bundled book data, and then fetches store data through Retrofit. The store
 * answer, or its failure, leads on to CopyFileFromAssetTask. That task copies missing book
 * databases out of the assets, starts DBUpdaterService and runs XmlDownloaderTask, which trims the
 * book list to books with a database on disk and then opens the last book or the library. The book
 * list lives in the BookManager singleton and every step shares it. When the list ends up empty or
 * a step fails, DialogHelper shows an alert with this activity as its listener.
 */
package com.dk.activites;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dk.Application;
import com.dk.connectiondetector.ConnectionDetector;
import com.dk.constants.AppConstants;
import com.dk.listener.CheckConnectionListner;
import com.dk.models.BookModel;
import com.dk.models.StoreModel;
import com.dk.services.DBUpdaterService;
import com.dk.utils.AnalyticsHelper;
import com.dk.utils.BookManager;
import com.dk.utils.DialogHelper;
import com.dk.utils.DownloadHelper;
import com.dk.utils.Prefs;
import com.dk.utils.RetrofitApi;
import com.dk.utils.Singleton;
import com.dk.visuellesworterbuch.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.apache.commons.io.IOUtils;

import retrofit.Call;
import retrofit.Callback;
import retrofit.GsonConverterFactory;
import retrofit.Response;
import retrofit.Retrofit;

public class SplashScreen extends BaseActivity implements Callback<StoreModel>,CheckConnectionListner {

    /**
     * Request codes passed to requestPermissions, so that onRequestPermissionsResult can tell the
     * storage answer from the camera answer.
     */
    private static final int REQUEST_WRITE_STORAGE = 112;
    private static final int REQUEST_CAMERA = 113;
    /**
     * Set in onResponse, and true only when the server's database version differs from the one
     * stored before and the store asks to overwrite the database.
     */
    private boolean flagUpdateAll = false;
    ConnectionDetector connectionDetector;
    RetrofitApi retrofitapi;
    /**
     * Store call created by oncheckinternetconnection and replaced on each call.
     */
    Call<StoreModel> response;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        connectionDetector =new ConnectionDetector(SplashScreen.this);
        // Start-up goes on only once both permissions are granted, either at once or later through
        // onRequestPermissionsResult.
        checkpermissionandGO();

    }

    /**
     * Runs once both permissions are held. It prepares local state synchronously and ends by
     * enqueueing the store request, whose result arrives in onResponse or onFailure.
     */
    private void callWebService() {

        initDirs();
        // These directories come from BookManager; the asset copy and the existence check on each
        // book's database file read them later.
        AppConstants.APP_TEMP_DIRECTORY = BookManager.getInstance().getAppDirectory();
        AppConstants.APP_DATA_DIRECTORY = BookManager.getInstance().getAppDataDirectory();

        AnalyticsHelper.getInstance().init(SplashScreen.this.getApplicationContext(), (Application) getApplication());
        BookManager.getInstance().initexpansionfile();
        // The local book data must be loaded before applyPatch and before the store's answer (or
        // its failure) goes on with the book list and opens the library.
        BookManager.getInstance().addLocalData(Singleton.getInstance().loadJSONFromAsset(Application.getContext()));
        BookManager.getInstance().applyPatch();
        oncheckinternetconnection();
    }
    private void callWebServiceDirect(){
        // Builds a fresh Retrofit client with a Gson converter on every call, so the store base
        // URL is read from AppConstants at call time.
        retrofitapi = new Retrofit.Builder().baseUrl(AppConstants.getStoreBaseUrl())
                .addConverterFactory(GsonConverterFactory.create()).build().create(RetrofitApi.class);
    }


    @Override
    public void onResponse(Response<StoreModel> response1, Retrofit retrofit) {
        StoreModel storeModel = response1.body();


        // A null body, as Retrofit gives for a non-successful HTTP status, stops start-up with the
        // alert, and the book list is not touched.
        if (storeModel == null) {
            DialogHelper.getInstance().Alert(SplashScreen.this, SplashScreen.this);
            return;
        }

        BookManager.getInstance().initBooksfromStore(storeModel);

        Log.d("BVD","Library Response");
        // The previously stored version must be read before the server's value overwrites it just
        // below. Float.parseFloat throws if the store sends a non-numeric version.
        float db_version = Prefs.getFloat(getApplicationContext(),"pref_db_version",0.0f);
        float server_db_version = Float.parseFloat(storeModel.getDbversion());

        Prefs.saveFloat(getApplicationContext(),"pref_db_version",server_db_version);


        // Example: stored 1.0, server "1.1" and overwritedb "1" give true; equal versions, or any
        // overwritedb value other than "1", give false.
        flagUpdateAll = !(server_db_version == db_version) && storeModel.getOverwritedb().equals("1");


        ArrayList<BookModel> modelslist = BookManager.getInstance().getBookList();

        // The list here already holds the local data plus what initBooksfromStore added; only a
        // non-empty list moves on to copying databases.
        if (modelslist != null && modelslist.size() != 0) {
            new CopyFileFromAssetTask().execute();
        } else {
            DialogHelper.getInstance().Alert(SplashScreen.this, SplashScreen.this);
        }



    }


    @Override
    public void onFailure(Throwable t) {
        // Without a store answer, start-up still goes on with the locally loaded books, so the app
        // opens offline as long as the bundled data held any.
        ArrayList<BookModel> modelslist = BookManager.getInstance().getBookList();

        if (modelslist != null && modelslist.size() != 0) {
            new CopyFileFromAssetTask().execute();
        } else {
            DialogHelper.getInstance().Alert(SplashScreen.this, SplashScreen.this);
        }
    }

    @Override
    public void oncheckinternetconnection() {

        callWebServiceDirect();
        response = retrofitapi.getStoreData();
        response.enqueue(this);
    }

    /**
     * Second background step: keeps only the books whose database file exists in the app's
     * temporary directory, then opens the next screen on the main thread.
     */
    class XmlDownloaderTask extends AsyncTask<Integer, Integer, Integer> {

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

        }

        @Override
        protected Integer doInBackground(Integer... params) {

            try {
                BookManager.getInstance().initexpansionfile();
                ArrayList<BookModel> validmodelList = new ArrayList<>();
                for (BookModel model : BookManager.getInstance().getBookList()) {
                    // Same file-name rule as in CopyFileFromAssetTask: a dictionary named "German
                    // English" becomes "German_English.sqlite".
                    String fileName = model.getDictionary().replace(" ", "_").concat(".sqlite");
                    String link = "https://api.dictionary.example/vdapp/api/" + model.getXmlpath();
                    URL url = new URL(link);
                    String filePath = AppConstants.APP_TEMP_DIRECTORY + File.separator + fileName;
                    File dbFile = new File(filePath);

                    // keep only books whose database is present locally
                    if (dbFile.exists() ) {
                        validmodelList.add(model);
                    }
                }
                // The filtered list replaces the shared one, so later screens never see a book
                // whose database is absent; an empty result still returns 1.
                BookManager.getInstance().setBookList(validmodelList,getApplicationContext());

                return 1;
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception, such as a malformed URL, makes onPostExecute show the alert
                // instead of opening a screen.
                return 0;
            }
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            if (integer == 1) {
                gotoLibrary();
            } else {
                DialogHelper.getInstance().Alert(SplashScreen.this, SplashScreen.this);
            }
        }
    }


    /**
     * First background step: fills in each missing book database from the asset with the same file
     * name, then starts the database updater and the filtering task.
     */
    private class CopyFileFromAssetTask extends AsyncTask<Integer, Integer, Integer> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Integer... params) {

            try {
                for (BookModel model : BookManager.getInstance().getBookList()) {
                    String fileName = model.getDictionary().replace(" ", "_").concat(".sqlite");

                    String filePath = AppConstants.APP_TEMP_DIRECTORY + File.separator + fileName;
                    File dbFile = new File(filePath);

                    // An existing file is never overwritten here, so a database already on disk is
                    // kept as it is.
                    if (!dbFile.exists()) {
                        // A book without a bundled database is skipped; the others are still copied.
                        try (InputStream asset = getAssets().open(fileName);
                             FileOutputStream output = new FileOutputStream(filePath)) {
                            IOUtils.copy(asset, output);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // The result is ignored; onPostExecute always goes on to the next step.
            return null;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);

            // The whole book list travels as a Serializable extra, so every BookModel in it has to
            // be serializable as well.
            startService(new Intent(SplashScreen.this, DBUpdaterService.class).putExtra("modeldbupdate", BookManager.getInstance().getBookList()));
            new XmlDownloaderTask().execute();
        }
    }

    /**
     * Opens the last-opened book in ScanActivity with its list position, found by matching its
     * saved dictionary name, as long as that book is unlocked; otherwise, or with no match, opens
     * the library.
     */
    private void gotoLibrary () {
        // Runs first, so the list saved before navigation already shows finished downloads as
        // downloaded.
        clearBreakedExtract ();
        ArrayList<BookModel> modelArrayList = BookManager.getInstance().getBookList();
        boolean flag = false;
        String d = Prefs.getString(this,"last_book_open", "");
        for (int m = 0; m < modelArrayList.size(); m++) {
            if(modelArrayList.get(m).getDictionary().equals(d)) {
                if (!modelArrayList.get(m).islocked()) {
                    startActivity(new Intent(SplashScreen.this, ScanActivity.class).putExtra("position", m));
                    flag =true;
                }
            }
        }
        if(!flag){
            startActivity(new Intent(SplashScreen.this, LibraryScreen.class));
        }
    }

    /**
     * Asks for a resource's size with a HEAD request and returns its Content-Length, which
     * HttpURLConnection reports as -1 when the header is missing. It also returns -1 when there is
     * no connection or the request fails.
     */
    private int getFileSize(URL url) {
        if(connectionDetector.isConnectingToInternet()){
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("HEAD");
                conn.getInputStream();
                return conn.getContentLength();
            } catch (IOException e) {
                return -1;
            } finally {
                conn.disconnect();
            }
        }
        else
            return -1;
    }

    /**
     * Storage is checked first, and the camera check runs only once storage is held, so the two
     * requests never go out together.
     */
    private void checkpermissionandGO() {
        boolean storagePermission = (ContextCompat.checkSelfPermission(this, Manifest.permission
                .WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
        if (!storagePermission) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_WRITE_STORAGE);
        } else {
            checkcamerapermission();
        }
    }

    private void checkcamerapermission() {
        boolean phonePermission = (ContextCompat.checkSelfPermission(this, Manifest.permission
                .CAMERA) == PackageManager.PERMISSION_GRANTED);
        if (!phonePermission) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                    REQUEST_CAMERA);
        } else {
            callWebService();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_WRITE_STORAGE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkcamerapermission();
                } else {
                    Toast.makeText(this, "App can not run without write permission.", Toast.LENGTH_LONG)
                            .show();
                    finish();
                }
                break;

            case REQUEST_CAMERA:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    callWebService();

                    // callWebService only enqueues the store call and its callback comes later on
                    // the main thread, so the version read here is the one saved on an earlier
                    // start.
                    boolean isPatchApplied = Prefs.getBoolean(this, AppConstants.APP_DAYS_PATCH,false);
                    float db_version = Prefs.getFloat(this, "pref_db_version", 0.0f);
                    Log.d("DB_VERSION",String.valueOf(db_version));
                    // The patch flag is set once, and only when the stored version is exactly 1.1;
                    // later starts find it already true.
                    if (!isPatchApplied && db_version == 1.1f) {
                        Prefs.saveBoolean(this, AppConstants.APP_DAYS_PATCH, true);
                    }
                } else {
                    Toast.makeText(this, "App can not run without camera permission.", Toast.LENGTH_LONG)
                            .show();
                    finish();
                }
                break;
            default:

        }
    }

    /**
     * Re-copies, from the Android_Sqlite asset folder, every file in the temporary directory whose
     * name contains "German", replacing the copy on disk.
     */
    public void applyPatchToStoreContent() {

        String path = AppConstants.APP_TEMP_DIRECTORY;
        Log.d("Files", "Path: " + path);
        File directory = new File(path);
        File[] files = directory.listFiles();
        Log.d("Files", "Size: " + files.length);

        for (int i = 0; i < files.length; i++) {

            Log.d("STORE", "FileName:" + files[i].getName());
            if(files[i].getName().contains("German"))
                copyFile(files[i].getName(), path);
        }

    }

    /**
     * Same as applyPatchToStoreContent, but for the databases folder under the app's data
     * directory, built from its package name.
     */
    public void applyPatchToLibraryContent() {

        String path = "/data/data/"+ getApplicationContext().getPackageName() + "/databases/";
        Log.d("Files", "Path: " + path);
        File directory = new File(path);
        File[] files = directory.listFiles();
        Log.d("Files", "Size: " + files.length);

        for (int i = 0; i < files.length; i++) {

            Log.d("LIB", "FileName:" + files[i].getName());
            if(files[i].getName().contains("German"))
                copyFile(files[i].getName(), path);
        }

    }

    /**
     * Copies the asset Android_Sqlite/<fileName> into dir in 1024-byte chunks. It creates dir when
     * absent and deletes the old file before writing; any failure is only logged.
     */
    private void copyFile(String fileName, String dir) {
        AssetManager assetManager = getAssets();

        try {
            File dirs = new File(dir);
            if (!dirs.exists())
                dirs.mkdirs();
            String fullFilePath = "Android_Sqlite";

            InputStream in = assetManager.open(fullFilePath + "/" + fileName);

            if (in != null) {
                // The old file is removed only after the asset has opened, so a missing asset
                // throws first and leaves the existing file untouched.
                deleteFile(dir, fileName);
            }

            OutputStream out = new FileOutputStream(dir + "/" + fileName);
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            out.flush();
            out.close();
        } catch (FileNotFoundException exception) {
            Log.e("tag", exception.getMessage());
        } catch (Exception exception) {
            Log.e("tag", exception.getMessage());
        }
    }

    private void deleteFile(String dir, String fileName) {
        try {
            File fileToDelete = new File(dir + fileName);
            boolean success = fileToDelete.delete();
            Log.d(fileName, String.valueOf(success));
        } catch (Exception exception) {
            Log.e("tag", exception.getMessage());
        }
    }

    /**
     * Creates the temporary and SD directories that later steps use; mkdirs changes nothing when a
     * directory already exists.
     */
    private void initDirs() {
        File file = new File(AppConstants.APP_TEMP_DIRECTORY + File.separator);
        file.mkdirs();

        File imagesDirectory = new File(AppConstants.APP_TEMP_DIRECTORY_SD);
        imagesDirectory.mkdirs();

        File coverDirectory = new File(AppConstants.APP_TEMP_DIRECTORY + File.separator);
        coverDirectory.mkdirs();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    // marks packs whose download finished but whose extraction was interrupted as downloaded
    private void clearBreakedExtract (){
        // i follows the loop position, so a changed model is written back at the same index.
        int i = 0;
        for (BookModel m : BookManager.getInstance().getBookList()) {
            // Slot 1 of the download-id and flag arrays is the one checked. A pack at 100% that is
            // still flagged as downloading while no extraction runs gets marked as downloaded.
            int progress = (int) DownloadHelper.getInstance().getProgress(m.getDownload_id()[1]);
            boolean extract = DownloadHelper.getInstance().isextracting;
            if(progress == 100 &&(m.getIsdownloading()!= null && m.getIsdownloading()[1])&& !extract) {
                m.getIsdownloading()[1] = false;
                m.getIspackdownloaded()[1] = true;
                ArrayList<BookModel> bookmodellist = BookManager.getInstance().getBookList();
                bookmodellist.set(i,m);
                BookManager.getInstance().setBookList(bookmodellist,getApplicationContext());
                // Setting the saved index to -1 drops the record of a download in progress.
                Prefs.saveInt(getApplicationContext(),"current_download_index",-1);
            }
            i++;
        }

    }


}
