/*
 * Replacement for Play's APK expansion zip library, which no registry here serves: finds the
 * app's main expansion file on the shared storage and opens it as a zip.
 */
package com.android.vending.expansion.zipfile;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class APKExpansionSupport {

    /**
     * Opens Android/obb/<package>/main.<mainVersion>.<package>.obb; null when there is no such
     * file. The patch file is not read.
     */
    public static ZipResourceFile getAPKExpansionZipFile(Context context, int mainVersion, int patchVersion) throws IOException {
        String packageName = context.getPackageName();
        File obb = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + packageName
                + "/main." + mainVersion + "." + packageName + ".obb");
        return obb.isFile() ? new ZipResourceFile(obb.getPath()) : null;
    }
}
