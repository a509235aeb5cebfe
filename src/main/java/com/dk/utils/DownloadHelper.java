/*
 * Wraps the Android DownloadManager in one shared instance that downloads sound packs as zip files
 * and then extracts them. `init` must run first, because it supplies the DownloadManager and
 * Context that the other methods use. `startdownload` enqueues a pack into the public temp
 * directory and stores the queue index in Prefs. `killifrequired` and `getProgress` query the
 * download by id, and the former writes reset flags back through BookManager. Extraction is done
 * either by the recursive `unzip` or by a Decompress object, whose progress
 * `getZipExtractProgress` reports.
 */
package com.dk.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.dk.constants.AppConstants;
import com.dk.models.BookModel;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;

import net.lingala.zip4j.ZipFile;

public class DownloadHelper {

    /**
     * Created eagerly, so every caller shares the same DownloadManager, context and last download
     * id.
     */
    private static DownloadHelper ourInstance = new DownloadHelper();
    /**
     * Starts at -1 and is overwritten by each successful `startdownload`, so it holds only the
     * most recent enqueue.
     */
    long download_id = -1;
    public boolean isextracting = false;
    private ZipFile zipFile;
    private DownloadManager mDm;
    private Context mContext;
    private Decompress decompresser;

    private DownloadHelper() {
    }

    public static DownloadHelper getInstance() {
        return ourInstance;
    }

    /**
     * Both fields stay null until this runs, and every download method dereferences `mDm`.
     */
    public void init(Context context) {
        mDm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        mContext = context;
    }

