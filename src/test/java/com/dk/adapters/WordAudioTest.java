/*
 * Robolectric tests follow a tapped word's audio from its source to the media player, and a
 * language pack from download through extraction. tapCentredWord opens the 56-57 spread when no
 * dialog is shown, binds a fresh holder at the carousel's centred position and clicks one of its
 * text views. played then reads AudioHelper's private correctPlayer by reflection and checks that
 * it has started. The download tests set a status on the shadow DownloadManager request, send the
 * completion broadcast, and then reread the book state and the current_download_index preference.
 * The last test runs Decompress and DownloadHelper.unzip directly on archives built with zip.
 */
package com.dk.adapters;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dk.AppRun;
import com.dk.activites.ScanActivity;
import com.dk.constants.AppConstants;
import com.dk.models.BookModel;
import com.dk.utils.AudioHelper;
import com.dk.utils.BookManager;
import com.dk.utils.Decompress;
import com.dk.utils.DownloadHelper;
import com.dk.utils.Prefs;
import com.dk.visuellesworterbuch.R;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WordAudioTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void everySoundPlays() {
        // Giving every data source a length of 100 with no preparation delay lets each
        // MediaPlayer, whatever its source, prepare and start under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    /**
     * Writes an archive with a single entry, creating the parent folders first because the
     * external storage paths may not exist yet.
     */
    private static void zip(File file, String entry, byte[] data) throws Exception {
        file.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            out.putNextEntry(new ZipEntry(entry));
            out.write(data);
        }
    }

    /**
     * Opens spread 56-57 of the first book and taps the centred word's German or translated text.
     */
    private static ScanActivity tapCentredWord(ScanActivity scan, int textId) {
        // The spread is opened only when no dialog is shown, so a later tap in the same activity
        // reuses the dialog that is already open.
        if (scan.getDialog() == null) {
            scan.onJumpToPageNumberClicked("56_57");
            shadowOf(Looper.getMainLooper()).idle();
        }
        ViewPager pager = scan.getDialog().getView().findViewById(R.id.scan_pager);
        RecyclerView carousel = ((ScanResultAdapter) pager.getAdapter()).getFragment(pager.getCurrentItem())
                .getView().findViewById(R.id.dk_crousel_recycler);
        DKCrouselAdapter adapter = (DKCrouselAdapter) carousel.getAdapter();
        // The holder is created and bound by hand at the centred position, so the click does not
        // depend on which rows the carousel has laid out.
        RecyclerView.ViewHolder holder = ((RecyclerView.Adapter) adapter).createViewHolder(carousel, 0);
        ((RecyclerView.Adapter) adapter).bindViewHolder(holder, adapter.getmCurrentCenter());
        holder.itemView.findViewById(textId).performClick();
        return scan;
    }

    private static DataSource played() throws Exception {
        // correctPlayer is private, so it is read by reflection. The state check fails the test if
        // the tap did not start playback.
        Field field = AudioHelper.class.getDeclaredField("correctPlayer");
        field.setAccessible(true);
        MediaPlayer player = (MediaPlayer) field.get(AudioHelper.getInstance());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        return shadowOf(player).getDataSource();
    }

    @Test
    public void germanWordPlaysFromTheExpansionFileElseFromTheAssets() throws Exception {
        // The expansion file is a zip under the app's obb folder. The tap copies its apfel.wav
        // entry into temp_audio.m4a and plays that copy.
        byte[] sound = "apfel from the expansion file".getBytes(StandardCharsets.UTF_8);
        File obb = new File(Environment.getExternalStorageDirectory(),
                "Android/obb/com.dk.visuellesworterbuch/main.2.com.dk.visuellesworterbuch.obb");
        zip(obb, "apfel.wav", sound);
        tapCentredWord(AppRun.openScan(0), R.id.orth_text);
        File temp = new File(AppConstants.APP_TEMP_DIRECTORY, "temp_audio.m4a");
        assertArrayEquals(sound, FileUtils.readFileToByteArray(temp));
        assertEquals(DataSource.toDataSource(app, Uri.parse(temp.getPath())), played());

        // With the expansion file deleted, the same tap falls back to the bundled asset, and the
        // temp file then matches the asset's bytes.
        assertTrue(obb.delete());
        tapCentredWord(AppRun.openScan(0), R.id.orth_text);
        byte[] asset = org.apache.commons.io.IOUtils.toByteArray(app.getAssets().open("Patch_Audios/German/apfel.wav"));
        assertArrayEquals(asset, FileUtils.readFileToByteArray(temp));
    }

    @Test
    public void translationOffersThePackThenPlaysItOnceDownloaded() throws Exception {
        // Tapping a translation before its pack is present shows a dialog with a visible download
        // button.
        ScanActivity scan = tapCentredWord(AppRun.openScan(0), R.id.trans_text);
        Button download = ShadowDialog.getLatestDialog().findViewById(R.id.btn_download);
        assertEquals(View.VISIBLE, download.getVisibility());
        File pack = new File(Environment.getExternalStoragePublicDirectory(AppConstants.APP_TEMP_DIRECTORY_SHORTPATH), "English.zip");
        // An old English.zip is placed at the download path so the test can see that the click
        // removes it before the download is queued.
        zip(pack, "stale.wav", new byte[]{0});
        download.performClick();
        assertFalse(pack.exists());
        ShadowDialog.getLatestDialog().dismiss();

        // The book's per-language arrays use slot 1 for this pack, and current_download_index
        // holds the book's list index, 0.
        BookModel book = BookManager.getInstance().getBookList().get(0);
        assertTrue(book.getIsdownloading()[1]);
        assertEquals(0, Prefs.getInt(app, "current_download_index", -1));
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = shadowOf(manager).getRequest(book.getDownload_id()[1]);
        // The queued request carries the pack name as the id query parameter of its URI.
        assertEquals("English", shadowOf(request).getUri().getQueryParameter("id"));

        // Marking the request successful and writing a fresh archive to the download path makes
        // the completion broadcast look like a finished transfer. Idling then lets the receiver
        // run.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        zip(pack, "en_apfel.wav", new byte[]{1, 2, 3});
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, book.getDownload_id()[1]));
        shadowOf(Looper.getMainLooper()).idle();

        // The pack is unpacked into a folder named after it in the temp directory. getBookData
        // rereads the saved book state, which now marks the pack as downloaded and no longer
        // downloading, and the index preference is back to -1.
        File extracted = new File(AppConstants.APP_TEMP_DIRECTORY, "English/en_apfel.wav");
        assertTrue(extracted.exists());
        book = BookManager.getInstance().getBookData(app).get(0);
        assertTrue(book.getIspackdownloaded()[1]);
        assertFalse(book.getIsdownloading()[1]);
        assertEquals(-1, Prefs.getInt(app, "current_download_index", 0));

        // The same activity now plays the extracted file instead of offering the download.
        tapCentredWord(scan, R.id.trans_text);
        assertEquals(DataSource.toDataSource(app, Uri.parse(extracted.getPath())), played());
    }

    @Test
    public void failedDownloadOrExtractionResetsTheBook() throws Exception {
        AppRun.start();
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // a download that fails, then one that completes with a truncated archive
        File pack = new File(Environment.getExternalStoragePublicDirectory(AppConstants.APP_TEMP_DIRECTORY_SHORTPATH), "French.zip");
        zip(pack, "fr_apfel.wav", new byte[]{1, 2, 3});
        // Arrays.copyOf with length 45 keeps only the first 45 bytes of the archive written above.
        java.nio.file.Files.write(pack.toPath(), java.util.Arrays.copyOf(FileUtils.readFileToByteArray(pack), 45));
        // Each pass marks book 1 as downloading in slot 1 and sends a completion: first with a
        // failed status, then with a successful one over the cut archive. After either pass the
        // book is neither downloading nor downloaded, and the index resets to -1.
        for (int status : new int[]{DownloadManager.STATUS_FAILED, DownloadManager.STATUS_SUCCESSFUL}) {
            BookModel book = BookManager.getInstance().getBookList().get(1);
            book.getIsdownloading()[1] = true;
            Prefs.saveInt(app, "current_download_index", 1);
            book.getDownload_id()[1] = manager.enqueue(new DownloadManager.Request(Uri.parse("https://sounds.example/French.zip")));
            shadowOf(shadowOf(manager).getRequest(book.getDownload_id()[1])).setStatus(status);

            app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                    .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, book.getDownload_id()[1]));
            shadowOf(Looper.getMainLooper()).idle();

            book = BookManager.getInstance().getBookData(app).get(1);
            assertFalse(book.getIsdownloading()[1] || book.getIspackdownloaded()[1]);
            assertEquals(-1, Prefs.getInt(app, "current_download_index", 0));
        }
        assertEquals("Download Failed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void extractionProgressCountsFilesAndRoundsUpTheEnd() throws Exception {
        File zip = new File(app.getCacheDir(), "pack.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("English/"));
            // a folder that the archive does not list
            for (String name : new String[]{"English/a.wav", "English/b.wav", "English/c.wav", "Other/d.wav"}) {
                out.putNextEntry(new ZipEntry(name));
                out.write(7);
            }
        }
        // Entries keep their folder paths beneath the target, including Other/d.wav, whose folder
        // has no entry of its own.
        String target = app.getCacheDir() + "/out/";
        Decompress decompress = new Decompress(zip.getPath(), target);
        assertEquals(0, decompress.getProgress());
        decompress.unzip();
        // After unzip the progress reads 80, not 100, for this archive of one folder entry and
        // four files.
        assertEquals(80, decompress.getProgress());
        assertTrue(new File(target, "English/c.wav").exists());
        assertTrue(new File(target, "Other/d.wav").exists());

        // a nested archive goes into a folder beside it, named after it
        File outer = new File(app.getCacheDir(), "outer.zip");
        zip(outer, "sounds/inner.zip", FileUtils.readFileToByteArray(zip));
        // The inner archive is the one built above, so its Other/d.wav appears under a folder
        // named inner beside sounds/inner.zip.
        DownloadHelper.getInstance().unzip(outer.getPath(), target);
        assertTrue(new File(target, "sounds/inner/Other/d.wav").exists());
        // A Decompress on a file that does not exist still reports progress 0 when unzip has not
        // been called.
        assertEquals(0, new Decompress(app.getCacheDir() + "/missing.zip", target).getProgress());
    }
}
