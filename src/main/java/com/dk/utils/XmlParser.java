/*
 * Reads a book's XML, from the app's assets or from a file path, and turns each phrase_entry
 * element into an ItemModel grouped by topic number. One pass over pull-parser events tracks two
 * pieces of state: which text-carrying element is open (orth or trans), and whether the parser is
 * inside a form or a sense block. Text events go into the current model according to the first,
 * media_ref attributes according to the second, and fileEntry adds each finished model to the map
 * under an even key taken from its id.
 */
package com.dk.utils;

import android.content.Context;
import android.util.Log;

import com.dk.models.ItemModel;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.io.IOUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XmlParser {
    private static final String TAG_PHRASE_ENTRY = "phrase_entry";
    private static final String TAG_SENSE = "sense";
    private static final String TAG_FORM = "form";
    private static final String TAG_ORTH = "orth";
    private static final String TAG_TRANS = "trans";
    private static final String TAG_AUDIO = "media_ref";
    /**
     * Used only to open asset files when the path holds no slash.
     */
    private Context mContext;

    /**
     * Marks which element the next TEXT event belongs to; AUDIO, like NONE, causes text to be
     * ignored.
     */
    enum Items {
        ORTH, TRANS, AUDIO, NONE
    }

    /**
     * Decides whether a media_ref's audio is stored as the orth audio (inside form) or the trans
     * audio (inside sense).
     */
    enum ItemParents {
        SENSE, FORM, NONE
    }

    public XmlParser(Context context) {
        mContext = context;
    }

    /**
     * Throws IOException if the asset or file cannot be read, and XmlPullParserException on
     * malformed XML; an empty document yields an empty map.
     */
    public HashMap<Integer, ArrayList<ItemModel>> parseBookXml(String path) throws IOException, XmlPullParserException {
        ArrayList<ItemModel> itemarray = null;
        ItemModel mItemModel = null;
        HashMap<Integer, ArrayList<ItemModel>> HashMapData = new HashMap<Integer, ArrayList<ItemModel>>();


        Items item = Items.NONE;
        ItemParents parent = ItemParents.NONE;

        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();

        // With namespaces on, getName returns local names without prefixes, which the tag
        // constants are matched against.
        factory.setNamespaceAware(true);
        XmlPullParser xmlPullParser = factory.newPullParser();
        StringReader Sr;
        // plain names are read from the assets, paths from the file system; either is read whole
        // and closed before parsing
        if (!path.contains("/")) {
            try (InputStream in = mContext.getAssets().open(path)) {
                Sr = new StringReader(IOUtils.toString(in));
            }
            xmlPullParser.setInput(Sr);
        } else {
            File mFile = new File(path);
            try (FileReader fr = new FileReader(mFile)) {
                Sr = new StringReader(IOUtils.toString(fr));
            }
            xmlPullParser.setInput(Sr);
        }

        int eventType = xmlPullParser.getEventType();

        while (eventType != XmlPullParser.END_DOCUMENT) {
            String name = null;
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    System.out.println("Start document");
                    break;
                case XmlPullParser.END_DOCUMENT:
                    System.out.println("End document");
                    break;
                case XmlPullParser.START_TAG:
                    name = xmlPullParser.getName();
                    if (name.equals(TAG_PHRASE_ENTRY)) {
                        // An entry is filed only when the following phrase_entry opens, or, for the
                        // last one, when the document ends, so by then its orth, trans and audio have
                        // all been read.
                        fileEntry(HashMapData, mItemModel);

                        mItemModel = new ItemModel();

                        // Attributes are read by position, not by name: the first becomes the id
                        // and the second the type.
                        if (xmlPullParser.getAttributeCount() > 0) {
                            mItemModel.setId(xmlPullParser.getAttributeValue(0));
                        }
                        if (xmlPullParser.getAttributeCount() > 1) {
                            mItemModel.setType(xmlPullParser.getAttributeValue(1));
                        }

                    } else if (name.equals(TAG_TRANS)) {
                        item = Items.TRANS;
                    }
                    if (name.equals(TAG_SENSE)) {
                        parent = ItemParents.SENSE;
                    } else if (name.equals(TAG_FORM)) {
                        parent = ItemParents.FORM;
                    }else if (name.equals(TAG_TRANS)){
                        item =  Items.TRANS;
                    }else if(name.equals(TAG_ORTH)) {
                        item = Items.ORTH;
                    }
                    if (name.equals(TAG_AUDIO)){
                        item =  Items.AUDIO;
                        // A media_ref outside any form or sense block is ignored.
                        if (parent == ItemParents.SENSE) {
                            if(xmlPullParser.getAttributeCount()>0){
                                mItemModel.setTrans_audio(xmlPullParser.getAttributeValue(0));
                            }
                        }else if(parent == ItemParents.FORM) {
                            if(xmlPullParser.getAttributeCount()>0){
                                mItemModel.setOrth_audio(xmlPullParser.getAttributeValue(0));
                            }
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    name = xmlPullParser.getName();
                    // Closing a phrase_entry changes no state, because filing happens when the
                    // next entry opens.
                    if (!name.equals(TAG_PHRASE_ENTRY)) {
                        if (name.equals(TAG_TRANS)) {
                            item = Items.NONE;
                        }
                        if (name.equals(TAG_SENSE)) {
                            parent = ItemParents.NONE;
                        } else if (name.equals(TAG_FORM)) {
                            parent = ItemParents.NONE;
                        }else if (name.equals(TAG_TRANS)){
                            item =  Items.NONE;
                        }else if(name.equals(TAG_ORTH)) {
                            item = Items.NONE;
                        }
                    }
                    if (name.equals(TAG_AUDIO)){
                        item =  Items.NONE;
                    }
                    break;
                case XmlPullParser.TEXT:
                    // Each TEXT event overwrites the field, so if an orth or trans element yields
                    // several text events, only the last one is kept.
                    String itemtext = xmlPullParser.getText();
                    Log.d("", "");
                    switch (item) {
                        case ORTH:
                            mItemModel.setOrth(itemtext);
                            break;
                        case TRANS:
                            mItemModel.setTrans(itemtext);
                            break;
                        default:
                            break;
                    }

                    break;
            }
            eventType = xmlPullParser.next();
        }
        // Files the last entry, which no following phrase_entry start tag has filed.
        fileEntry(HashMapData, mItemModel);

        return HashMapData;
    }

    /**
     * Adds the model to the list for its topic key, creating the list on first use; a null model,
     * which occurs before the first entry opens, is skipped.
     */
    private void fileEntry(HashMap<Integer, ArrayList<ItemModel>> HashMapData, ItemModel mItemModel) {
        ArrayList<ItemModel> itemarray;
        if (mItemModel != null) {
            // entries are grouped by the even topic number taken from the id
            String topic = mItemModel.getId().substring(10, 13);
            // Worked example: if characters 10 to 12 of the id are "045", the key is 44, and "044"
            // also gives 44. An id shorter than 13 characters, or with non-digits there, makes
            // substring or parseInt throw.
            int _num = Integer.parseInt(topic);
            if (_num % 2 != 0) {
                _num--;
            }
            if (HashMapData.containsKey(_num)) {
                itemarray = HashMapData.get(_num);
                // An entry equal to one already in the list is not added a second time.
                if (!itemarray.contains(mItemModel)) {
                    itemarray.add(mItemModel);
                }
                HashMapData.put(_num, itemarray);
            } else {

                itemarray = new ArrayList<ItemModel>();
                itemarray.add(mItemModel);
                HashMapData.put(_num, itemarray);
            }
        }
    }
}
