package com.dk.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;

/**
 * Copies a template file into the app's databases folder and opens the copy there.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

    private static String DB_NAME = "DKDB.sqlite";

    private String mDBpath = "";
    private String mDBpathactual = "";

    private SQLiteDatabase mDataBase;
    private final Context mContext;

    private static String TAG = "DataBaseHelper";

    /**
     * Constructor Save the context
     */

    public DatabaseHandler(Context context, String db_path, String db_name, int db_ver) {

        super(context, db_name, null, db_ver);

        if (Build.VERSION.SDK_INT >= 17) {
            mDBpath = context.getApplicationInfo().dataDir + "/databases/";
        } else {
            mDBpath = "/data/data/" + context.getPackageName() + "/databases/";
        }

        // DB_NAME is static, so each new handler changes the name used by every instance.
        DB_NAME = db_name;
        // The source file is always BVDTemplate.sqlite in db_path: "/x/y/" gives
        // "/x/y/BVDTemplate.sqlite".
        mDBpathactual = db_path + "BVDTemplate.sqlite";
        this.mContext = context;
    }

    /**
     * Creates a empty database on the system and rewrites it with your own database.
     */
    public void createDataBase() throws IOException {
        boolean dbExist = checkDataBase();
        // This condition is always true, so every call recopies the template over the existing
        // file.
        if (!dbExist || dbExist) {
            // Opening and closing once makes the helper create the databases folder before the
            // stream writes into it.
            this.getReadableDatabase();
            this.close();
            try {
                copyDataBase();
                Log.e(TAG, "createDatabase database created");
            } catch (IOException mIOException) {
                // The IOException becomes an unchecked Error, which callers catching only
                // exceptions will not intercept.
                throw new Error("ErrorCopyingDataBase");
            }

        }
    }

    /**
     * Deletes any existing copy of the database in the system folder.
     *
     * @return true if the file still exists afterwards, false if it doesn't
     */
    private boolean checkDataBase() {
        // Deletes the file if present and returns whether it still exists afterwards.
        File dbFile = new File(mDBpath + DB_NAME);
        if (dbFile.exists()) {
            dbFile.delete();
        }
        return dbFile.exists();
    }

    /**
     * Copies the template database file into the system database folder,
     * from where it can be accessed and handled.
     * This is done by transferring bytestream.
     */
    private void copyDataBase() throws IOException {
        Log.d("Input Path", mDBpathactual);
        Log.d("Output Path", mDBpath + DB_NAME);
        String outFileName = mDBpath + DB_NAME;
        try (InputStream mInput = new FileInputStream(mDBpathactual);
             OutputStream mOutput = new FileOutputStream(outFileName)) {
            byte[] mBuffer = new byte[1024];
            int mLength;
            // read returns -1 at end of stream, and the loop also stops on a 0-byte read.
            while ((mLength = mInput.read(mBuffer)) > 0) {
                mOutput.write(mBuffer, 0, mLength);
            }
            mOutput.flush();
        }
    }

    /**
     * Open the database, so we can query it
     *
     * @return true if it's possible to open the database
     */
    public boolean openDataBase() throws SQLException {
        String mPath = mDBpath + DB_NAME;
        // A missing file is opened as a new, empty database rather than failing.
        mDataBase = SQLiteDatabase.openDatabase(mPath, null, SQLiteDatabase.CREATE_IF_NECESSARY);
        return mDataBase != null;
    }

    @Override
    public synchronized void close() {
        if (mDataBase != null)
            mDataBase.close();
        super.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

}
