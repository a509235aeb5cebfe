/*
 * Process-wide singleton that owns the DatabaseProvider and hands page data and spread counts to
 * callers. init must supply a Context before initDB(String) or initDBAsync, because the worker
 * thread builds the provider from that stored Context. Until a provider exists, getDataforPage
 * returns null, getTotalPages returns 158, and open and close do nothing.
 */
package com.dk.database;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dk.models.ItemModel;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DataBaseHelper {


    /**
     * Created eagerly when the class loads; the private constructor keeps this the only instance.
     */
    private static DataBaseHelper ourInstance = new DataBaseHelper();
    private boolean isinitializing = false;


    private DatabaseProvider mDbProvider = null;
    /**
     * Set from getTotalPages on the worker thread in initDBAsync, and 0 until that finishes.
     */
    public int totalpages = 0;
    private Context mContext = null;

    public static DataBaseHelper getInstance() {
        return ourInstance;
    }

    private DataBaseHelper() {

    }

    public void init(Context context)
    {
        mContext = context;
    }

    public void initDB( Context context,String db_path ) {

        mDbProvider = new DatabaseProvider(context, db_path, 1);

    }


    /**
     * Number of spreads up to the database's highest page (10-11 is the first); 158 before a
     * provider exists.
     */
    public int getTotalPages()
    {
        if (mDbProvider!=null)
        {
            // A highest page of 326 gives (326 - 10) / 2 + 1 = 159.
            return (mDbProvider.getNumberofPages() - 10) / 2 + 1;
        }

        return 158;
    }

    public ArrayList<ItemModel> getDataforPage(int page_no)
    {
        if (mDbProvider!=null)
        {
            return  mDbProvider.getDataforPage(page_no);
        }
        else
        {
            return null;
        }

    }

    public void close()
    {
        if (mDbProvider != null)
        {
            mDbProvider.close();
        }
    }

    public void open()
    {
        if (mDbProvider != null)
        {
            mDbProvider.open();
        }
    }
    public void initDB(String filename){


        initDBAsync(filename);
    }


    /**
     * Each call creates a new single-thread executor, whose thread ends with its task. totalpages
     * is written on that worker thread.
     */
    public void initDBAsync(final String fileName){
        ExecutorService exe = Executors.newFixedThreadPool(1);
        // Raised before the task is submitted; the task sets it true again on the main thread
        // after a 10 second pause.
        isinitializing = true;
        exe.submit(new Runnable() {
            @Override
            public void run() {
                String dbpath = fileName;
                initDB(mContext, dbpath);
                totalpages = DataBaseHelper.getInstance().getTotalPages();
                Log.d("Database - Total Pages",String.valueOf(totalpages));
                try {
                    Thread.sleep(10000);
                    setInitializingOnUi("My Message!");
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        // Shutdown lets the already submitted task run to completion but accepts no new tasks.
        exe.shutdown();
    }

    /**
     * The argument is not read; the posted runnable runs on the main looper.
     */
    private void setInitializingOnUi(Object response){
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                isinitializing = true;
            }
        });
    }
}
