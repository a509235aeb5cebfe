/*
 * Keeps the app's list of dictionary books in one shared instance, loading it from and saving it
 * to a Java-serialized file in the app's private storage. init must run first: it stores the
 * Context that later loads and saves use, and it seeds a six-book default list when nothing is
 * saved. addLocalData and initBooksfromStore rebuild the list from JSON or store data, copying
 * bundled assets into per-barcode folders under APP_TEMP_DIRECTORY, then sort it with
 * CustomComparator and write it back. Per-book word maps are stored separately in files named by a
 * prefix plus the book name. The expansion archive and the storage directories are resolved on
 * demand.
 */
package com.dk.utils;

import android.content.Context;
import android.os.Environment;

import com.android.vending.expansion.zipfile.APKExpansionSupport;
import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.dk.Application;
import com.dk.constants.AppConstants;
import com.dk.models.BookModel;
import com.dk.models.ItemModel;
import com.dk.models.StoreModel;
import com.dk.models.WBookModel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookManager {

    private static final String BOOK_FILE_NAME = "dkbookdetails";
    private static final String WORD_FILE_NAME = "dkworddetails_";

    /**
     * Created eagerly when the class loads, so every caller shares this one instance and its
     * cached list.
     */
    private static BookManager ourInstance = new BookManager();
    /**
     * Parallel to BOOK_BARCODES: initBooks pairs entries by index, so both arrays need the same
     * length, at least six.
     */
    private static final String[] BOOK_NAMES = new String[]{"French", "German", "Hindi", "japnese", "Polish", "Portugese"};
    public static final String[] BOOK_BARCODES = new String[]{"9783831029679", "9783831029662", "9783831029624", "9783831029686",
            "9783831029716", "9783831029822"};
    /**
     * Set by init and used by getBookList, addLocalData, initBooks and initBooksfromStore, so
     * those calls need init to have run first.
     */
    private Context mContext;
    /**
     * Cached, shared list that the save methods write out; null until a load or seed sets it.
     */
    private ArrayList<BookModel> booklist = null;
    ArrayList<ItemModel> wordlist = null;

    private BookManager(){

    }



    private ZipResourceFile expansionFile = null;

    public ZipResourceFile getExpansionFile() {
        return expansionFile;
    }

    public void setExpansionFile(ZipResourceFile expansionFile) {
        this.expansionFile = expansionFile;
    }

    public static BookManager getInstance() {
        return ourInstance;
    }

    /**
     * Stores the context before calling initBooks because initBooks reads the saved file through
     * mContext.
     */
    public void init(Context mContext){
        this.mContext = mContext;
        initBooks();
    }

    /**
     * Opens the expansion archive with the fixed version arguments shown. If the call throws,
     * expansionFile keeps its previous value, so getExpansionFile can still return null.
     */
    public void initexpansionfile() {
        try {

            expansionFile = APKExpansionSupport
                    .getAPKExpansionZipFile(mContext, 2, 0);

        } catch (Exception e) { }
    }


    public void readFile(File file)
    {
        StringBuilder text = new StringBuilder();

        try {
            BufferedReader br = new BufferedReader(new FileReader(file));
            String line;

            while ((line = br.readLine()) != null) {
                text.append(line);
                text.append('\n');
            }
            br.close();
        }
        catch (IOException e) {
        }
    }
    /**
     * Returns null when no saved file exists and leaves booklist unchanged. If the file exists but
     * can't be read or deserialized, the exception is printed and an empty list is returned and
     * cached in booklist instead. The callers here treat null and empty the same way, as nothing
     * saved.
     */
    public ArrayList<BookModel> getBookData(Context context) {
        ArrayList<BookModel> newBooklist = new ArrayList<BookModel>();
        // Reading the file
        File file = context.getFileStreamPath(BOOK_FILE_NAME);
        try {
            if(file.exists()){
                readFile(file);
                try (FileInputStream fis = context.openFileInput(BOOK_FILE_NAME);
                     ObjectInputStream is = new ObjectInputStream(fis)) {
                    newBooklist = (ArrayList<BookModel>) is.readObject();
                }
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        booklist=newBooklist;
        return newBooklist;
    }
    private void setTempBookData(Context context){
        ArrayList<BookModel> newBooklist = booklist;
        if (newBooklist == null)
            throw new RuntimeException("List is null!");

        // Writing the file
        File file = context.getFileStreamPath(BOOK_FILE_NAME);
        try {
            if (file.exists() || file.createNewFile()) {

                FileOutputStream fos = context.openFileOutput(
                        BOOK_FILE_NAME, Context.MODE_PRIVATE);
                ObjectOutputStream os = new ObjectOutputStream(fos);
                os.writeObject(newBooklist);
                os.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Serializes the whole cached list in MODE_PRIVATE, which replaces the previous contents.
     * Throws if booklist is null; write errors are only printed.
     */
    private void setBookData(Context context) {
        ArrayList<BookModel> newBooklist = booklist;
        if (newBooklist == null)
            throw new RuntimeException("List is null!");

        // Writing the file
        File file = context.getFileStreamPath(BOOK_FILE_NAME);
        try {
            if (file.exists() || file.createNewFile()) {

                FileOutputStream fos = context.openFileOutput(
                        BOOK_FILE_NAME, Context.MODE_PRIVATE);
                ObjectOutputStream os = new ObjectOutputStream(fos);
                os.writeObject(newBooklist);
                os.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the passed list itself as the cache, sorts it in place and saves it, so the caller's
     * list is reordered too.
     */
    public void setBookList(ArrayList<BookModel>list ,Context context){
        booklist = list;
        Collections.sort(booklist, new CustomComparator());
        setBookData(context);
    }
    /**
     * Reloads from file only when the cache is null or empty, and can still return null if no
     * saved file exists.
     */
    public ArrayList<BookModel> getBookList(){
        if(booklist==null || booklist.size()==0)
            booklist = getInstance().getBookData(mContext);
        return booklist;
    }
    /**
     * Orders books by the second language when a book has more than one, otherwise by its only
     * language, each mapped through SortingHelper.getLanginGerman. For languages {"Germans",
     * "French"} the key comes from "French". A book with an empty languages array throws
     * ArrayIndexOutOfBoundsException.
     */
    public class CustomComparator implements Comparator<BookModel> {
        @Override
        public int compare(BookModel o1, BookModel o2) {
            String s1,s2;
            if ( o1.getLanguages().length > 1 ) {
                s1 = SortingHelper.getInstance().getLanginGerman(o1.getLanguages()[1]);
            }
            else{
                s1 = SortingHelper.getInstance().getLanginGerman(o1.getLanguages()[0]);
            }

            if ( o2.getLanguages().length > 1 ) {
                s2 = SortingHelper.getInstance().getLanginGerman(o2.getLanguages()[1]);
            }
            else{
                s2 = SortingHelper.getInstance().getLanginGerman(o2.getLanguages()[0]);
            }


            // Only lowercase ä is folded, so such a key sorts among the a's; compareTo stays
            // case-sensitive and otherwise compares by char value.
            s1 = s1.replace("ä","a");
            s2 = s2.replace("ä","a");

            return s1.compareTo(s2);
        }
    }

    /**
     * Copies each of the three template databases into its barcode folder only when that file is
     * missing, so existing copies are never overwritten.
     */
    public void applyPatch(){

        if (!new File(AppConstants.APP_TEMP_DIRECTORY+"/9783831029730/BVDTemplate.sqlite").exists()){
            Singleton.getInstance().copyFileFromAssets("LibraryAssets/datafiles/7_BVDTemplate.sqlite", AppConstants.APP_TEMP_DIRECTORY + "/" +"9783831029730",  "BVDTemplate.sqlite");
        }

        if (!new File(AppConstants.APP_TEMP_DIRECTORY+"/9783831029778/BVDTemplate.sqlite").exists()){
            Singleton.getInstance().copyFileFromAssets("LibraryAssets/datafiles/11_BVDTemplate.sqlite", AppConstants.APP_TEMP_DIRECTORY + "/" +"9783831029778",  "BVDTemplate.sqlite");
        }

        if (!new File(AppConstants.APP_TEMP_DIRECTORY+"/9783831029815/BVDTemplate.sqlite").exists()){
            Singleton.getInstance().copyFileFromAssets("LibraryAssets/datafiles/22_BVDTemplate.sqlite", AppConstants.APP_TEMP_DIRECTORY + "/" +"9783831029815",  "BVDTemplate.sqlite");
        }


    }

    /**
     * Builds the list from a JSON array only when no saved list is present; a non-empty saved list
     * is kept as it is and data is not read.
     */
    public void addLocalData(String data) {

        ArrayList<BookModel> newBooklist = getBookData(mContext);
        booklist=newBooklist;
        if (newBooklist == null || newBooklist.size() == 0) {

            newBooklist = new ArrayList<BookModel>();
            booklist=newBooklist;
            try {
                // Each object needs orderId, Dictionary, ImageName, Languages, BarCode and DbPath.
                // A missing key throws JSONException, which stops the loop before sorting and
                // saving, so books added so far stay in booklist but are not written.
                JSONArray jsonArray = new JSONArray(data);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String dbOrderId = "";
                    String dictionary = "";
                    String imgName = "";
                    String barcodeImage = "";
                    String languges = "";
                    String barCode = "";
                    String dbPath = "";

                    dbOrderId = jsonObject.getString("orderId");
                    dictionary = jsonObject.getString("Dictionary");
                    imgName = jsonObject.getString("ImageName");
                    if (jsonObject.has("BarCodeImage")) {
                        barcodeImage = jsonObject.getString("BarCodeImage");
                    } else {
                        barcodeImage = "";
                    }
                    languges = jsonObject.getString("Languages");
                    barCode = jsonObject.getString("BarCode");
                    dbPath = jsonObject.getString("DbPath");



                    String lang1 = "";
                    String lang2 = "";
                    String [] lang = languges.split(",");
                    if(lang.length == 2){
                        lang1 = lang[0];
                        lang2 = lang[1];
                    }else{
                        lang1 = lang[0];
                    }





                    // FilenameUtils.getName drops any directory part, so an ImageName like
                    // covers/fr.png is read from LibraryAssets/Cover/fr.png. All three files land
                    // in a folder named after the barcode, under the fixed names that the model
                    // paths below point to.
                    Singleton.getInstance().copyFileFromAssets("LibraryAssets/Cover/" +  FilenameUtils.getName(imgName), AppConstants.APP_TEMP_DIRECTORY + "/" +barCode, "Cover.png");
                    Singleton.getInstance().copyFileFromAssets("LibraryAssets/Barcode/" +  FilenameUtils.getName(barcodeImage), AppConstants.APP_TEMP_DIRECTORY + "/" +barCode,  "Barcode.png");
                    Singleton.getInstance().copyFileFromAssets("LibraryAssets/datafiles/" +  FilenameUtils.getName(dbPath), AppConstants.APP_TEMP_DIRECTORY + "/" +barCode,  "BVDTemplate.sqlite");


                    BookModel bookModel = new BookModel();
                    // The book name is the first word of the dictionary: "French English" gives
                    // "French".
                    String[] nameParts = dictionary.split(" ");
                    bookModel.setBook_name(nameParts[0]);
                    bookModel.setCover_iamge_path(AppConstants.APP_TEMP_DIRECTORY + "/" +barCode + "/" +   "Cover.png");
                    bookModel.setLanguages(languges.split(","));
                    bookModel.setBarcode(barCode);
                    bookModel.setBarcode_img(AppConstants.APP_TEMP_DIRECTORY + "/" +barCode + "/" +   "Barcode.png");
                    bookModel.setDictionary(dictionary);


                    bookModel.setXmlpath(AppConstants.APP_TEMP_DIRECTORY + "/" +barCode + "/" +   "BVDTemplate.sqlite");
                    // Marks the first pack as downloaded by changing the model's own array and
                    // then setting it back.
                    boolean[] isDownloaded = bookModel.getIspackdownloaded();
                    isDownloaded[0] = true;
                    bookModel.setIspackdownloaded(isDownloaded);
                    newBooklist.add(bookModel);
                }
                Collections.sort(newBooklist, new CustomComparator());

                // setBookData writes booklist, which is the same object as newBooklist here.
                setBookData(mContext);
            } catch (JSONException e) {
                e.printStackTrace();
            }


        }
    }

    /**
     * Seeds six default books in memory when nothing is saved. This list is not written to file
     * here, so it is saved only when a later call saves the cache.
     */
    private void initBooks(){
        ArrayList<BookModel> newBooklist = getBookData(mContext);
        booklist=newBooklist;
        if(newBooklist==null || newBooklist.size()==0) {
            newBooklist = new ArrayList<BookModel>();
            booklist=newBooklist;
            for(int i=0;i<6;i++) {
                BookModel model ;
                String string_path = "assets://covers/cover"+i + ".jpg";
                 // The entry at index 1 gets only one language; the others pair Germans with their
                 // own BOOK_NAMES entry.
                 if(i==1){
                     model  = new BookModel(string_path , BOOK_NAMES[i],new String[]{"Germans"} , BOOK_BARCODES[i]);
                 }else {
                     model = new BookModel(string_path, BOOK_NAMES[i], new String[]{"Germans", BOOK_NAMES[i]}, BOOK_BARCODES[i]);
                 }
                boolean[] isDownloaded = model.getIspackdownloaded();
                isDownloaded[0] = true;
                model.setIspackdownloaded(isDownloaded);
                newBooklist.add(model);
            }
        }
    }


    /**
     * Rebuilds the list from the store's databases and saves it. When a saved list exists, each
     * store book takes its lock, downloaded, downloading, download id and new flags from the saved
     * book with the same dictionary, and saved books missing from the store are dropped. When
     * nothing is saved, the store's books are saved in the store's order.
     */
    public void initBooksfromStore(StoreModel storeModel){
        List<String> dft_dictionary = Arrays.asList(AppConstants.DEFAULT_DICTIONARIES);

        ArrayList<BookModel> newBooklist = getBookData(mContext);
        booklist = newBooklist;
        if(newBooklist!=null && newBooklist.size()!=0) {

            ArrayList<BookModel> updatedList = new ArrayList<>();
            for (WBookModel bookmodel : storeModel.getDatabasearray()){
                BookModel model = new BookModel();
                String[] nameParts = bookmodel.getDictionary().split(" ");
                model.setBook_name(nameParts[0]);
                model.setCover_iamge_path(AppConstants.getImagesBaseUrl() + bookmodel.getImageName());
                model.setLanguages(bookmodel.getLanguages().split(","));
                model.setBarcode(bookmodel.getBarCode());

                model.setXmlpath(bookmodel.getDbPath());
                model.setBarcode_img(AppConstants.getImagesBaseUrl() + bookmodel.getBarCodeImage());



                model.setDictionary(bookmodel.getDictionary());
                // the XML file name, as on the first run below
                String finalModelpath = model.getDictionary().replace(" ", "_") + ".xml";
                // Dictionaries in DEFAULT_DICTIONARIES keep a bare file name, and others get the
                // full path under APP_TEMP_DIRECTORY. For "French English" the name is
                // "French_English.xml".
                model.setXmlabsolutepath(dft_dictionary.contains(model.getDictionary()) ? finalModelpath
                        : AppConstants.APP_TEMP_DIRECTORY + File.separator + finalModelpath);
                boolean[] isDownloaded = model.getIspackdownloaded();
                isDownloaded[0] = true;
                model.setIspackdownloaded(isDownloaded);
                // keep the stored state of a book that is already known
                for(BookModel bookmodels: booklist){
                    if(model.getDictionary().equals(bookmodels.getDictionary())){
                        model.setIslocked(bookmodels.islocked());
                        model.setIspackdownloaded(bookmodels.getIspackdownloaded());
                        model.setIsdownloading(bookmodels.getIsdownloading());
                        model.setDownload_id(bookmodels.getDownload_id());
                        model.setIsnew(bookmodels.isnew());
                    }
                }

                updatedList.add(model);
            }
            // booklist and updatedList are the same object, so the in-place sort also orders the
            // cache before it is saved.
            booklist=updatedList;
            Collections.sort(updatedList, new CustomComparator());

            setBookData(mContext);
        }else {
            newBooklist = new ArrayList<BookModel>();
            booklist=newBooklist;
            for (WBookModel bookmodel : storeModel.getDatabasearray()){
                BookModel model = new BookModel();
                String[] nameParts = bookmodel.getDictionary().split(" ");
                model.setBook_name(nameParts[0]);
                model.setCover_iamge_path(AppConstants.getImagesBaseUrl() + bookmodel.getImageName());
                model.setLanguages(bookmodel.getLanguages().split(","));
                model.setBarcode(bookmodel.getBarCode());
                model.setBarcode_img(AppConstants.getImagesBaseUrl() + bookmodel.getBarCodeImage());
                model.setDictionary(bookmodel.getDictionary());
                model.setXmlpath(bookmodel.getDbPath());

                String dicitonary_namew = model.getDictionary().replace(" " , "_" );

                String finalModelpath = dicitonary_namew+".xml";
                if(dft_dictionary.contains(model.getDictionary())){
                    model.setXmlabsolutepath(finalModelpath);
                }else{
                    model.setXmlabsolutepath(AppConstants.APP_TEMP_DIRECTORY + File.separator + finalModelpath);
                }



                boolean[] isDownloaded = model.getIspackdownloaded();
                isDownloaded[0] = true;
                model.setIspackdownloaded(isDownloaded);
                newBooklist.add(model);
            }

            setBookData(mContext);
        }
    }


    /**
     * Word data for each book lives in its own file, named by WORD_FILE_NAME followed by the book
     * name.
     */
    public boolean iswordfileexist(Context context , String book_name){
        File file = context.getFileStreamPath(WORD_FILE_NAME+book_name);
        return file.exists();
    }


    /**
     * Returns null when the book has no word file; a read or cast failure is printed and yields an
     * empty map.
     */
    public HashMap<Integer, ArrayList<ItemModel>> getWordData(Context context , String book_name) {
        HashMap<Integer, ArrayList<ItemModel>> newWordList = new HashMap<Integer, ArrayList<ItemModel>>();
        // Reading the file
        File file = context.getFileStreamPath(WORD_FILE_NAME+book_name);
        try {

            if(file.exists()){
                try (FileInputStream fis = context.openFileInput(WORD_FILE_NAME+book_name);
                     ObjectInputStream is = new ObjectInputStream(fis)) {
                    newWordList = (HashMap<Integer, ArrayList<ItemModel>>) is.readObject();
                }
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        return newWordList;
    }

    /**
     * A null map is skipped and leaves any existing file untouched; otherwise the file is replaced
     * with the serialized map.
     */
    public void setWordData(Context context, String book_name , HashMap<Integer, ArrayList<ItemModel>> hash_list) {

        if(hash_list!=null){



            // Writing the file
            File file = context.getFileStreamPath(WORD_FILE_NAME+book_name);
            try {
                if (file.exists() || file.createNewFile()) {

                    FileOutputStream fos = context.openFileOutput(
                            WORD_FILE_NAME+book_name, Context.MODE_PRIVATE);
                    ObjectOutputStream os = new ObjectOutputStream(fos);
                    os.writeObject(hash_list);
                    os.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * Returns false when the cache is null, empty or has every book locked.
     */
    public boolean isAnyBookUnlocked()
    {
        if(booklist!=null){
            for (BookModel model : booklist){
                if(!model.islocked()){
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * position indexes the list before it is re-sorted, so after this call the model may sit at
     * another index. An out-of-range position throws before anything is saved.
     */
    public void updateModel(Context context , BookModel model , int position) {
        booklist.set(position, model);
        setBookList(booklist , context);
    }

    /**
     * mkdir creates only the last level, so the storage path itself must already exist for Store
     * to be created; the path is returned either way.
     */
    public String getAppDirectory() {
        File file = new File(AppConstants.APP_STORAGE_PATH + File.separator + "Store" );
        if(!file.exists() || !file.isDirectory() ) {
            file.mkdir();
        }
        return  AppConstants.APP_STORAGE_PATH + File.separator + "Store";
    }
    public String getAppDataDirectory() {
        // Uses the application context from Application, not mContext.
        String directory = "Android/data/"+Application.getContext().getPackageName();
        return Environment.getExternalStorageDirectory() + File.separator + directory;
    }
}
