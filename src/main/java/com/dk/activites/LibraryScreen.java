/*
 * Shows the books from BookManager in a three-column grid and sends the user to a scanner for a
 * chosen book. It handles the toolbar's menu and edit buttons, and dims and deactivates the edit
 * button while no book is unlocked. It refuses to open one book while a different one is
 * downloading, using the download index kept in Prefs. A timer started in onCreate polls the book
 * count and restarts the screen when the count changes. It also answers the BookActionListener
 * callbacks for opening a book and for a deleted book.
 */
package com.dk.activites;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dk.adapters.LibraryScreenAdapter;
import com.dk.constants.AppConstants;
import com.dk.listener.BookActionListener;
import com.dk.models.BookModel;
import com.dk.utils.BookManager;
import com.dk.utils.DialogHelper;
import com.dk.utils.Prefs;
import com.dk.visuellesworterbuch.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * show the list of books and download and delete them
 */
public class LibraryScreen extends BaseActivity implements View.OnClickListener, BookActionListener {

    LibraryScreenAdapter adpter;
    Toolbar toolbar;
    ImageView img_menu;
    ImageView img_editmode;
    /**
     * Holds the last result of isAnyBookUnlocked. It is refreshed in onCreate, onResume and
     * isBookDeleted.
     */
    boolean isanybookunlocked;
    /**
     * Holds the book count seen when the screen was built. checkUpdate compares the live count
     * against it.
     */
    int mBookCount;
    ImageView img_delete;
    RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_library_screen);
        toolbar = findViewById(R.id.custom_toolbar);
        img_menu = toolbar.findViewById(R.id.menu);
        img_editmode = toolbar.findViewById(R.id.img_edit);
        img_menu.setOnClickListener(this);
        img_editmode.setOnClickListener(this);
        isanybookunlocked = BookManager.getInstance().isAnyBookUnlocked();
        // The intro dialog needs both conditions: no book is unlocked, and the flag still reads
        // its default of true. The flag is cleared before the dialog shows, so later visits skip
        // it.
        if (!isanybookunlocked && Prefs.getBoolean(getApplicationContext(), "pref_lib_dlg", true)) {
            Prefs.saveBoolean(getApplicationContext(), "pref_lib_dlg", false);
            DialogHelper.getInstance().showDialog(LibraryScreen.this);
        }

        recyclerView = findViewById(R.id.book_list);
         // The adapter is built here but attached to the list only in onResume.
         adpter = new LibraryScreenAdapter(BookManager.getInstance().getBookList(), this,this);
         mBookCount = BookManager.getInstance().getBookList().size();
        recyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), 3));
          checkUpdate();

        // Sets the patch flag once, when the flag is unset and the stored database version
        // compares equal to the float 1.1f.
        boolean b = Prefs.getBoolean(this, AppConstants.APP_DAYS_PATCH, false);
        float f = Prefs.getFloat(this, "pref_db_version", 0f);
        if(!b&&f==1.1f) {
            Prefs.saveBoolean(this, AppConstants.APP_DAYS_PATCH, true);
        }
    }

    /**
     * @param from Name of the database file in the assets
     * @param to   TO location in our apps
     */
    private void copyFile(String from, String to) {
        try {
            File file = new File(to);//Destination path
            if (!file.exists())//check folder exist or not
            {
                file.mkdirs();
            }
            InputStream in = getAssets().open("Android_Sqlite/" + from);
            if (in != null)
                deleteFile(to, from);
            OutputStream out = new FileOutputStream(to + '/' + from);
            byte[] buffer = new byte[1024];
            int read;

            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }

            in.close();
            in = null;
            out.flush();
            out.close();
            out = null;
        } catch (FileNotFoundException fnfe1) {
            Log.e("tag", fnfe1.getMessage());
        } catch (Exception e) {
            Log.e("tag", e.getMessage());
        }
    }

    /**
     * @param path  Path of the file
     * @param fname Name of the file
     */

    private void deleteFile(String path, String fname) {
        try {
            File f = new File(path + '/' + fname);
            boolean deleted = f.delete();
            Log.d(fname, String.valueOf(deleted));
        } catch (Exception e) {
            Log.e("tag", e.getMessage());

        }
    }

    /**
     * Periodically checks, until the screen closes, whether the number of books changed and
     * restarts the screen if so.
     */
    public void checkUpdate(){
        // A Handler built without arguments uses the looper of the current thread, here the main
        // thread. Its runnable can therefore call finish and startActivity directly.
        final Handler handler = new Handler();
        Log.d("Hello", "Started");
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // The checks end with the screen, so a closed screen starts no other.
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                List<BookModel> bookList = BookManager.getInstance().getBookList();
                int num_books = bookList.size();
                Log.d("Books Count", String.valueOf(num_books));
                // Example: the screen opened with 5 books and a download adds a sixth. The next
                // check sees 6 != 5, finishes this screen and starts the same intent again. The
                // new instance counts 6 in its own onCreate and runs its own timer.
                if(num_books!=mBookCount){
                    Log.d("Hello", "Updated");
                    Intent intent = getIntent();
                    finish();
                    startActivity(intent);
                    mBookCount = num_books;
                }
                // The first check runs 20 s after onCreate and later checks every 10 s. After a
                // restart the runnable is still reposted once, but that next run sees isFinishing
                // and stops the chain.
                handler.postDelayed(this, 10000);
            }
        }, 20000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The adapter is attached again on every resume, so the grid lays out its items anew when
        // the user comes back.
        recyclerView.setAdapter(adpter);
      isanybookunlocked = BookManager.getInstance().isAnyBookUnlocked();
        // The activated state set here is what onClick reads to decide whether the edit button
        // reacts.
        if (isanybookunlocked) {
            img_editmode.setAlpha(1f);
            img_editmode.setActivated(true);
        } else {
            img_editmode.setAlpha(0.5f);
            img_editmode.setActivated(false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        if ((v.getId() == R.id.img_edit) ) {
            // An inactive edit button, meaning no book is unlocked, ignores taps. Otherwise each
            // tap flips edit mode, and the whole grid is redrawn to show or hide the edit state.
            if(v.isActivated()) {
                if (adpter.isEditModeOn()) {
                    adpter.setIsEditModeOn(false);

                } else
                    adpter.setIsEditModeOn(true);
                adpter.notifyDataSetChanged();

            }

        } else if (v.getId() == R.id.menu) {
            // An index of -1 means no download is running, and the menu dialog then gets a null
            // book. Any other value selects the downloading book from the list.
            int index = Prefs.getInt(getApplicationContext(), "current_download_index", -1);
            BookModel bookModel = null;
            if (index != -1) {
                bookModel = BookManager.getInstance().getBookList().get(index);
            }
            DialogHelper.getInstance().showMenuDialog(v, this, LibraryScreen.class, this, bookModel, index);
        }
    }

    /**
     * Opens the scanner for the book at the given position, unless another book is being downloaded.
     *
     * @param position position of the book in the list
     */

    @Override
    public void onBarCodeReaderOpen(int position) {
        int index = Prefs.getInt(getApplicationContext(), "current_download_index", -1);
        // Example: while book 2 downloads (index 2), tapping book 2 opens it and tapping book 4
        // shows the wait dialog. With index -1, any book opens.
        if (index != -1 && index != position) {
            DialogHelper.getInstance().showPlzwaitDialog(LibraryScreen.this);
        } else {
           openBarcodeorScan(position);
        }

    }

    @Override
    public void isBookDeleted() {
        // Repeats the edit-button logic of onResume, because after a deletion there may be no
        // unlocked book left.
        isanybookunlocked = BookManager.getInstance().isAnyBookUnlocked();
        if (isanybookunlocked) {
            img_editmode.setAlpha(1f);
            img_editmode.setActivated(true);
        } else {
            img_editmode.setAlpha(0.5f);
            img_editmode.setActivated(false);
        }
    }

    private boolean ifrearcameraexist() {
        return Camera.getNumberOfCameras() > 1;
    }

    /**
     * Unlocked books go straight to ScanActivity with their list position. Locked ones open the
     * barcode capture screen with autofocus on and flash off. Either way this screen finishes, so
     * back does not return to it.
     */
    private void openBarcodeorScan(final int position) {
        BookModel bookModel = BookManager.getInstance().getBookList().get(position);
        if (!bookModel.islocked()) {
            Intent scanActivityIntent = new Intent(this, ScanActivity.class).putExtra("position", position);
            startActivity(scanActivityIntent);
            finish();
        } else {
            final Intent intent = new Intent(getApplicationContext(),
                    BarcodeCaptureActivity.class);
            intent.putExtra("AutoFocus", true);
            intent.putExtra("UseFlash", false);
            startActivity(intent);
            finish();
        }
    }

}
