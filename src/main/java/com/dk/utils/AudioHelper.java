/*
 * Plays short audio clips with one shared MediaPlayer, taking the sound from BookManager's
 * expansion file, a local path, or bundled assets. Each clip that is not already a local file is
 * copied to one fixed temp file in APP_TEMP_DIRECTORY and played from there. playGermanAudio falls
 * back to the German asset folder when the expansion read fails; playCustom falls back to an asset
 * folder named after the path's parent folder.
 */
package com.dk.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import com.dk.constants.AppConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class AudioHelper {

    private static AudioHelper ourInstance = new AudioHelper();

    /**
     * Created on first use and reused; reset before each new source returns it to the idle state,
     * so a clip still playing is stopped.
     */
    private MediaPlayer correctPlayer = null;

    public static AudioHelper getInstance() {
        return ourInstance;
    }

    private AudioHelper() {
    }

    public void playGermanAudio(Context context, String Audio) {
        try {
            if (correctPlayer == null) {
                correctPlayer = new MediaPlayer();
            } else {
                correctPlayer.reset();
            }

            // Copy the audio from the expansion file to a local path
            InputStream inputStream = BookManager.getInstance().getExpansionFile().getInputStream(Audio);
            // Both methods write the same file, so each call overwrites the previous clip.
            String mediapath = AppConstants.APP_TEMP_DIRECTORY + File.separator + "temp_audio.m4a";
            // Try-with-resources closes both streams even when the copy fails.
            try (inputStream; FileOutputStream out = new FileOutputStream(mediapath)) {
                IOUtils.copy(inputStream, out);
            }

            // Play local audio on mediaplayer
            correctPlayer.setDataSource(context, Uri.parse(mediapath));
            // prepare is synchronous, so the clip is ready when start runs.
            correctPlayer.prepare();
            correctPlayer.start();

        } catch (Exception ex) {
            ex.printStackTrace();

            // Fall back to the audio bundled in the assets
            try {
                // Reached after any failure above, including a missing expansion entry; for Audio
                // "hallo.m4a" the asset read is "Patch_Audios/German/hallo.m4a".
                String mediapath, _fileName = "Patch_Audios/German/" + Audio;
                InputStream inputStream = context.getAssets().open(_fileName);
                mediapath = AppConstants.APP_TEMP_DIRECTORY + File.separator + "temp_audio.m4a";
                try (inputStream; FileOutputStream out = new FileOutputStream(mediapath)) {
                    IOUtils.copy(inputStream, out);
                }

                // The player may be mid-setup from the failed attempt, so it is reset before a new
                // data source is set.
                if (correctPlayer == null) {
                    correctPlayer = new MediaPlayer();
                } else {
                    correctPlayer.reset();
                }
                correctPlayer.setDataSource(context, Uri.parse(mediapath));
                correctPlayer.prepare();
                correctPlayer.start();
            } catch (Exception e) {
                // If the bundled copy also fails, the error is only logged and nothing plays.
                e.printStackTrace();
            }
        }
    }

    public void playCustom(Context context, String Audio) {
        try {
            if (correctPlayer == null) {
                correctPlayer = new MediaPlayer();
            } else {
                correctPlayer.reset();

            }
            File f = new File(Audio);
            Log.d("Audio Path is", Audio);
            // An existing file is played straight from its own path without copying.
            if (f.exists()) {
                Log.d("Audio Path is", Audio);
                correctPlayer.setDataSource(context, Uri.parse(Audio));
                correctPlayer.prepare();
                correctPlayer.start();
            } else {
                // Missing file: copy the matching asset (folder/file) to a local path
                String[] path = Audio.split("/");
                String foldername = path[path.length - 2];
                String fileName = path[path.length - 1];
                InputStream inputStream = context.getAssets().open("Patch_Audios/" + foldername + "/" + fileName);
                String mediapath = AppConstants.APP_TEMP_DIRECTORY + File.separator + "temp_audio.m4a";
                try (inputStream; FileOutputStream out = new FileOutputStream(mediapath)) {
                    IOUtils.copy(inputStream, out);
                }

                correctPlayer.setDataSource(context, Uri.parse(mediapath));
                correctPlayer.prepare();
                correctPlayer.start();
            }
            if (correctPlayer != null) {
                // The player has already been started in either branch above.
                correctPlayer.start();
            }

        } catch (Exception exception) {
            // Any failure, such as a missing asset, is only logged and leaves the player without a
            // playing clip.
            exception.printStackTrace();
        }
    }
}
