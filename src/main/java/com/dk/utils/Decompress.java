/*
 * Extracts a zip archive into a target directory and reports progress as a percentage of the
 * archive's entries. The constructor creates the target directory and counts the entries. unzip
 * then streams each entry, skipping any that would land outside the target.
 */
package com.dk.utils;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class Decompress {
    private String _zipFile;
    private String _location;
    /**
     * Entry count read once in the constructor; it stays 0 if the archive can't be opened.
     */
    private int zipCount =0;
    private int progress = 0;
    public Decompress(String zipFile, String location) {
        _zipFile = zipFile;
        _location = location;

        _dirChecker("");
        try (ZipFile zip = new ZipFile(zipFile)) {
            zipCount = zip.size();
        } catch (Exception e) {

        }
    }

    /**
     * Returns false when the archive can't be read or a file can't be written.
     */
    public boolean unzip() {
        try (FileInputStream fin = new FileInputStream(_zipFile);
             ZipInputStream zin = new ZipInputStream(fin);
             ZipFile zipFile = new ZipFile(_zipFile)) {

            ZipEntry ze = null;
            while ((ze = zin.getNextEntry()) != null) {
                Log.v("Decompress", "Unzipping " + ze.getName());
                Log.v("Decompress", "Progress  " + getProgress() +"%");

                // skip entries that would end up outside the target directory
                String targetPath = new File(_location + ze.getName()).getCanonicalPath();
                if (!targetPath.startsWith(new File(_location).getCanonicalPath() + File.separator)) {
                    continue;
                }

                if(ze.isDirectory()) {
                    _dirChecker(ze.getName());
                } else{

                    // Counts only files, while zipCount also includes directory entries.
                    progress++;

                    byte[] buffer = new byte[2048];

                    // Archives need not list directory entries before their files.
                    new File(targetPath).getParentFile().mkdirs();
                    try (FileOutputStream  fout = new FileOutputStream(_location +ze.getName())) {
                        int count;
                        while ((count = zin.read(buffer, 0, buffer.length)) != -1)
                        {
                            fout.write(buffer, 0, count);
                        }
                        zin.closeEntry();
                    }
                }

            }
            return true;
        } catch(Exception e) {
            Log.e("Decompress", "unzip", e);
            return false;
        }

    }

    private void _dirChecker(String dir) {
        File f = new File(_location + dir);

        if(!f.isDirectory()) {
            f.mkdirs();
        }
    }


    public int getTotalCount() {

        try (ZipFile zip = new ZipFile(_zipFile)) {
            return zip.size();
        } catch (Exception e) {

            return 0;
        }

    }

    public int getProgress() {
        if(zipCount ==0){
            return 0;
        }
        // Whole percent of zipCount, rounded down: 3 files out of 4 entries gives 75, and 99 or
        // more reports 100.
        int rem = (int)( ( ((float)progress *100) /zipCount* 1) );

        return rem >= 99 ? 100 : rem ;

    }




}
