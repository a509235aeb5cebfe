/*
 * Holds app-wide state shared across classes: a static list of book models and the word map that
 * ParseHelper fills. It also provides helpers that change the app locale, read a bundled JSON
 * asset into a string, and copy an asset file to disk.
 */
package com.dk.utils;

import android.content.Context;
import android.content.res.Configuration;

import com.dk.Application;
import com.dk.models.BookModel;
import com.dk.models.ItemModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class Singleton
{
    private static Singleton ourInstance = new Singleton();
    public static ArrayList<BookModel> bookModels = new ArrayList<>();
    /**
     * Maps integer keys to item lists. It starts empty, and ParseHelper sets it to null and then
     * replaces it on each parse.
     */
    public HashMap<Integer, ArrayList<ItemModel>> wordmaplist = new HashMap<>();


    private Singleton()
    {

    }

    public static Singleton getInstance()
    {
        return ourInstance;
    }

    /**
     * Changes both the JVM default locale and the given context's resource configuration, so
     * resources are resolved again for the fixed language code.
     */
    public void setLocaleGr(Context context)
    {
        String languageToLoad = "gr";
        Locale locale = new Locale(languageToLoad);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
    }

    /**
     * Reads the whole asset into one buffer sized by `available()` and decodes it as UTF-8. It
     * returns null if the asset cannot be opened or read.
     */
    public String loadJSONFromAsset(Context context)
    {
        String json = null;
        try
        {
            InputStream is = context.getAssets().open("lib_1.0.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return null;
        }
        return json;

    }

    /**
     * Copies from the application context's assets rather than a passed context. Only the final
     * destination directory is created. IOExceptions are printed and swallowed, so the caller gets
     * no signal of failure.
     */
    public void copyFileFromAssets(String sourcepath, String destpath, String destfilename)
    {
        byte[] buffer = new byte[1024];
        try
        {
            InputStream in = Application.getContext().getAssets().open(sourcepath);
            File dir = new File(destpath);
            if (!dir.exists() || !dir.isDirectory())
                dir.mkdir();

            OutputStream out = new FileOutputStream(destpath + "/" + destfilename);
            int read;
            // Copies 1024-byte chunks and stops when `read` returns zero or -1.
            while ((read = in.read(buffer)) > 0)
                out.write(buffer, 0, read);

            out.close();
            out.flush();
            in.close();

        }
        catch (IOException e)
        {
            e.printStackTrace();

        }

    }

}
