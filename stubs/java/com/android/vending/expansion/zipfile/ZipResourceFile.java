/*
 * Replacement for Play's APK expansion zip library, which no registry here serves: reads the
 * entries of an expansion file (a zip).
 */
package com.android.vending.expansion.zipfile;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipResourceFile {

    private final ZipFile zip;

    public ZipResourceFile(String zipFileName) throws IOException {
        zip = new ZipFile(zipFileName);
    }

    /**
     * The entry's bytes, or null when the file holds no such entry.
     */
    public InputStream getInputStream(String assetPath) throws IOException {
        ZipEntry entry = zip.getEntry(assetPath);
        return entry == null ? null : zip.getInputStream(entry);
    }
}