    /**
     * `url` is a pack id that serves both as the query value and as the file name: id "42" is
     * fetched with `id=42` and saved as "42.zip" in the temp directory. Any old file of that name
     * is deleted first. Any exception returns 0 rather than an id, so callers must treat 0 as
     * failure.
     */
    public long startdownload(String url, int index) {
        try {
            File file = new File(Environment.getExternalStoragePublicDirectory(AppConstants.APP_TEMP_DIRECTORY_SHORTPATH), url + ".zip");
            if (file.exists()) {
                file.delete();
            }
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(String.format("https://api.sounds.example/app/api/sound.php?id=%s", url)));

            request.setDestinationInExternalPublicDir(AppConstants.APP_TEMP_DIRECTORY_SHORTPATH, url + ".zip");
            // The id returned by `enqueue` is what `killdownload`, `killifrequired` and
            // `getProgress` later take to find this download.
            download_id = mDm.enqueue(request);
            Prefs.saveInt(mContext, "current_download_index", index);
            return download_id;
        } catch (Exception e) {
            return 0;
        }
    }

    public void killdownload(long download_id) {
        mDm.remove(download_id);
    }

    public DownloadManager getDownloadManager() {
        return mDm;
    }

    /**
     * `book_index` selects the book from BookManager's list and `download_no` selects the slot in
     * its download-id array. An index out of range throws rather than being ignored.
     */
    public void killifrequired(int book_index, int download_no) {

        ArrayList<BookModel> bookList = BookManager.getInstance().getBookList();
        BookModel tempModel = bookList.get(book_index);
        long download_id = tempModel.getDownload_id()[download_no];

        DownloadManager.Query q = new DownloadManager.Query();
        q.setFilterById(download_id);
        Cursor cursor = mDm.query(q);

        // If the query returns no row (for example, the id was already removed), nothing is
        // changed.
        if (cursor.moveToFirst()) {
            int bytes_total_index = cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
            int bytes_so_far_index = cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
            long total = cursor.getInt(bytes_total_index);
            long so_far = cursor.getInt(bytes_so_far_index);
            // An unknown total size means the download never started; drop it and reset the pack state
            if (total == -1) {
                mDm.remove(download_id);
                // Clears both the downloading flag and the downloaded flag for this slot, so the
                // pack reads as never fetched.
                boolean[] isdownload = tempModel.getIsdownloading();
                boolean[] ispackdownloaded = tempModel.getIspackdownloaded();
                isdownload[download_no] = false;
                ispackdownloaded[download_no] = false;
                tempModel.setIsdownloading(isdownload);
                tempModel.setIspackdownloaded(ispackdownloaded);
                bookList.set(book_index, tempModel);
                // The modified model is put back into the list, and the list is handed to
                // BookManager along with the context.
                BookManager.getInstance().setBookList(bookList, mContext);
            }
        }
        cursor.close();
    }

    /**
     * Returns a percentage computed as so_far * 100 / total: 512 of 2048 bytes gives 25.0. It
     * stays 0 when there is no row or the total is still -1 (unknown).
     */
    public double getProgress(long downloadID) {
        BookManager.getInstance().getBookList();
        DownloadManager.Query q = new DownloadManager.Query();
        q.setFilterById(downloadID);
        double progress = 0;
        Cursor cursor = mDm.query(q);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                int bytes_total_index = cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
                int bytes_so_far_index = cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
                long total = cursor.getInt(bytes_total_index);
                long so_far = cursor.getInt(bytes_so_far_index);
                if (total != -1) {
                    progress = (so_far * 100.0) / total;
                    Log.d("Download Progress", String.valueOf(progress));
                }

            }
        } catch (Exception e) {
            // errors are ignored; the progress computed so far is returned
        } finally {
            cursor.close();
        }
        return progress;
    }


    /**
     * Extracts into `unzipAtLocation`, creating only that last directory, so its parent must
     * already exist. Entries whose paths end in ".zip" are extracted first and unpacked
     * recursively after the outer archive is closed.
     */
    public void unzip(final String zipPath, final String unzipAtLocation) throws IOException {
        List<String> zips = new ArrayList<String>();
        File archive = new File(zipPath);
        File fObj = new File(unzipAtLocation);
        fObj.mkdir();
        // The trailing separator makes the prefix check exact: a target of "/out/" does not match
        // a sibling path such as "/out2/x".
        String targetPath = fObj.getCanonicalPath() + File.separator;
        java.util.zip.ZipFile zipfile = new java.util.zip.ZipFile(archive, java.util.zip.ZipFile.OPEN_READ);
        for (Enumeration e = zipfile.entries(); e.hasMoreElements(); ) {
            ZipEntry entry = (ZipEntry) e.nextElement();
            String entryName = entry.getName();
            File destFile = new File(fObj, entryName);
            // skip entries that would be written outside the target directory
            if (!destFile.getCanonicalPath().startsWith(targetPath))
                continue;
            if (entryName.endsWith(".zip"))
                zips.add(destFile.getAbsolutePath());
            // Parent folders are created for each entry because an archive can list a file before
            // its directory entry, or omit that entry entirely.
            destFile.getParentFile().mkdirs();
            if (!entry.isDirectory()) {
                int currentByte;
                byte data1[] = new byte[2048];
                try (BufferedInputStream data = new BufferedInputStream(zipfile.getInputStream(entry));
                     BufferedOutputStream dest = new BufferedOutputStream(new FileOutputStream(destFile), 2048)) {
                    // Copies the entry through a 2048-byte buffer until `read` returns -1.
                    // Try-with-resources closes both streams, even on an exception.
                    while ((currentByte = data.read(data1, 0, 2048)) != -1) {
                        dest.write(data1, 0, currentByte);
                    }
                    dest.flush();
                }
            }
        }
        zipfile.close();
        // nested archives are extracted recursively, each into a folder beside it named after it
        for (String zipName : zips) {
            // "/x/packs/a.zip" becomes "/x/packs/a", so the inner archive's contents land beside
            // it.
            String zipNamewithoutExtension = zipName.substring(0, zipName.lastIndexOf(".zip"));
            unzip(zipName, zipNamewithoutExtension);
        }
    }

    /**
     * Replaces any earlier Decompress, so getZipExtractProgress reports only the latest
     * extraction. Returns false when the extraction failed.
     */
    public boolean unzipwithprogress(String zipPath, String unzipAtLocation) {
        Log.d("Extraction Started", zipPath);
        decompresser = new Decompress(zipPath, unzipAtLocation);
        return decompresser.unzip();
    }

    /**
     * Returns -1 when no extraction has started in this process; otherwise it returns the latest
     * Decompress's own progress value.
     */
    public int getZipExtractProgress() {
        if(decompresser!=null) {
            Log.d("Extraction Started", String.valueOf(decompresser.getProgress()));
            return decompresser.getProgress();
        }
        else
            return -1;
    }

}
